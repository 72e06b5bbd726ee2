/*
 * Serializes filter conditions to a JSON object holding the check-status ids as an array, the link
 * key as a string and the quality ids as an array. Both arrays are written by one shared helper.
 */
package luwa.marlin.eel.plugin.json.serializer.filter;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.filter.Bedingungen;

public class BedingungenSerializer implements JsonSerializer<Bedingungen> {

    @Override
    public void write(JsonGenerator json, Bedingungen bedingungen) throws IOException {
        json.writeStartObject();
        writeIdsField(json, "pruefstatusIds", bedingungen.prüfstatusIds());
        json.writeStringField("verknuepfung", bedingungen.verknüpfung().key());
        writeIdsField(json, "qualitaetIds", bedingungen.qualitätIds());
        json.writeEndObject();
    }

    /**
     * Opens a named array field, writes each id in iteration order and closes it; an empty
     * iterable yields an empty array, so the key is always present.
     */
    private void writeIdsField(JsonGenerator json, String fieldName, Iterable<Integer> ids) throws IOException {
        json.writeArrayFieldStart(fieldName);
        for (Integer id : ids) {
            json.writeNumber(id);
        }
        json.writeEndArray();
    }
}
