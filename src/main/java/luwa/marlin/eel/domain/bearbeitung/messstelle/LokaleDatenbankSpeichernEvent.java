/*
 * Stores a local database from the event JSON and answers with the stored record.
 * speichereLokaleDatenbank returns the new id, MessstellenRepository reloads the record for that
 * id, and LokaleDatenbankSerializer writes it to the output stream. The response therefore
 * reflects what the repository holds, not the raw input.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import java.io.OutputStream;
import java.util.Optional;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.messstelle.LokaleDatenbankSpeichernDatenDeserializer;
import luwa.marlin.eel.plugin.json.serializer.messstelle.LokaleDatenbankSerializer;
import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;

public class LokaleDatenbankSpeichernEvent implements Event {

    @Override
    public void apply(OutputStream out, Repositories repositories, String eventJson) throws Exception {
        LokaleDatenbankSpeichernDaten daten = new LokaleDatenbankSpeichernDatenDeserializer().deserialize(eventJson);

        MessstelleSpeichernRepository messstelleSpeichernRepository = repositories.messstelleSpeichernRepository();
        long id = messstelleSpeichernRepository.speichereLokaleDatenbank(daten);

        MessstellenRepository messstellenRepository = repositories.messstellenRepository();
        Optional<LokaleDatenbank> gespeicherteLokaleDatenbank = messstellenRepository.lokaleDatenbank(id);

        // get() requires the reload to find the id just returned. An empty Optional throws
        // NoSuchElementException and nothing is written.
        new LokaleDatenbankSerializer().write(out, gespeicherteLokaleDatenbank.get());
    }
}
