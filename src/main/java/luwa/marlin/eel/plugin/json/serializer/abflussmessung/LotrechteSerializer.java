/*
 * Serializes one Lotrechte to a single JSON object with Jackson's streaming generator. Entered
 * values are always written; corrected values and the nested "results" object appear only when the
 * Lotrechte has results, and device ids depend on its subtype. Point measurements, vertically
 * compacted points and a spline follow, each delegated to PunktmessungSerializer, PunktSerializer
 * and SplineSerializer. The two constructor settings decide whether compaction runs and whether a
 * spline is computed or an empty array is written.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.berechnung.berechner.LotrechtenBerechnung;
import luwa.marlin.eel.domain.berechnung.berechner.VerdichtetePunktmessung;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenLotrechte;

import tech.units.indriya.unit.Units;

class LotrechteSerializer implements JsonSerializer<Lotrechte<?>> {
    /**
     * Only the value mitSplines enables spline computation; any other value produces an empty
     * "spline" array.
     */
    private final AbflussmessungSerializer.JsonSplineAusgabe splineAusgabe;
    /**
     * When present, this length is the parameter for vertical compaction and is also passed on to
     * fvSpline; when empty, "compactedObservations" is written as an empty list.
     */
    private final Optional<Quantity<Length>> vertikalVerdichten;

    public LotrechteSerializer(
            AbflussmessungSerializer.JsonSplineAusgabe splineAusgabe,
            Optional<Quantity<Length>> vertikalVerdichten) {
        this.splineAusgabe = splineAusgabe;
        this.vertikalVerdichten = vertikalVerdichten;
    }

    @Override
    public void write(JsonGenerator json, Lotrechte<?> lotrechte) throws IOException {
        // Read once here and used to decide whether corrected fields and the "results" object are
        // written.
        Optional<LotrechteErgebnisse> ergebnisseOptional = lotrechte.ergebnisse();

        json.writeStartObject();
        json.writeNumberField("no", lotrechte.laufendeNummer());
        json.writeStringField("type", lotrechte.typ().key());
        json.writeStringField("direction", lotrechte.messrichtung().key());
        json.writeNumberField("roughness", lotrechte.rauheit());
        json.writeBooleanField("excluded", lotrechte.ausgeschlossen());
        json.writeStringField("measurementType", lotrechte.messart().key());
        json.writeStringField("measurementTypeName", lotrechte.messart().beschreibung());
        // Each length is converted to metres before it is unwrapped to a double, so the stored
        // unit does not matter; for example, 250 cm is written as 2.5.
        json.writeNumberField("d", lotrechte.eingegebenerAbstand().to(Units.METRE).getValue().doubleValue());
        json.writeNumberField("originalH", lotrechte.eingegebeneWassertiefe().to(Units.METRE).getValue().doubleValue());
        // The corrected distance, corrected depth and fv keys are left out entirely, not written
        // as null, when there are no results.
        if (ergebnisseOptional.isPresent()) {
            json.writeNumberField("corrected_d", lotrechte.korrigierterAbstand().to(Units.METRE).getValue().doubleValue());
            json.writeNumberField("h", lotrechte.korrigierteWassertiefe().to(Units.METRE).getValue().doubleValue());
            // Square metre per second and degree come from the domain's own Units class, while
            // metre, metre per second and second come from indriya's.
            json.writeNumberField("fv", lotrechte.geschwindigkeitsfläche().to(luwa.marlin.qmeasurement.domain.units.Units.SQUARE_METRE_PER_SECOND).getValue().doubleValue());
        }
        json.writeNumberField("w", lotrechte.wasserstandAnPegellatte().to(Units.METRE).getValue().doubleValue());
        json.writeStringField("direction", lotrechte.messrichtung().key());

        // "driftCorrection" is always a nested object; each of its three values goes through
        // writeNullableNumberField with the unit it is converted to.
        json.writeObjectFieldStart("driftCorrection");
        JsonSerializerHelpers.writeNullableNumberField(json, "mountingDistance", lotrechte.abtriftkorrektur().aufhängungsabstand(), Units.METRE);
        JsonSerializerHelpers.writeNullableNumberField(json, "driftAngleAlpha", lotrechte.abtriftkorrektur().alphaWinkel(), luwa.marlin.qmeasurement.domain.units.Units.DEGREE_ANGLE);
        JsonSerializerHelpers.writeNullableNumberField(json, "driftAngleBeta", lotrechte.abtriftkorrektur().betaWinkel(), luwa.marlin.qmeasurement.domain.units.Units.DEGREE_ANGLE);
        json.writeEndObject();

        // These fields are added only for a FlufcgelLotrechte, and the block below only for a
        // SondenLotrechte; a Lotrechte of neither type gets neither set of ids.
        if (lotrechte instanceof FlufcgelLotrechte flügelLotrechte) {
            json.writeNumberField("measurementDeviceId", flügelLotrechte.messflügelId());
            json.writeNumberField("countingDeviceId", flügelLotrechte.zählgerätId());
        }

        if (lotrechte instanceof SondenLotrechte sondenLotrechte) {
            json.writeNumberField("sensorId", sondenLotrechte.sondenId());
            // Unlike the other nullable fields, this id is written without a unit.
            JsonSerializerHelpers.writeNullableNumberField(json, "bediengeraetId", sondenLotrechte.bediengerätId());
        }

        // A missing device number is written as an empty string, so the key is always present.
        json.writeStringField("deviceNumber", lotrechte.gerätenummer().orElse(""));

        if (ergebnisseOptional.isPresent()) {
            LotrechteErgebnisse ergebnisse = ergebnisseOptional.get();
            json.writeObjectFieldStart("results");

            json.writeNumberField("fv", ergebnisse.geschwindigkeitsfläche().to(luwa.marlin.qmeasurement.domain.units.Units.SQUARE_METRE_PER_SECOND).getValue().doubleValue());
            json.writeNumberField("corrected_d", ergebnisse.korrigierterAbstand().to(Units.METRE).getValue().doubleValue());
            json.writeNumberField("h", ergebnisse.korrigierteWassertiefe().to(Units.METRE).getValue().doubleValue());
            // The surface velocity key is omitted when absent, and is given in metres per second
            // when present.
            if (ergebnisse.oberflächengeschwindigkeit().isPresent()) {
                json.writeNumberField("vo", ergebnisse.oberflächengeschwindigkeit().get().to(Units.METRE_PER_SECOND).getValue().doubleValue());
            }
            JsonSerializerHelpers.writeDateTimeField(json, "dateCalculated", ergebnisse.berechnungszeitpunkt());

            json.writeEndObject();
        }

        json.writeFieldName("observations");
        // Observations are written in the order given by the measurement direction, whereas the
        // compaction below starts from punktmessungen() as returned.
        new PunktmessungSerializer().write(json, lotrechte.punktmessungenSortiertEntsprechendMessrichtung());

        json.writeFieldName("compactedObservations");
        // Each compacted point is reduced to its velocity and height, and PunktSerializer writes
        // them under the keys "v" and "h".
        new PunktSerializer("v", "h").write(json, vertikalVerdichten.isPresent()
                ? LotrechtenBerechnung.verdichtePunkteVertikal(lotrechte.punktmessungen(), vertikalVerdichten.get())
                .stream().map(VerdichtetePunktmessung::fließgeschwindigkeitUndHöhe)
                .collect(Collectors.toList()) : List.of());

        json.writeFieldName("spline");
        // A spline is computed only if splines are requested, the Lotrechte is not excluded and it
        // has results; the corrected water depth, the compaction setting and the number 32 are
        // passed to fvSpline.
        if (AbflussmessungSerializer.JsonSplineAusgabe.mitSplines == splineAusgabe && !lotrechte.ausgeschlossen() && lotrechte.ergebnisse().isPresent()) {
            var spline = LotrechtenBerechnung.fvSpline(lotrechte, lotrechte.korrigierteWassertiefe(), vertikalVerdichten, 32);
            new SplineSerializer().write(json, spline);
        } else {
            // Writing an empty list keeps the "spline" key present as [] whenever no spline is
            // computed.
            new SplineSerializer().write(json, Collections.<Punkt2D>emptyList());
        }

        json.writeEndObject();
    }
}
