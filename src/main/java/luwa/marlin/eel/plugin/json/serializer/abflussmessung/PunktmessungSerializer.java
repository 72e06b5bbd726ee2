/*
 * Serializes one point measurement to a JSON object. The entered depth, the omega angle and the
 * duration are written for every measurement. Top-level depth and velocity, as well as a nested
 * "results" object, appear only when the measurement has results. Impulses are added for
 * FlufcgelPunktmessung, and a velocity for SondenPunktmessung.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.Optional;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Punktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.PunktmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenPunktmessung;

import tech.units.indriya.unit.Units;

class PunktmessungSerializer implements JsonSerializer<Punktmessung> {
    @Override
    public void write(JsonGenerator json, Punktmessung punktmessung) throws IOException {
        json.writeStartObject();
        // The entered depth is always written, converted to metres; the omega angle is written as
        // null when absent.
        json.writeNumberField("originalH", punktmessung.eingegebenesH().to(Units.METRE).getValue().doubleValue());
        JsonSerializerHelpers.writeNullableNumberField(json, "omegaAngle", punktmessung.omegaWinkel(), luwa.marlin.qmeasurement.domain.units.Units.DEGREE_ANGLE);
        // With results, the corrected depth and the velocity are written at the top level, in
        // metres and metres per second.
        if (punktmessung.ergebnisse().isPresent()) {
            json.writeNumberField("h", punktmessung.h().to(Units.METRE).getValue().doubleValue());
            json.writeNumberField("v", punktmessung.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue());
        }

        // The pattern binding gives access to the impulse count, which exists only on the Flufcgel
        // subtype.
        if (punktmessung instanceof FlufcgelPunktmessung flügelPunktmessung) {
            json.writeNumberField("impulses", flügelPunktmessung.impulse());
        }
        // For a SondenPunktmessung the velocity is written whether or not results exist.
        if (punktmessung instanceof SondenPunktmessung) {
            json.writeNumberField("v", punktmessung.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue());
        }

        // The measurement duration is always written, converted to seconds.
        json.writeNumberField("duration", punktmessung.messdauer().to(Units.SECOND).getValue().doubleValue());

        Optional<PunktmessungErgebnisse> punktmessungErgebnisseOptional = punktmessung.ergebnisse();
        // The nested "results" object repeats the depth and velocity from the results record and
        // adds the calculation timestamp through the shared date-time helper.
        if (punktmessungErgebnisseOptional.isPresent()) {
            PunktmessungErgebnisse ergebnisse = punktmessungErgebnisseOptional.get();
            json.writeObjectFieldStart("results");
            json.writeNumberField("h", ergebnisse.wassertiefe().to(Units.METRE).getValue().doubleValue());
            json.writeNumberField("v", ergebnisse.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue());
            JsonSerializerHelpers.writeDateTimeField(json, "dateCalculated", ergebnisse.berechnungszeitpunkt());
            json.writeEndObject();
        }
        json.writeEndObject();
    }
}
