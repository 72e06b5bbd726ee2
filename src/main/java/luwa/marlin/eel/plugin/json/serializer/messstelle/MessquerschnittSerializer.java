/*
 * Writes a Messquerschnitt as a JSON object with id, name, place, usage flag and its dry-profile
 * validities. The nullable id and place go through JsonSerializerHelpers, and the rest are written
 * directly.
 */
package luwa.marlin.eel.plugin.json.serializer.messstelle;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;

public class MessquerschnittSerializer implements JsonSerializer<Messquerschnitt> {

    @Override
    public void write(JsonGenerator json, Messquerschnitt messquerschnitt) throws IOException {
        json.writeStartObject();
        JsonSerializerHelpers.writeNullableNumberField(json, "id", messquerschnitt.id());
        json.writeStringField("name", messquerschnitt.name());
        JsonSerializerHelpers.writeNullableNumberField(json, "place", messquerschnitt.stelleId());
        json.writeBooleanField("inVerwendung", messquerschnitt.inVerwendung());
        // The field name is written first and its value is then produced by
        // TrockenprofilGufcltigkeitSerializer on the same generator, so that call must emit
        // exactly one JSON value for this field.
        json.writeFieldName("trockenprofilGueltigkeiten");
        new TrockenprofilGufcltigkeitSerializer().write(json, messquerschnitt.trockenprofilGültigkeiten());
        json.writeEndObject();
    }
}
