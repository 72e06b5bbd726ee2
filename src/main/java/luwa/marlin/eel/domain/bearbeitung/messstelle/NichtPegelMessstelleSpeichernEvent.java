/*
 * Parses the event JSON with NichtPegelMessstelleSpeichernDatenDeserializer and passes the result
 * to speichereNichtPegelMessstelle. The returned MessstellenVerweis is discarded and nothing is
 * written to the output stream.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import java.io.OutputStream;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.messstelle.NichtPegelMessstelleSpeichernDatenDeserializer;

public class NichtPegelMessstelleSpeichernEvent implements Event {
	
	@Override
	public void apply(OutputStream out, Repositories repositories, String eventJson) throws Exception {
		// Any instance returned here has passed the constructor checks of
		// NichtPegelMessstelleSpeichernDaten, so a main-database reference or id 0 never reaches
		// the repository.
		NichtPegelMessstelleSpeichernDaten daten = new NichtPegelMessstelleSpeichernDatenDeserializer().deserialize(eventJson);
		MessstelleSpeichernRepository messstelleSpeichernRepository = repositories.messstelleSpeichernRepository();
		messstelleSpeichernRepository.speichereNichtPegelMessstelle(daten);
	}

}
