/*
 * Writes one part of a dry profile as a JSON object ending in a points array, where each
 * Profilpunkt becomes a nested object with its running number, type, and distance and depth in
 * metres.
 */
package luwa.marlin.eel.plugin.json.serializer.profil;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.profil.Profilpunkt;
import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;

import tech.units.indriya.unit.Units;

public final class TrockenprofilSerializer implements JsonSerializer<Trockenprofilteil> {

    @Override
    public void write(JsonGenerator json, Trockenprofilteil trockenprofilteil) throws IOException {
        json.writeStartObject();
        JsonSerializerHelpers.writeNullableNumberField(json, "id", trockenprofilteil.teilprofilNr());
        // The trockenprofilId string goes under name and the cross-section under
        // placeOfMeasurement, while id carries the part number.
        json.writeStringField("name", trockenprofilteil.trockenprofilId());
        json.writeStringField("placeOfMeasurement", trockenprofilteil.messquerschnitt());
        json.writeArrayFieldStart("points");
        for (Profilpunkt punkt : trockenprofilteil.punkte()) {
            json.writeStartObject();
            json.writeNumberField("number", punkt.laufendeNummer());
            json.writeStringField("type", punkt.typ());
            // Distance and depth are quantities converted to metres before they are written as
            // doubles, so a depth of 35 cm is emitted as 0.35.
            json.writeNumberField("distance", punkt.abstand().to(Units.METRE).getValue().doubleValue());
            json.writeNumberField("depth", punkt.tiefe().to(Units.METRE).getValue().doubleValue());
            json.writeEndObject();
        }
        json.writeEndArray();
        json.writeEndObject();
    }
}
