/*
 * Handles an event for a local database. It reads the numeric id from the event JSON and calls
 * löscheLokaleDatenbank for it. It then walks the stations that MessstellenRepository lists for
 * that id. For each station it calls löscheNichtPegelMessstelle, then löscheAbflussmessung for
 * every Abflussmessung recorded under that station's reference. Nothing is written to the output
 * stream.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.OutputStream;
import java.util.List;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;

public class LokaleDatenbankLuf6schenEvent implements Event {
	
	@Override
	public void apply(OutputStream out, Repositories repositories, String eventJson) throws Exception {
		LokaleDatenbankLuf6schenDaten daten = new LokaleDatenbankLuf6schenDatenDeserializer().deserialize(eventJson);
		
		MessstelleSpeichernRepository messstelleSpeichernRepository = repositories.messstelleSpeichernRepository();
		messstelleSpeichernRepository.löscheLokaleDatenbank(daten.lokaleDatenbankID());
		
		// The stations are processed one by one; an empty list leaves only the call above in
		// effect.
		List<Messstelle> nichtPegelMessstellen = repositories.messstellenRepository().messstellenFürLokaleDatenbank(daten.lokaleDatenbankID());
		for(Messstelle nichtPegelMessstelle : nichtPegelMessstellen) {
			repositories.messstelleSpeichernRepository().löscheNichtPegelMessstelle(nichtPegelMessstelle.verweis());
			
			List<Abflussmessung> abflussmessungen = repositories.abflussmessungsRepository().abflussmessungenFürMessstelle(nichtPegelMessstelle.verweis());
			for(Abflussmessung abflussmessung : abflussmessungen) {
				// Each Abflussmessung listed here must carry an id. An empty Optional makes get()
				// throw NoSuchElementException, which stops the loop and leaves later stations
				// unprocessed.
				repositories.abflussmessungSpeichernRepository().löscheAbflussmessung(abflussmessung.id().get());
			}
		}
	}
	
	/**
	 * Holds the single id read from the event.
	 */
	private static class LokaleDatenbankLuf6schenDaten {
		private final long lokaleDatenbankID;
		
		public LokaleDatenbankLuf6schenDaten(long lokaleDatenbankID) {
			this.lokaleDatenbankID = lokaleDatenbankID;
		}

		public long lokaleDatenbankID() {
			return lokaleDatenbankID;
        }
	}
	
	private static class LokaleDatenbankLuf6schenDatenDeserializer implements JsonDeserializer<LokaleDatenbankLuf6schenDaten> {
		
		@Override
		public LokaleDatenbankLuf6schenDaten deserialize(ObjectNode node) {
			// If stationNamespaceId is absent, get returns null and asLong throws a
			// NullPointerException. A non-numeric text value becomes 0 through Jackson's asLong.
			return new LokaleDatenbankLuf6schenDaten(
				node.get("stationNamespaceId").asLong()
			);
		}
	}

}
