/*
 * Handles an event for a single station in a local database. It reads the station reference from
 * the localStation object and calls löscheNichtPegelMessstelle for it. It then lists every
 * Abflussmessung recorded for the same reference and calls löscheAbflussmessung with each one's
 * id. The output stream is not used.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.OutputStream;
import java.util.List;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public class NichtPegelMessstelleLuf6schenEvent implements Event {
	
	@Override
	public void apply(OutputStream out, Repositories repositories, String eventJson) throws Exception {
		NichtPegelMessstelleLuf6schenDaten daten = new NichtPegelMessstelleLuf6schenDatenDeserializer().deserialize(eventJson);
		
		MessstelleSpeichernRepository messstelleSpeichernRepository = repositories.messstelleSpeichernRepository();
		messstelleSpeichernRepository.löscheNichtPegelMessstelle(daten.nichtPegelMessstelleVerweis());
		
		// The same reference from the event drives both the station call and this lookup, so an
		// Abflussmessung filed under a different reference is not touched.
		List<Abflussmessung> abflussmessungen = repositories.abflussmessungsRepository().abflussmessungenFürMessstelle(daten.nichtPegelMessstelleVerweis());
		for(Abflussmessung abflussmessung : abflussmessungen) {
			// An Abflussmessung without an id makes get() throw NoSuchElementException. This ends
			// the loop, with earlier entries already handled.
			repositories.abflussmessungSpeichernRepository().löscheAbflussmessung(abflussmessung.id().get());
		}
	}
	
	private static class NichtPegelMessstelleLuf6schenDaten {
		private final MessstellenVerweis nichtPegelMessstelleVerweis;
		
		public NichtPegelMessstelleLuf6schenDaten(MessstellenVerweis nichtPegelMessstelleVerweis) {
			this.nichtPegelMessstelleVerweis = nichtPegelMessstelleVerweis;
		}

		public MessstellenVerweis nichtPegelMessstelleVerweis() {
			return nichtPegelMessstelleVerweis;
        }
	}
	
	private static class NichtPegelMessstelleLuf6schenDatenDeserializer implements JsonDeserializer<NichtPegelMessstelleLuf6schenDaten> {
		
		@Override
		public NichtPegelMessstelleLuf6schenDaten deserialize(ObjectNode node) {
			// localStation must be a JSON object. A missing key passes null into
			// messstellenVerweis, and any other node type throws ClassCastException on the cast.
			return new NichtPegelMessstelleLuf6schenDaten(
				messstellenVerweis((ObjectNode) node.get("localStation"))
			);
		}
		
		/**
		 * Example: {"id":5,"namespaceId":2} yields the reference for station number 5 in local
		 * database 2. Non-numeric text values become 0 through asLong.
		 */
		private static MessstellenVerweis messstellenVerweis(ObjectNode station) {
			final long messstellenNummer = station.get("id").asLong();
			final long lokaleDatenbankID = station.get("namespaceId").asLong();
			return MessstellenVerweis.inLokalerDatenbank(lokaleDatenbankID).fürMessstellenNummer(messstellenNummer);
		}
	}

}
