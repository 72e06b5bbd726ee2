/*
 * Writes a JSON array whose contents come from a callback. A field name can go in front of it, so
 * the array can sit inside an object.
 */
package luwa.marlin.eel.plugin.json.serializer;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class JsonArray {

  public static void containing(
      final JsonGenerator json,
      final String name,
      final WriteJsonInstructions writeInnerFields
  ) throws IOException {
    // A null name writes a bare array, for use inside another array or at top level. The
    // two-argument overload passes null.
    if (name != null) {
      json.writeFieldName(name);
    }
    json.writeStartArray();
    writeInnerFields.write();
    json.writeEndArray();
  }

  public static void containing(
      final JsonGenerator json,
      final WriteJsonInstructions writeInnerFields
  ) throws IOException {
    containing(json, null, writeInnerFields);
  }
}
