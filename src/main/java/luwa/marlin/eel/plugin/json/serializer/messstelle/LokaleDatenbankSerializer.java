/*
 * Writes a LokaleDatenbank as one JSON object with its id, name, user id and an operators array,
 * calling the JsonGenerator in a fixed order so the object is opened before and closed after its
 * fields.
 */
package luwa.marlin.eel.plugin.json.serializer.messstelle;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;

public class LokaleDatenbankSerializer implements JsonSerializer<LokaleDatenbank> {

    @Override
    public void write(JsonGenerator json, LokaleDatenbank lokaleDatenbank) throws IOException {
        json.writeStartObject();
        JsonSerializerHelpers.writeNullableNumberField(json, "id", lokaleDatenbank.id());
        json.writeStringField("name", lokaleDatenbank.name());
        json.writeNumberField("userId", lokaleDatenbank.benutzerId());
        json.writeArrayFieldStart("operators");
        // Each ID from geteiltMitOrganisationseinheitenIDs becomes a bare number in the operators
        // array, and an empty collection still yields an empty array.
        for (long betreiberId : lokaleDatenbank.geteiltMitOrganisationseinheitenIDs()) {
            json.writeNumber(betreiberId);
        }
        json.writeEndArray();
        json.writeEndObject();
    }
}
