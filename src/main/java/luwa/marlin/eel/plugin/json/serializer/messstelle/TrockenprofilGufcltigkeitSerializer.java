/*
 * Writes one dry-profile validity as a JSON object holding its id, profile name, cross-section id
 * and an optional validity interval.
 */
package luwa.marlin.eel.plugin.json.serializer.messstelle;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.protokoll.TrockenprofilGufcltigkeit;

public class TrockenprofilGufcltigkeitSerializer implements JsonSerializer<TrockenprofilGufcltigkeit> {

    @Override
    public void write(JsonGenerator json, TrockenprofilGufcltigkeit gültigkeit) throws IOException {
        json.writeStartObject();
        JsonSerializerHelpers.writeNullableNumberField(json, "id", gültigkeit.id());
        json.writeStringField("trockenprofilName", gültigkeit.trockenprofilName());
        // Unlike id, the cross-section id is unwrapped with get() and written as a plain number,
        // so a value has to be present here.
        json.writeFieldName("messquerschnittId");
        json.writeNumber(gültigkeit.messquerschnittId().get());

        // Both interval bounds are turned into epoch milliseconds through toInstant, so the
        // instant at the start of the Unix epoch becomes 0. An absent bound is passed to
        // writeNullableNumberField without mapping.
        JsonSerializerHelpers.writeNullableNumberField(json,"gueltigVon", gültigkeit.gültigVon().map(
                zeit -> zeit.toInstant().toEpochMilli()
        ));
        JsonSerializerHelpers.writeNullableNumberField(json,"gueltigBis", gültigkeit.gültigBis().map(
                zeit -> zeit.toInstant().toEpochMilli()
        ));
        json.writeEndObject();
    }
}
