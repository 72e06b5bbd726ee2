/*
 * Parses an event that names a station and its measurement places, then passes the resulting
 * MessquerschnitteSpeichernDaten to speichereMessquerschnitte in one call. The nested deserializer
 * builds the station reference from the station object's id and namespaceId. It hands the
 * measurementPlaces array to MessquerschnittDeserializer. Nothing is written to the output stream.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.OutputStream;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.messstelle.MessquerschnittDeserializer;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public class MessquerschnitteSpeichernEvent implements Event {

    @Override
    public void apply(OutputStream out, Repositories repositories, String eventJson) throws Exception {
        MessquerschnitteSpeichernDaten messquerschnitte = new MessquerschnitteSpeichernDatenDeserializer().deserialize(eventJson);
        MessquerschnitteSpeichernRepository messquerschnitteSpeichernRepository = repositories.messquerschnitteSpeichernRepository();
        messquerschnitteSpeichernRepository.speichereMessquerschnitte(messquerschnitte);
    }

    private static class MessquerschnitteSpeichernDatenDeserializer implements JsonDeserializer<MessquerschnitteSpeichernDaten> {
        @Override
        public MessquerschnitteSpeichernDaten deserialize(ObjectNode node) {
            // The casts need station to be a JSON object and measurementPlaces to be an array; any
            // other node type throws ClassCastException.
            return new MessquerschnitteSpeichernDaten(
                    messstellenVerweis((ObjectNode) node.get("station")),
                    new MessquerschnittDeserializer().deserializeArray((ArrayNode) node.get("measurementPlaces"))
            );
        }

        /**
         * Example: {"id":17,"namespaceId":3} gives the reference for station number 17 in local
         * database 3. A missing station object reaches here as null and fails on the first get.
         */
        private static MessstellenVerweis messstellenVerweis(ObjectNode station) {
            final long messstellenNummer = station.get("id").asLong();
            final long lokaleDatenbankId = station.get("namespaceId").asLong();
            return MessstellenVerweis.inLokalerDatenbank(lokaleDatenbankId).fürMessstellenNummer(messstellenNummer);
        }
    }
}
