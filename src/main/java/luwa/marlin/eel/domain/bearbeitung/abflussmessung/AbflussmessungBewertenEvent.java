/*
 * Handles an assessment request for one discharge measurement. The JSON is read as a Jackson tree
 * rather than through a dedicated deserializer, and the measurement id, check status and quality
 * are taken from its "measurement" object. Check status and quality are matched by numeric id
 * against the key lists from the repositories. The resulting assessment is stored through the save
 * repository and then written back to the caller.
 */
package luwa.marlin.eel.domain.bearbeitung.abflussmessung;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.BewertungSerializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungBewertenDaten;

public class AbflussmessungBewertenEvent implements Event {
  @Override
  public void apply(OutputStream out, final Repositories repositories,
                    final String eventJson) throws Exception {
    final var root = new ObjectMapper().readValue(new ByteArrayInputStream(eventJson.getBytes()), ObjectNode.class);
    // A request without a "measurement" member leaves this null, so the next field access throws.
    final var abflussmessung = root.get("measurement");
    // The id is unwrapped with get() and no fallback, so a request must carry an id.
    final long abflussmessungsId = JsonDeserializerHelpers
      .nullableLong(abflussmessung.get("id"))
      .get();
    final var schlüssellistenRepository = repositories.schlüssellistenRepository();
    // A null "checkStatus" or "quality" reads as 0 here, so it only fails below if no key list
    // entry has id 0; a missing member makes get() return null and throws.
    final var prüfstatus = schlüssellistenRepository
      .prüfstatus()
      .stream()
      .filter(it -> it.id() == abflussmessung.get("checkStatus").intValue())
      .findFirst();
    final var qualität = schlüssellistenRepository
      .qualität()
      .stream()
      .filter(it -> it.id() == abflussmessung.get("quality").intValue())
      .findFirst();
    // Either lookup failing stops the request before anything is stored.
    if (prüfstatus.isEmpty() || qualität.isEmpty()) {
      throw new IllegalArgumentException("JSON-Eigenschaften 'checkStatus' und/oder 'quality' nicht vorhanden");
    }
    // A JSON null comment becomes an empty string; a missing "comment" member makes get() return
    // null and throws.
    final String bemerkung = abflussmessung.get("comment").asText("");
    final var bewertung = new AbflussmessungBewertenDaten(abflussmessungsId, prüfstatus.get(), qualität.get(), bemerkung);
    final var abflussmessungSpeichernRepository = repositories.abflussmessungSpeichernRepository();
    abflussmessungSpeichernRepository.bewerteAbflussmessung(bewertung);
    // The response is built from the request data just stored, not from a fresh read of the
    // database.
    new BewertungSerializer().write(out, bewertung);
  }
}
