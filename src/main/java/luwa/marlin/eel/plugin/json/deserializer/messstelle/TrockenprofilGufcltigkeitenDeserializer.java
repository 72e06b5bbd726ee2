/*
 * Turns one JSON validity entry of a dry profile into a TrockenprofilGufcltigkeit. The owning
 * cross-section id comes from the constructor, not from the JSON. "gueltigVon" and "gueltigBis"
 * are read as timestamps through nullableDateTimeFromTimestamp, so either bound may be empty.
 */
package luwa.marlin.eel.plugin.json.deserializer.messstelle;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers;
import luwa.marlin.qmeasurement.domain.protokoll.TrockenprofilGufcltigkeit;

public class TrockenprofilGufcltigkeitenDeserializer implements JsonDeserializer<TrockenprofilGufcltigkeit> {

  /**
   * The same id is stamped onto every entry this instance reads. It may be empty when the
   * cross-section has no id.
   */
  private final Optional<Long> messquerschnittId;

  public TrockenprofilGufcltigkeitenDeserializer(final Optional<Long> messquerschnittId) {
    this.messquerschnittId = messquerschnittId;
  }

  @Override
  public TrockenprofilGufcltigkeit deserialize(final ObjectNode trockenprofilGueltigkeit) {
    return new TrockenprofilGufcltigkeit(
        JsonDeserializerHelpers.nullableLong(trockenprofilGueltigkeit.get("id")),
        JsonDeserializerHelpers.nullSafeString(trockenprofilGueltigkeit.get("trockenprofilName")),
        messquerschnittId,
        JsonDeserializerHelpers.nullableDateTimeFromTimestamp(trockenprofilGueltigkeit.get("gueltigVon")),
        JsonDeserializerHelpers.nullableDateTimeFromTimestamp(trockenprofilGueltigkeit.get("gueltigBis")));
  }
}
