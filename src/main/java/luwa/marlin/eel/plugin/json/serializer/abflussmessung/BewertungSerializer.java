/*
 * Writes the review outcome of a discharge measurement as a small JSON object holding only its
 * check status and quality. Both use the same named-enum helper and the same keys as the
 * measurement serializers.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungBewertenDaten;

public class BewertungSerializer implements JsonSerializer<AbflussmessungBewertenDaten> {

  @Override
  public void write(JsonGenerator json, AbflussmessungBewertenDaten bewertung) throws IOException {
    json.writeStartObject();
    JsonSerializerHelpers.writeNamedEnumField(json, "checkStatus", bewertung.prüfstatus());
    JsonSerializerHelpers.writeNamedEnumField(json, "quality", bewertung.qualität());
    json.writeEndObject();
  }
}
