/*
 * Handles a device-save event: it deserializes the JSON into kind and node, logs both, and hands
 * the node to the kind's save logic with the device repository.
 */
package luwa.marlin.eel.domain.bearbeitung.messgerue4te;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.messgerue4te.Messgerue4tSpeichernDatenDeserializer;
import luwa.marlin.logging.Logger;

public class Messgerue4tSpeichernEvent implements Event {

    @Override
    public void apply(OutputStream out, Repositories repositories, String eventJson) throws Exception {
        Messgerue4tSpeichernDaten messgerätSpeichernAnfrage = new Messgerue4tSpeichernDatenDeserializer().deserialize(
                eventJson
        );
        Logger.log().info("Messgerät speichern: " + messgerätSpeichernAnfrage.messgeräteArt().key());
        // Pretty-prints the whole device JSON into the log.
        Logger.log().info(new ObjectMapper()
                .writerWithDefaultPrettyPrinter()
                .writeValueAsString(messgerätSpeichernAnfrage.deviceNode()));

        // The id returned by saving is discarded, and nothing is written to out.
        messgerätSpeichernAnfrage.speichereMessgerät(repositories.messgerätSpeichernRepository());
    }
}
