/*
 * Writes a JSON object whose fields come from a callback. A field name can go in front of it, so
 * the object can be nested inside another object.
 */
package luwa.marlin.eel.plugin.json.serializer;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonObject {

  public static void containing(
      final JsonGenerator json,
      final String name,
      final WriteJsonInstructions writeInnerFields
  ) throws IOException {
    // A null name writes a bare object, for use inside an array or at top level. The two-argument
    // overload passes null.
    if (name != null) {
      json.writeFieldName(name);
    }
    json.writeStartObject();
    writeInnerFields.write();
    json.writeEndObject();
  }

  public static void containing(
      final JsonGenerator json,
      final WriteJsonInstructions writeInnerFields
  ) throws IOException {
    containing(json, null, writeInnerFields);
  }
}
