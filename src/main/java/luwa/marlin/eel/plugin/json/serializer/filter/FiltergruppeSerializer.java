/*
 * Serializes a filter group to a JSON object with its id, name, colour and description, and nests
 * its conditions through BedingungenSerializer.
 */
package luwa.marlin.eel.plugin.json.serializer.filter;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;

public class FiltergruppeSerializer implements JsonSerializer<Filtergruppe> {
    @Override
    public void write(JsonGenerator json, Filtergruppe filtergruppe) throws IOException {
        json.writeStartObject();
        json.writeNumberField("id", filtergruppe.id());
        json.writeStringField("name", filtergruppe.name());
        json.writeStringField("farbe", filtergruppe.farbe());
        // The field name has to be written first, because Jackson requires a name before each
        // value inside an object; BedingungenSerializer then writes the nested object as that
        // field's value.
        json.writeFieldName("bedingungen");
        new BedingungenSerializer().write(json, filtergruppe.bedingungen());
        json.writeStringField("beschreibung", filtergruppe.beschreibung());
        json.writeEndObject();
    }
}
