/*
 * Builds the Erfassungsprotokoll, the header and field record of a discharge measurement, from the
 * "protocol" JSON object. The public deserialize reads the top-level ids and key-list values and
 * delegates to private helpers for the header, the place and the "details" section. The details
 * section in turn fans out into vegetation, water stage, precipitation, ice, wind and temperature.
 * Helpers that return Optional treat a missing key, a JSON null and usually an empty string as no
 * value. The other helpers expect their node to be present.
 */
package luwa.marlin.eel.plugin.json.deserializer.abflussmessung;

import static java.util.Optional.empty;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.nullableAmount;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.nullableLong;
import static luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart.undefiniert;
import static tech.units.indriya.unit.Units.CELSIUS;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SECOND;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Kopfinformationen;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Temperatur;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Vereisung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Verkrautung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.WeitereAngaben;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Wind;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Niederschlag;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.VerkrautungsZustand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wassertiefe;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Windrichtung;

public class ErfassungsprotokollDeserializer implements JsonDeserializer<Erfassungsprotokoll> {
    public Erfassungsprotokoll deserialize(final ObjectNode json) {
        // The device, sensor and operating-unit ids are all optional, so one protocol type serves
        // both current-meter and sensor measurements. An unknown "measurementType" falls back to
        // undefiniert.
        return new Erfassungsprotokoll(nullableLong(json.get("measurementId")),
                kopfinformationenAus( (ObjectNode)json.get("header")),
                json.get("measurementCrew").textValue(),
                messstelleAus( (ObjectNode) json.get("place")),
                nullableLong(json.get("measurementDeviceId")),
                nullableLong(json.get("countingDeviceId")),
                nullableLong(json.get("sensorId")),
                nullableLong(json.get("bediengeraetId")),
                Messart.fromKey(json.get("measurementType").textValue()).orElse(undefiniert),
                nullableAmount(json.get("duration"), SECOND),
                weitereAngabenAus((ObjectNode) json.get("details")),
                MessrichtungVonUfer.fromKey(json.get("measurementDirectionFromRiverside").textValue()),
                Wassertiefe.fromKey(json.get("waterDepth").textValue()));
    }

    /**
     * "measurementStart" and "measurementEnd" are epoch milliseconds and are placed in
     * TimeZone.timeZoneMEZ. longValue() gives 0 for a quoted number.
     */
    private static Kopfinformationen kopfinformationenAus(final ObjectNode json) {
        return new Kopfinformationen(json.get("agency").textValue(),
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(json.get("measurementStart").longValue()), TimeZone.timeZoneMEZ),
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(json.get("measurementEnd").longValue()), TimeZone.timeZoneMEZ));
    }

    private static Messstelle messstelleAus(final ObjectNode json) {
        return new Messstelle(messstellenVerweisAus((ObjectNode)json.get("station")),
                              messquerschnittAus(json.get("placeOfMeasurement")),
                              json.get("placeOfMeasurementDescription").textValue()
        );
    }

    /**
     * Only the id of the measuring cross-section is taken from JSON; no id gives an empty
     * Optional. The name, list and flag are fixed values rather than read from the request.
     */
    private static Optional<Messquerschnitt> messquerschnittAus(final JsonNode json) {
        final var id = nullableLong(json);
        if(id.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new Messquerschnitt(id, "", Optional.empty(), List.of(), true));
    }

    private static MessstellenVerweis messstellenVerweisAus(final ObjectNode json) {
        // asLong() also parses text ids, as AbflussmessungKopierenDatenDeserializer does.
        return MessstellenVerweis.inLokalerDatenbank(json.get("namespaceId").asLong())
                                 .fürMessstellenNummer(json.get("id").asLong());
    }

    /**
     * "details" must be an object. The vegetation, ice, wind and temperature sections must also be
     * present, because their readers call get on them, while water stage and precipitation may be
     * missing or null.
     */
    private static WeitereAngaben weitereAngabenAus(final ObjectNode json) {
        return new WeitereAngaben(verkrautungAus(json.get("vegetalInvasion")),
                                  wasserstandAus(json.get("waterStage")),
                                  niederschlagAus(json.get("precipitation")),
                                  vereisungAus(json.get("ice")),
                                  windAus(json.get("wind")),
                                  temperaturAus(json.get("temperature")),
                                  json.get("specifics").textValue()
        );
    }

    private static Verkrautung verkrautungAus(final JsonNode json) {
        return new Verkrautung(verkrautungsZustandAus(json.get("state")),
                               nullableAmount(json.get("eliminatedAbove"), METRE),
                               nullableAmount(json.get("eliminatedBelow"), METRE)
        );
    }

    /**
     * Empty for a missing key, a JSON null or an empty string. Otherwise the text is resolved
     * through VerkrautungsZustand.fromKey, so the value must be a JSON string.
     */
    private static Optional<VerkrautungsZustand> verkrautungsZustandAus(final JsonNode json) {
        if( null == json || json.isNull() || json.textValue().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(VerkrautungsZustand.fromKey(json.textValue()));
    }

    /**
     * Accepts both an integer and its text form: 42 and "42" both give Wasserstand(42), and ""
     * gives empty. Text that is not an integer, such as "abc", throws NumberFormatException out of
     * deserialize.
     */
    private static Optional<Wasserstand> wasserstandAus(final JsonNode json) {
        if(null == json || json.isNull()) {
            return Optional.empty();
        }
        // Der Wasserstand kann als Zahl oder als Text ankommen.
        if(json.isInt()) {
            return Optional.of(new Wasserstand(json.intValue()));
        }
        if(json.textValue().isEmpty()) { return Optional.empty(); }
        else { return Optional.of(new Wasserstand(Integer.parseInt(json.textValue()))); }
    }

    /**
     * Same empty rules as the vegetation state: a missing key, a JSON null or "" give empty, and
     * any other string is resolved through Niederschlag.fromKey.
     */
    private static Optional<Niederschlag> niederschlagAus(final JsonNode json) {
        if(null == json || json.isNull() || json.textValue().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(Niederschlag.fromKey(json.textValue()));
    }

    /**
     * The ice edges above and below are in metres, while the ice thickness is in centimetres.
     */
    private static Vereisung vereisungAus(final JsonNode json) {
        return new Vereisung(nullableAmount(json.get("above"), METRE),
                             nullableAmount(json.get("below"), METRE),
                             nullableAmount(json.get("thickness"), MetricPrefix.CENTI(METRE))
        );
    }

    private static Wind windAus(final JsonNode json) {
        // The wind direction sits in a nested "direction" object under "id", so "direction" itself
        // must be present.
        return new Wind(windrichtungAus(json.get("direction").get("id")),
                        nullableAmount(json.get("speed"), METRE_PER_SECOND)
        );
    }

    /**
     * asText() lets "" count as empty whether the id arrives as a string or not. asInt() then
     * reads numbers and numeric text, so "3" gives direction 3 and text that is not numeric gives
     * 0.
     */
    private static Optional<Windrichtung> windrichtungAus(final JsonNode json) {
        if(null == json || json.isNull() || "".equals(json.asText())) {
            return Optional.empty();
        }
        return Optional.of(new Windrichtung(json.asInt(), empty()));
    }

    /**
     * Air and water temperatures are both read in degrees Celsius, and each may be absent
     * independently.
     */
    private static Temperatur temperaturAus(final JsonNode json) {
        return new Temperatur(nullableAmount(json.get("air"), CELSIUS),
                              nullableAmount(json.get("water"), CELSIUS)
        );
    }
}
