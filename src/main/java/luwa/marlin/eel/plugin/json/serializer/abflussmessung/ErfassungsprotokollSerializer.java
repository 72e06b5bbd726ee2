/*
 * Serializes an Erfassungsprotokoll into one JSON object with English keys: measurement id, header
 * times, crew, place, device ids, measurement type and duration, a details object for vegetation,
 * water stage, precipitation, ice, wind and temperature, and finally direction and water depth.
 * Nested objects are opened with writeObjectFieldStart and closed with writeEndObject in strict
 * order, so any added field must keep each pair balanced. Optional numbers and quantities go
 * through JsonSerializerHelpers together with the unit to write them in, and coded values are
 * written as their key() or as null.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.Optional;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Kopfinformationen;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Temperatur;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Vereisung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Verkrautung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.WeitereAngaben;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Wind;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;

import tech.units.indriya.unit.Units;

public class ErfassungsprotokollSerializer implements JsonSerializer<Erfassungsprotokoll> {
    /**
     * Station master data supplied by the caller. When it is empty, location, bodyOfWater and name
     * are left out of place rather than written.
     */
    private final Optional<Messstelle> messstelle;

    public ErfassungsprotokollSerializer(Optional<Messstelle> messstelle) {
        this.messstelle = messstelle;
    }

    @Override
    public void write(JsonGenerator json, Erfassungsprotokoll erfassungsprotokoll) throws IOException {
        json.writeStartObject();
        JsonSerializerHelpers.writeNullableNumberField(json, "measurementId", erfassungsprotokoll.abflussmessungsId());

        Kopfinformationen kopfinformationen = erfassungsprotokoll.kopfinformationen();
        // header holds the agency and the start and end times of the measurement.
        json.writeObjectFieldStart("header");
        json.writeStringField("agency", kopfinformationen.dienststelle());
        JsonSerializerHelpers.writeDateTimeField(json, "measurementStart", kopfinformationen.zeitpunktMessbeginn());
        JsonSerializerHelpers.writeDateTimeField(json, "measurementEnd", kopfinformationen.zeitpunktMessende());
        json.writeEndObject();

        json.writeStringField("measurementCrew", erfassungsprotokoll.messtrupp());

        // This local of the protocol's Messstelle type shares the field's name, so the
        // constructor's station must be reached through this.messstelle below.
        luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle messstelle = erfassungsprotokoll.messstelle();

        json.writeObjectFieldStart("place");
        json.writeObjectFieldStart("station");
        // The station reference is written as id and namespaceId from the protocol itself, whether
        // or not station master data was given.
        json.writeNumberField("id", messstelle.messstellenVerweis().messstellenNummer());
        json.writeNumberField("namespaceId", messstelle.messstellenVerweis().lokaleDatenbankId());
        json.writeEndObject();

        if (this.messstelle.isPresent()) {
            json.writeStringField("location", this.messstelle.get().standort());
            json.writeStringField("bodyOfWater", this.messstelle.get().gewässer());
            json.writeStringField("name", this.messstelle.get().name());
        }

        // flatMap covers both a missing cross-section and one without an id, and each ends in the
        // helper's empty case.
        JsonSerializerHelpers.writeNullableNumberField(json, "placeOfMeasurement", messstelle.messquerschnitt().flatMap(Messquerschnitt::id));
        json.writeStringField("placeOfMeasurementDescription", messstelle.beschreibungAndereStelle());
        json.writeEndObject();

        JsonSerializerHelpers.writeNullableNumberField(json, "measurementDeviceId", erfassungsprotokoll.messflügelId());
        JsonSerializerHelpers.writeNullableNumberField(json, "countingDeviceId", erfassungsprotokoll.zählgerätId());
        JsonSerializerHelpers.writeNullableNumberField(json, "sensorId", erfassungsprotokoll.sondenId());
        JsonSerializerHelpers.writeNullableNumberField(json, "bediengeraetId", erfassungsprotokoll.bediengerätId());

        // Coded values like messart are passed as their key, or as null when the value itself is
        // null.
        json.writeStringField("measurementType", erfassungsprotokoll.messart() != null ? erfassungsprotokoll.messart().key() : null);
        // The duration per point measurement is handed over with seconds as its unit.
        JsonSerializerHelpers.writeNullableNumberField(json, "duration", erfassungsprotokoll.messdauerProPunktmessung(), Units.SECOND);

        WeitereAngaben weitereAngaben = erfassungsprotokoll.weitereAngaben();
        json.writeObjectFieldStart("details");

        Verkrautung verkrautung = weitereAngaben.verkrautung();
        json.writeObjectFieldStart("vegetalInvasion");
        // zustand is an Optional, so an absent state is written as null.
        json.writeStringField("state", verkrautung.zustand().isPresent() ? verkrautung.zustand().get().key() : null);
        JsonSerializerHelpers.writeNullableNumberField(json, "eliminatedAbove", verkrautung.entkrautetBisOberhalb(), Units.METRE);
        JsonSerializerHelpers.writeNullableNumberField(json, "eliminatedBelow", verkrautung.entkrautetBisUnterhalb(), Units.METRE);
        json.writeEndObject();

        Optional<Wasserstand> wasserstand = weitereAngaben.wasserstand();
        // The water stage is written by its id, which is cast to long before it reaches the
        // helper.
        JsonSerializerHelpers.writeNullableNumberField(json, "waterStage", wasserstand.map(value -> (long) value.id()));
        json.writeStringField("precipitation", weitereAngaben.niederschlag().isPresent() ? weitereAngaben.niederschlag().get().key() : null);

        Vereisung vereisung = weitereAngaben.vereisung();
        json.writeObjectFieldStart("ice");
        JsonSerializerHelpers.writeNullableNumberField(json, "above", vereisung.oberhalb(), Units.METRE);
        JsonSerializerHelpers.writeNullableNumberField(json, "below", vereisung.unterhalb(), Units.METRE);
        // Ice thickness is passed with centimetres as its unit, while above and below use metres.
        JsonSerializerHelpers.writeNullableNumberField(json, "thickness", vereisung.eisdicke(), MetricPrefix.CENTI(Units.METRE));
        json.writeEndObject();

        Wind wind = weitereAngaben.wind();
        json.writeObjectFieldStart("wind");
        // Wind direction uses the named-enum helper instead of a key() lookup.
        JsonSerializerHelpers.writeNullableNamedEnumField(json, "direction", wind.richtung());
        JsonSerializerHelpers.writeNullableNumberField(json, "speed", wind.geschwindigkeit(), Units.METRE_PER_SECOND);
        json.writeEndObject();

        Temperatur temperatur = weitereAngaben.temperatur();
        json.writeObjectFieldStart("temperature");
        JsonSerializerHelpers.writeNullableNumberField(json, "air", temperatur.lufttemeratur(), Units.CELSIUS);
        JsonSerializerHelpers.writeNullableNumberField(json, "water", temperatur.wassertemperatur(), Units.CELSIUS);
        json.writeEndObject();

        json.writeStringField("specifics", weitereAngaben.besondereUferOderSohleigenschaften());

        // Closes details, so the next two fields belong to the root object again.
        json.writeEndObject();

        json.writeStringField("measurementDirectionFromRiverside", erfassungsprotokoll.messrichtungVonUfer() != null ? erfassungsprotokoll.messrichtungVonUfer().key() : null);
        json.writeStringField("waterDepth", erfassungsprotokoll.wassertiefe() != null ? erfassungsprotokoll.wassertiefe().key() : null);

        // Closes the root object opened at the start of write.
        json.writeEndObject();
    }
}
