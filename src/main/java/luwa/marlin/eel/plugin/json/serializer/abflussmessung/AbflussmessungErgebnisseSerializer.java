/*
 * Turns a measurement's computed results into one flat JSON object. Each quantity is converted to
 * a fixed unit and written as a double under a short symbol key, so readers see agreed scales
 * rather than units. Discharge is in cubic metres per second; areas, widths, perimeter and
 * hydraulic radius are in metres; velocities are in metres per second; water levels and depths are
 * in centimetres. The object ends with the import flag and the calculation time.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.units.Units;

class AbflussmessungErgebnisseSerializer implements JsonSerializer<AbflussmessungErgebnisse> {

  @Override
  public void write(
      JsonGenerator json, AbflussmessungErgebnisse ergebnisse) throws IOException {
    json.writeStartObject();

    // Each to(...) call rescales the stored quantity before getValue() is read, so a discharge
    // held as 250 L/s is written as 0.25.
    json.writeNumberField(
        "Q", ergebnisse.abfluss().to(Units.CUBIC_METRE_PER_SECOND).getValue().doubleValue());
    json.writeNumberField("A", ergebnisse.durchflussquerschnitt().to(
        tech.units.indriya.unit.Units.SQUARE_METRE).getValue().doubleValue());
    json.writeNumberField("v_m", ergebnisse.mittlereFließgeschwindigkeit().to(
        tech.units.indriya.unit.Units.METRE_PER_SECOND).getValue().doubleValue());
    json.writeNumberField("vo_max", ergebnisse.maximaleOberflächengeschwindigkeit().to(
        tech.units.indriya.unit.Units.METRE_PER_SECOND).getValue().doubleValue());
    json.writeNumberField("vo_m", ergebnisse.mittlereOberflächengeschwindigkeit().to(
        tech.units.indriya.unit.Units.METRE_PER_SECOND).getValue().doubleValue());
    json.writeNumberField("b", ergebnisse.wasserspiegelbreite().to(
        tech.units.indriya.unit.Units.METRE).getValue().doubleValue());
    // The velocity ratio is already a plain number, so it is written without any unit conversion.
    json.writeNumberField(
        "v_m__vo_m", ergebnisse.verhältnisMittlereFließgeschwindigkeitZuMittlereOberflächengeschwindigkeit());
    json.writeNumberField(
        "v_m", ergebnisse.mittlereFließgeschwindigkeit().to(
            tech.units.indriya.unit.Units.METRE_PER_SECOND).getValue().doubleValue());
    // Mean channel depth is optional; when it is absent the key is still written, holding
    // Double.NaN, instead of being left out.
    json.writeNumberField("h_m", ergebnisse
        .mittlereGerinnetiefe()
        .map(h_m -> h_m.to(MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE)).getValue().doubleValue())
            .orElse(Double.NaN));
    // Water levels use centimetres, so a stored level of 1.23 m is written as 123.0.
    json.writeNumberField(
        "W_m", ergebnisse.mittlererWasserstand().to(
            MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE)).getValue().doubleValue());
    json.writeNumberField("W_min", ergebnisse.minimalerWasserstand().to(
            MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE)).getValue().doubleValue());
    json.writeNumberField("W_max", ergebnisse.maximalerWasserstand().to(
            MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE)).getValue().doubleValue());
    // Specific discharge is optional too and falls back to NaN; when present it is scaled to
    // litres per second per square kilometre.
    json.writeNumberField("q", ergebnisse
        .abflussspende()
        .map(q -> q.to(Units.LITRE_PER_SECOND_PER_SQUARE_KILOMETRE).getValue().doubleValue())
            .orElse(Double.NaN));
    json.writeNumberField("U", ergebnisse.benetzterUmfang().to(
        tech.units.indriya.unit.Units.METRE).getValue().doubleValue());
    json.writeNumberField(
        "hydraulicRadius",
        ergebnisse.hydraulischerRadius().to(
            tech.units.indriya.unit.Units.METRE).getValue().doubleValue());
    json.writeNumberField(
        "h_max", ergebnisse.maximaleTiefe().to(
            MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE)).getValue().doubleValue());
    // The Manning-Strickler profile value is expressed in metres to the power of eight thirds.
    json.writeNumberField(
        "P_ManningStrickler",
        ergebnisse.profilwertNachManningStrickler().to(
            Units.METRE_POW_8_DIV_3).getValue().doubleValue());
    // Unlike depth and specific discharge, the two coverage fractions are left out entirely when
    // absent, and they are written without unit conversion.
    if (ergebnisse.anteilFlächeErfasst().isPresent()) {
      json.writeNumberField("anteilFlaecheErfasst", ergebnisse.anteilFlächeErfasst().get());
    }
    if (ergebnisse.anteilÜberSohleNichtErfasst().isPresent()) {
      json.writeNumberField("anteilUeberSohleNichtErfasst", ergebnisse.anteilÜberSohleNichtErfasst().get());
    }
    json.writeBooleanField("imported", ergebnisse.importiert());
    // The calculation time goes through the shared date-time helper, so its format matches the
    // other helper-written timestamps.
    JsonSerializerHelpers.writeDateTimeField(json, "dateCalculated", ergebnisse.berechnungszeitpunkt());

    json.writeEndObject();
  }
}
