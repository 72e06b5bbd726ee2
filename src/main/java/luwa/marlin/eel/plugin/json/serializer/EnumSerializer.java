/*
 * Writes named lists of id/name values as a single pretty-printed JSON object. Each NamedEnum
 * becomes an array field named after it, holding one {"id", "name"} object per value. After the
 * given enums, a callback can add more fields to the same object before it is closed.
 * Try-with-resources closes the generator when writing ends.
 */
package luwa.marlin.eel.plugin.json.serializer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BiConsumer;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

public class EnumSerializer {

  public static void toJSON(
      final OutputStream out,
      final List<NamedEnum> enums,
      final BiConsumer<JsonGenerator, OutputStream> writeAdditionalEnums
  ) throws IOException {
    try (final JsonGenerator json = new JsonFactory().createGenerator(out)) {
      json.setPrettyPrinter(new DefaultPrettyPrinter());
      json.writeStartObject();
      writeEnums(json, enums);
      // The callback runs while the outer object is still open, so it must write field/value pairs
      // and not a top-level value. It receives both the generator and the raw stream.
      writeAdditionalEnums.accept(json, out);
      json.writeEndObject();
    }
  }

  private static void writeEnums(
      final JsonGenerator json,
      final Iterable<NamedEnum> enums
  ) throws IOException {
    for (final NamedEnum namedEnum : enums) {
      // Example: NamedEnum("units", [value with id 1, name "m"]) writes "units": [{"id": 1,
      // "name": "m"}].
      json.writeArrayFieldStart(namedEnum.name());
      for (final NamedEnumValue value : namedEnum.values()) {
        json.writeStartObject();
        json.writeNumberField("id", value.id());
        json.writeStringField("name", value.nameOrEmpty());
        json.writeEndObject();
      }
      json.writeEndArray();
    }
  }

  /**
   * Pairs a JSON field name with its values. The list reference is stored as given.
   */
  public static class NamedEnum {

    private final String name;
    private final List<? extends NamedEnumValue> values;

    public NamedEnum(
        final String name,
        final List<? extends NamedEnumValue> values
    ) {
      this.name = name;
      this.values = values;
    }

    public String name() {
      return name;
    }

    public List<? extends NamedEnumValue> values() {
      return values;
    }
  }
}
