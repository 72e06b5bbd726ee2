/*
 * Builds a Messquerschnitt from its JSON: an optional id, the name, an optional "place", and the
 * nested "trockenprofilGueltigkeiten" array.
 */
package luwa.marlin.eel.plugin.json.deserializer.messstelle;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;

public class MessquerschnittDeserializer implements JsonDeserializer<Messquerschnitt> {

  @Override
  public Messquerschnitt deserialize(final ObjectNode messquerschnittNode) {
    // The id is read once because it is used twice: on the cross-section itself and, through the
    // nested deserializer, on each of its validity entries.
    final Optional<Long> messquerschnittId = JsonDeserializerHelpers.nullableLong(messquerschnittNode.get("id"));
    return new Messquerschnitt(
        messquerschnittId,
        JsonDeserializerHelpers.nullSafeString(messquerschnittNode.get("name")),
        JsonDeserializerHelpers.nullableLong(messquerschnittNode.get("place")),
        new TrockenprofilGufcltigkeitenDeserializer(messquerschnittId).deserializeArray(
            (ArrayNode) messquerschnittNode.get("trockenprofilGueltigkeiten")),
        true);
  }
}
