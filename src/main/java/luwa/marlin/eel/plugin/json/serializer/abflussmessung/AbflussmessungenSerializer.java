/*
 * Writes each discharge measurement as a compact JSON summary for listings: station identity,
 * timestamps, a few key result values, review enums and, when one exists, details from its capture
 * protocol. The constructor indexes the protocols by the measurement id they refer to, and write
 * looks each measurement up in that index by its own id. A second map keyed the same way supplies
 * the deviation from the rating curve. A station provider resolves names for stations outside the
 * main database. Unlike AbflussmessungSerializer, missing results produce zeros instead of omitted
 * keys.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Dimensionless;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.DeltaQ;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.units.Units;

/** Serialisiert Abflussmessungen in einer kompakten Form. */
public class AbflussmessungenSerializer implements JsonSerializer<Abflussmessung> {

  /**
   * Die Abflussmessungs-ID als Schlüssel, um aus ihr auf das Erfassungsprotokoll schließen zu können, falls es eins gibt.
   */
  private final Map<Long, Erfassungsprotokoll> erfassungsprotokollFürAbflussmessungsId;

  /**
   * Die Abflussmessungs-ID als Schlüssel, um aus ihr auf Abweichungen zur Kurve schließen zu können.
   */
  private final Map<Long, DeltaQ> abweichungenZuKurve;

  /**
   * Consulted only for stations that are not in the main database, to look up a display name.
   */
  private final Function<MessstellenVerweis, Optional<Messstelle>> messstellenProvider;

  public AbflussmessungenSerializer(Collection<Erfassungsprotokoll> erfassungsprotokolle,
      Function<MessstellenVerweis, Optional<Messstelle>> messstellenProvider, Map<Long, DeltaQ> abweichungenZuKurve) {
    // Every protocol must carry a measurement id, because get() throws on an empty one. The ids
    // must also be unique, because toMap throws IllegalStateException on a duplicate key.
    this.erfassungsprotokollFürAbflussmessungsId =
        erfassungsprotokolle.stream()
            .collect(Collectors.toMap(p -> p.abflussmessungsId().get(), Function.identity()));
    this.messstellenProvider = messstellenProvider;
    this.abweichungenZuKurve = abweichungenZuKurve;
  }

  @Override
  public void write(JsonGenerator json, Abflussmessung abflussmessung) throws IOException {
    json.writeStartObject();
    JsonSerializerHelpers.writeNullableNumberField(json, "id", abflussmessung.id());
    json.writeFieldName("station");
    json.writeStartObject();
    // The station is written inline as number, local database id and name instead of going through
    // the station reference serializer.
    json.writeNumberField("id", abflussmessung.messstellenVerweis().messstellenNummer());
    json.writeNumberField("namespaceId", abflussmessung.messstellenVerweis().lokaleDatenbankId());
    // Messstellen der Hauptdatenbank werden über ihre Nummer benannt, andere über den Namen aus dem Provider
    json.writeStringField(
        "name",
        abflussmessung.messstellenVerweis().inHauptDatenbank()
            ? String.valueOf(abflussmessung.messstellenVerweis().messstellenNummer())
            : messstellenProvider.apply(abflussmessung.messstellenVerweis()).map(Messstelle::name).orElse(""));
    json.writeEndObject();
    JsonSerializerHelpers.writeDateTimeField(json, "at", abflussmessung.messzeitpunkt());
    JsonSerializerHelpers.writeDateTimeField(json, "dateLastChange", abflussmessung.datumLetzteÄnderung());
    json.writeStringField("comment", abflussmessung.bemerkung());
    if (abflussmessung.ergebnisse().isPresent()) {
      AbflussmessungErgebnisse ab = abflussmessung.ergebnisse().get();
      // Only a few headline values are written here, in the same units as the full results object:
      // cubic metres per second, centimetres, square metres, metres per second and metres.
      json.writeNumberField("Q", ab.abfluss().to(Units.CUBIC_METRE_PER_SECOND).getValue().doubleValue());
      json.writeNumberField(
          "W_m", ab.mittlererWasserstand().to(MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE)).getValue()
              .doubleValue());
      json.writeNumberField("A", ab.durchflussquerschnitt().to(
          tech.units.indriya.unit.Units.SQUARE_METRE).getValue().doubleValue());
      json.writeNumberField(
          "v_m", ab.mittlereFließgeschwindigkeit().to(tech.units.indriya.unit.Units.METRE_PER_SECOND).getValue()
              .doubleValue());
      json.writeNumberField(
          "b", ab.wasserspiegelbreite().to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue());
      if (ab.anteilFlächeErfasst().isPresent()) {
        json.writeNumberField("anteilFlaecheErfasst", ab.anteilFlächeErfasst().get());
      }
      if (ab.anteilÜberSohleNichtErfasst().isPresent()) {
        json.writeNumberField("anteilUeberSohleNichtErfasst", ab.anteilÜberSohleNichtErfasst().get());
      }
      // A measurement with results must have an id, because get() throws otherwise; the deviation
      // map is then queried with that id.
      Long id = abflussmessung.id().get();
      Optional<Quantity<Dimensionless>> deltaQ =
          abweichungenZuKurve.containsKey(id) ? Optional.of(abweichungenZuKurve.get(id).abweichungZuKurve())
              : Optional.empty();
      // The deviation from the curve is written as a percentage, or passed to the nullable helper
      // as empty when the map has no entry for this id.
      JsonSerializerHelpers.writeNullableNumberField(json, "deltaQ", deltaQ, tech.units.indriya.unit.Units.PERCENT);
    } else {
      // Without results, every headline key still appears with 0, so an uncalculated measurement
      // reads like a zero discharge; the coverage fractions are left out.
      json.writeNumberField("Q", 0);
      json.writeNumberField("W_m", 0);
      json.writeNumberField("A", 0);
      json.writeNumberField("v_m", 0);
      json.writeNumberField("b", 0);
      json.writeNumberField("deltaQ", 0);
    }
    JsonSerializerHelpers.writeNamedEnumField(json, "checkStatus", abflussmessung.prüfstatus());
    JsonSerializerHelpers.writeNamedEnumField(json, "quality", abflussmessung.qualität());
    JsonSerializerHelpers.writeNamedEnumField(json, "measurementType", abflussmessung.messart().toNamedEnumValue());
    // Measurements without an id, or without a matching protocol, skip all the protocol fields
    // below.
    Optional<Erfassungsprotokoll> erfassungsProtokollOptional = erfassungsprotokoll(abflussmessung);
    if (erfassungsProtokollOptional.isPresent()) {
      Erfassungsprotokoll erfassungsprotokoll = erfassungsProtokollOptional.get();
      // Start and end of the measurement are written as epoch milliseconds rather than through the
      // date-time helper.
      json.writeNumberField(
          "measurementStart", erfassungsprotokoll.kopfinformationen().zeitpunktMessbeginn().toInstant().toEpochMilli());
      json.writeNumberField(
          "measurementEnd", erfassungsprotokoll.kopfinformationen().zeitpunktMessende().toInstant().toEpochMilli());
      json.writeStringField(
          "specifics", erfassungsprotokoll.weitereAngaben().besondereUferOderSohleigenschaften());
      // Falls back to an empty string when the protocol names no measuring cross-section.
      json.writeStringField(
          "placeOfMeasurement",
          erfassungsprotokoll
              .messstelle()
              .messquerschnitt()
              .map(Messquerschnitt::name)
              .orElse(""));
      json.writeStringField(
          "placeOfMeasurementDescription", erfassungsprotokoll.messstelle().beschreibungAndereStelle());
    }
    json.writeEndObject();
  }

  private Optional<Erfassungsprotokoll> erfassungsprotokoll(Abflussmessung abflussmessung) {
    // An empty id short-circuits to an empty result through flatMap, without touching the map.
    return abflussmessung.id().flatMap(this::erfassungsprotokoll);
  }

  private Optional<Erfassungsprotokoll> erfassungsprotokoll(long abflussmessungsId) {
    // A missing key yields null from the map, which ofNullable turns into an empty Optional.
    return Optional.ofNullable(erfassungsprotokollFürAbflussmessungsId.get(abflussmessungsId));
  }
}
