/*
 * Writes a MessstellenVerweis as a two-field JSON object, with id for the measuring point number
 * and namespaceId for the local database id, the same keys MessstelleSerializer uses for these
 * values.
 */
package luwa.marlin.eel.plugin.json.serializer.messstelle;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public class MessstellenVerweisSerializer implements JsonSerializer<MessstellenVerweis> {

    @Override
    public void write(JsonGenerator json, MessstellenVerweis messstellenVerweis) throws IOException {
        json.writeStartObject();
        json.writeNumberField("id", messstellenVerweis.messstellenNummer());
        json.writeNumberField("namespaceId", messstellenVerweis.lokaleDatenbankId());
        json.writeEndObject();
    }
}
