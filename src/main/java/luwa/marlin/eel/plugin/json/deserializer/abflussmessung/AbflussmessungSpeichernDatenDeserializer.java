/*
 * Builds an AbflussmessungSpeichernDaten from the JSON sent to save a discharge measurement. The
 * protocol part goes to ErfassungsprotokollDeserializer, and each entry of "verticals" goes to
 * LotrechteDeserializer. That class picks the sensor or the current-meter form by whether
 * "sensorId" is set, and each form then reads its own observations and its drift correction
 * through the nested deserializers. The optional results block goes through resultsFrom, and all
 * quantities are given explicit units (metres, centimetres, seconds, degrees, m/s, m³/s) as they
 * are read.
 */
package luwa.marlin.eel.plugin.json.deserializer.abflussmessung;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.nullableAmount;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.nullableDoubleValue;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.nullableLong;
import static luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteVerwendung.ausgeschlossen;
import static luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteVerwendung.zurBerechnung;
import static tech.units.indriya.quantity.Quantities.getQuantity;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abtriftkorrektur;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.units.Units;
import luwa.marlin.qmeasurement.technical.time.Clock;

import tech.units.indriya.quantity.Quantities;

public class AbflussmessungSpeichernDatenDeserializer implements JsonDeserializer<AbflussmessungSpeichernDaten> {
    public AbflussmessungSpeichernDaten deserialize(final ObjectNode json) {
        // "protocol" must be a JSON object, because the cast fails on any other node type.
        final var protocol = new ErfassungsprotokollDeserializer().deserialize((ObjectNode)json.get("protocol"));
        // asDouble() also accepts a numeric string such as "1.5"; text that is not numeric becomes
        // 0.0 degrees.
        final var bridgeCorrectionAngle = Quantities.getQuantity(json.get("bridgeCorrectionAngle").asDouble(), Units.DEGREE_ANGLE);
        // Only a JSON boolean true gives true; a string "true" or a number gives false.
        final var includingRestDepth = json.get("includingRestDepth").booleanValue();
        // Both densities are given in centimetres, unlike the vertical positions, which are in
        // metres.
        final var vertikalVerdichtung = nullableAmount(json.get("vertikalVerdichtung"), MetricPrefix.CENTI(METRE));
        final var horizontalVerdichtung = nullableAmount(json.get("horizontalVerdichtung"), MetricPrefix.CENTI(METRE));
        // textValue() is null when "comment" is not a JSON string, so a numeric comment is not
        // converted.
        final var comment = json.get("comment").textValue();
        // Results are optional; an unsaved or unfinished measurement can arrive without them.
        final var results = resultsFrom(json.get("results"));

        return new AbflussmessungSpeichernDaten(protocol,
                new LotrechteDeserializer().deserializeArray((ArrayNode) json.get("verticals")),
                bridgeCorrectionAngle,
                includingRestDepth,
                vertikalVerdichtung,
                horizontalVerdichtung,
                comment,
                results);

    }

    /**
     * Returns empty for a missing "results" key, a JSON null, or any node that is not an object,
     * such as an array or a string. An object must then carry "W_m" and "Q", while A, v_m and b
     * become zero quantities when nullableAmount yields nothing. For example, {"W_m": 120, "Q":
     * 3.4} gives W_m 120 cm, Q 3.4 m³/s and A, v_m and b all 0.
     */
    private static Optional<AbflussmessungSpeichernDaten.Ergebnisse> resultsFrom(final JsonNode json) {
        if(null == json || json.isNull() || !json.isObject()) {
            return Optional.empty();
        }
        final var resultsJson = (ObjectNode)json;
        // The mean water level is read in centimetres, while b below is read in metres.
        final var W_m = Quantities.getQuantity(resultsJson.get("W_m").asDouble(), MetricPrefix.CENTI(METRE));
        final var Q = Quantities.getQuantity(resultsJson.get("Q").asDouble(), Units.CUBIC_METRE_PER_SECOND);
        final var A = nullableAmount(resultsJson.get("A"), SQUARE_METRE).orElse(Quantities.getQuantity(0, SQUARE_METRE));
        final var vm = nullableAmount(resultsJson.get("v_m"), METRE_PER_SECOND).orElse(Quantities.getQuantity(0, METRE_PER_SECOND));
        final var b = nullableAmount(resultsJson.get("b"), METRE).orElse(Quantities.getQuantity(0, METRE));
        // The two shares are handed on as nullableDoubleValue returns them, without a default,
        // unlike A, v_m and b.
        final var anteilFlächeErfasst = nullableDoubleValue(resultsJson.get("anteilFlaecheErfasst"));
        final var anteilÜberSohleNichtErfasst = nullableDoubleValue(resultsJson.get("anteilUeberSohleNichtErfasst"));
        return Optional.of(new AbflussmessungSpeichernDaten.Ergebnisse(W_m, Q, A, vm, b, anteilFlächeErfasst, anteilÜberSohleNichtErfasst));
    }

    /**
     * Chooses the vertical type by "sensorId": any non-null value, including 0, gives a
     * SondenLotrechte, while a missing key or a JSON null gives a FlufcgelLotrechte. For example,
     * {"sensorId": 7, ...} is read as a sensor vertical and {"sensorId": null, ...} as a
     * current-meter vertical.
     */
    private static class LotrechteDeserializer implements JsonDeserializer<Lotrechte<?>> {
        public Lotrechte<?> deserialize(final ObjectNode json) {
            final var sensorId = json.get("sensorId");
            if (null != sensorId && !sensorId.isNull()) {
                // Sensorvertikale.
                return new SensorVerticalDeserializer().deserialize(json);
            } else {
                // Flügelradvertikale (JSON ohne "sensorId")
                return new ImpulseVerticalDeserializer().deserialize(json);
            }
        }
    }

    /**
     * Maps a current-meter vertical positionally onto the FlufcgelLotrechte constructor, so the
     * argument order must match that constructor exactly. "d", "w" and "originalH" are read with
     * doubleValue(), so quoted numbers become 0.0 m, whereas the device ids use asLong() and also
     * accept text. An unknown "measurementType" key falls back to Messart.undefiniert instead of
     * failing. Clock.now() stamps the vertical at the moment of parsing, so parsing the same JSON
     * twice yields different timestamps.
     */
    private static class ImpulseVerticalDeserializer implements JsonDeserializer<FlufcgelLotrechte> {
        public FlufcgelLotrechte deserialize(final ObjectNode json) {
           return new FlufcgelLotrechte(empty(),
                                        json.get("no").intValue(),
                                        LotrechtenTyp.fromKey(json.get("type").textValue()),
                                        Messrichtung.fromKey(json.get("direction").textValue()),
                                        getQuantity(json.get("d").doubleValue(), METRE),
                                        getQuantity(json.get("w").doubleValue(), METRE),
                                        getQuantity(json.get("originalH").doubleValue(), METRE),
                                        json.get("roughness").doubleValue(),
                                        json.get("excluded").booleanValue() ? ausgeschlossen : zurBerechnung,
                                        Clock.now(),
                                        json.get("measurementDeviceId").asLong(),
                                        json.get("countingDeviceId").asLong(),
                                        empty(),
                                        new ImpulseObservationDeserializer().deserializeArray((ArrayNode) json.get("observations")),
                                        Messart.fromKey(json.get("measurementType").textValue()).orElse(Messart.undefiniert),
                                        new DriftCorractionDeserializer().deserialize((ObjectNode) json.get("driftCorrection")),
                                        empty()
                                       );
        }
    }

    /**
     * Same field mapping as the current-meter form, but this one reads "sensorId" with asLong()
     * and the optional "bediengeraetId". Its observations are parsed as SondenPunktmessung, and
     * the excluded flag maps true to ausgeschlossen and anything else to zurBerechnung.
     */
    private static class SensorVerticalDeserializer implements JsonDeserializer<SondenLotrechte> {
        public SondenLotrechte deserialize(final ObjectNode json) {
            return new SondenLotrechte(empty(),
                    json.get("no").intValue(),
                    LotrechtenTyp.fromKey(json.get("type").textValue()),
                    Messrichtung.fromKey(json.get("direction").textValue()),
                    getQuantity(json.get("d").doubleValue(), METRE),
                    getQuantity(json.get("w").doubleValue(), METRE),
                    getQuantity(json.get("originalH").doubleValue(), METRE),
                    json.get("roughness").doubleValue(),
                    json.get("excluded").booleanValue() ? ausgeschlossen : zurBerechnung,
                    Clock.now(),
                    json.get("sensorId").asLong(),
                    empty(),
                    nullableLong(json.get("bediengeraetId")),
                    new SensorObservationDeserializer().deserializeArray((ArrayNode) json.get("observations")),
                    Messart.fromKey(json.get("measurementType").textValue()).orElse(Messart.undefiniert),
                    new DriftCorractionDeserializer().deserialize((ObjectNode)json.get("driftCorrection")),
                    empty()
            );
        }
    }

    /**
     * Reads one current-meter point measurement in metres and seconds. A missing "impulses" key
     * gives 0 impulses, and a JSON null gives 0 as well because asInt() returns 0 for it. A quoted
     * count such as "12" is parsed to 12.
     */
    private static class ImpulseObservationDeserializer implements JsonDeserializer<FlufcgelPunktmessung> {
        // TODO: Hard-coded JSON symbols.
        public FlufcgelPunktmessung deserialize(final ObjectNode json) {
            return new FlufcgelPunktmessung(empty(),
                                            getQuantity(json.get("originalH").doubleValue(), METRE),
                                            getQuantity(json.get("duration").asDouble(), SECOND),
                                            null != json.get("impulses") ? json.get("impulses").asInt() : 0,
                                            nullableAmount(json.get("omegaAngle"), Units.DEGREE_ANGLE),
                                            Clock.now(),
                                            empty()
            );
        }
    }

    /**
     * Reads one sensor point measurement. The duration is always wrapped in a present Optional, so
     * "duration" must exist even though the domain type allows it to be absent, and the velocity
     * "v" is taken in m/s.
     */
    private static class SensorObservationDeserializer implements JsonDeserializer<SondenPunktmessung> {
        public SondenPunktmessung deserialize(final ObjectNode json) {
            return new SondenPunktmessung(empty(),
                    getQuantity(json.get("originalH").doubleValue(), METRE),
                    of(getQuantity(json.get("duration").asDouble(), SECOND)),
                    getQuantity(json.get("v").doubleValue(), METRE_PER_SECOND),
                    nullableAmount(json.get("omegaAngle"), Units.DEGREE_ANGLE),
                    Clock.now()
            );
        }
    }
    /**
     * Builds the drift correction from three independent optional values: the mounting distance in
     * metres and the two drift angles in degrees. "driftCorrection" itself must be a JSON object
     * for the cast.
     */
    private static class DriftCorractionDeserializer implements JsonDeserializer<Abtriftkorrektur> {
        public Abtriftkorrektur deserialize(final ObjectNode json) {
            return new Abtriftkorrektur(nullableAmount(json.get("mountingDistance"), METRE),
                    nullableAmount(json.get("driftAngleAlpha"), Units.DEGREE_ANGLE),
                    nullableAmount(json.get("driftAngleBeta"), Units.DEGREE_ANGLE)
            );
        }
    }
}
