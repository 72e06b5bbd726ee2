/*
 * Reads the JSON for saving a non-gauge station, found under "localStation", into
 * NichtPegelMessstelleSpeichernDaten. Text fields go through nullSafeString, and the basin size is
 * read in square kilometres with zero as the fallback value. A reference to an existing station is
 * built only when the object carries an id. "namespaceId" is therefore read twice: once for the
 * data and once inside the reference.
 */
package luwa.marlin.eel.plugin.json.deserializer.messstelle;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Area;

import luwa.marlin.eel.domain.bearbeitung.messstelle.NichtPegelMessstelleSpeichernDaten;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.units.Units;

import tech.units.indriya.quantity.Quantities;

public class NichtPegelMessstelleSpeichernDatenDeserializer implements
    JsonDeserializer<NichtPegelMessstelleSpeichernDaten> {

  @Override
  public NichtPegelMessstelleSpeichernDaten deserialize(final ObjectNode node) {
    // The cast assumes that "localStation" holds a JSON object.
    return deserialisiereNichtPegelMessstelle(
        (ObjectNode) node.get("localStation"));
  }

  private static NichtPegelMessstelleSpeichernDaten deserialisiereNichtPegelMessstelle(
      final ObjectNode node) {
    // The reference is read from the same node as the other fields. An object without "id" gives
    // an empty reference.
    final Optional<MessstellenVerweis> messstellenVerweis = messstellenVerweis(node);
    // "namespaceId" must be present; a JSON null or a non-numeric value reads as 0 through asLong.
    final long namespaceId = node.get("namespaceId").asLong();
    final String name = JsonDeserializerHelpers.nullSafeString(node.get("name"));
    final String location = JsonDeserializerHelpers.nullSafeString(node.get("location"));
    final String bodyOfWater = JsonDeserializerHelpers.nullSafeString(node.get("bodyOfWater"));
    final String operator = JsonDeserializerHelpers.nullSafeString(node.get("operator"));
    // The value is read in square kilometres, and 0 km² is the fallback value passed for
    // drainageBasinSize.
    final Quantity<Area> drainageBasinSize = JsonDeserializerHelpers.amountOrFallback(
        node.get("drainageBasinSize"),
        Units.SQUARE_KILOMETRE,
        Quantities.getQuantity(0, Units.SQUARE_KILOMETRE));
    return new NichtPegelMessstelleSpeichernDaten(
        messstellenVerweis,
        namespaceId,
        name,
        location,
        bodyOfWater,
        operator,
        drainageBasinSize);
  }

  private static Optional<MessstellenVerweis> messstellenVerweis(final ObjectNode station) {
    // This guard covers both a null reference and a JSON null node.
    if (null == station || station.isNull()) {
      return Optional.empty();
    }
    final Optional<Long> stationId = JsonDeserializerHelpers.nullableLong(station.get("id"));
    // Without an id there is nothing to refer to, so the reference stays empty even when
    // namespaceId is set.
    if (stationId.isEmpty()) {
      return Optional.empty();
    }
    final long namespaceId = station.get("namespaceId").asLong();
    // Example: namespaceId 3 and id 42 give a reference to station number 42 in local database 3.
    return Optional.of(
        MessstellenVerweis.inLokalerDatenbank(namespaceId)
            .fürMessstellenNummer(stationId.get())
    );
  }
}
