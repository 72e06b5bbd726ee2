/*
 * Reads the JSON of a request to save a local database into LokaleDatenbankSpeichernDaten.
 * deserialize takes the nested "stationNamespace" object and passes it to
 * deserialisiereLokaleDatenbank, which reads the id, name, user id and operator ids. An absent id
 * stays an empty Optional, and a missing or null operator array becomes an empty list.
 */
package luwa.marlin.eel.plugin.json.deserializer.messstelle;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import luwa.marlin.eel.domain.bearbeitung.messstelle.LokaleDatenbankSpeichernDaten;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers;

public class LokaleDatenbankSpeichernDatenDeserializer implements JsonDeserializer<LokaleDatenbankSpeichernDaten> {

  @Override
  public LokaleDatenbankSpeichernDaten deserialize(final ObjectNode node) {
    // The cast assumes that "stationNamespace" holds a JSON object.
    return deserialisiereLokaleDatenbank((ObjectNode) node.get("stationNamespace"));
  }

  private static LokaleDatenbankSpeichernDaten deserialisiereLokaleDatenbank(final ObjectNode node) {
    final Optional<Long> id = JsonDeserializerHelpers.nullableLong(node.get("id"));
    final String name = JsonDeserializerHelpers.nullSafeString(node.get("name"));
    // "userId" is read directly rather than through a null-safe helper, so it must be present;
    // longValue gives 0 for a non-numeric node.
    final long benutzerID = node.get("userId").longValue();
    final List<Long> betreiberIDs = betreiberIDs((ArrayNode) node.get("operators"));
    return new LokaleDatenbankSpeichernDaten(id, name, benutzerID, betreiberIDs);
  }

  private static List<Long> betreiberIDs(final ArrayNode arrayNode) {
    // A missing field (a null reference) and an explicit JSON null both give an empty,
    // unmodifiable list.
    if (null == arrayNode || arrayNode.isNull()) {
      return Collections.emptyList();
    }
    final List<Long> result = new ArrayList<>();
    // asLong also parses textual numbers, so ["7", 8] gives [7, 8]; a non-numeric element reads as
    // 0.
    arrayNode.forEach(node -> result.add(node.asLong()));
    return result;
  }
}
