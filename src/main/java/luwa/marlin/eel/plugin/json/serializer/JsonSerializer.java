/*
 * Contract for turning domain values into JSON: an implementer writes one item onto a generator.
 * The default methods wrap several items in an array and set up a pretty-printing generator over a
 * stream.
 */
package luwa.marlin.eel.plugin.json.serializer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;
import java.io.OutputStream;

public interface JsonSerializer<T> {

  default void write(final OutputStream out, final Iterable<? extends T> items)
      throws IOException {
    // Closing the generator flushes its output. With Jackson's default AUTO_CLOSE_TARGET setting,
    // this also closes out.
    try (final JsonGenerator json = new JsonFactory().createGenerator(out)) {
      json.setPrettyPrinter(new DefaultPrettyPrinter());
      write(json, items);
    }
  }

  default void write(final OutputStream out, final T item)
      throws IOException {
    try (final JsonGenerator json = new JsonFactory().createGenerator(out)) {
      json.setPrettyPrinter(new DefaultPrettyPrinter());
      write(json, item);
    }
  }

  /**
   * Each item goes through the single-item write; an empty iterable writes [].
   */
  default void write(final JsonGenerator json, final Iterable<? extends T> items)
      throws IOException {
    json.writeStartArray();
    for (final T item : items) {
      write(json, item);
    }
    json.writeEndArray();
  }

  void write(JsonGenerator json, T item) throws IOException;
}
