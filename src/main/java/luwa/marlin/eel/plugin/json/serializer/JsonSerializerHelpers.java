/*
 * Static helpers that each write one field to a JsonGenerator. An empty Optional, or a null date,
 * becomes an explicit JSON null, so the field is never left out. Quantities are converted to a
 * unit the caller gives and written as doubles. Dates are written as epoch milliseconds, and named
 * enum values as {id, name} objects.
 */
package luwa.marlin.eel.plugin.json.serializer;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import javax.measure.Quantity;
import javax.measure.Unit;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

public final class JsonSerializerHelpers {

  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private JsonSerializerHelpers() { }

  public static void writeNullableNumberField(
      final JsonGenerator json,
      final String fieldName,
      final OptionalDouble value
  ) throws IOException {
    if (value.isEmpty()) {
      json.writeNullField(fieldName);
      return;
    }
    json.writeNumberField(fieldName, value.getAsDouble());
  }

  public static <Q extends Quantity<Q>> void writeNullableNumberField(
      final JsonGenerator json,
      final String fieldName,
      final Optional<Quantity<Q>> value,
      final Unit<Q> unit
  ) throws IOException {
    if (value.isEmpty()) {
      json.writeNullField(fieldName);
      return;
    }
    // Example: 1.5 km with unit METRE writes 1500.0. Converting first keeps the number independent
    // of the unit the value was created in.
    json.writeNumberField(fieldName, value.get().to(unit).getValue().doubleValue());
  }

  public static void writeNullableNumberField(
      final JsonGenerator json,
      final String fieldName,
      final OptionalInt value
  ) throws IOException {
    if (value.isEmpty()) {
      json.writeNullField(fieldName);
      return;
    }
    json.writeNumberField(fieldName, value.getAsInt());
  }

  public static void writeNullableNumberField(
      final JsonGenerator json,
      final String fieldName,
      final Optional<Long> value
  ) throws IOException {
    if (value.isEmpty()) {
      json.writeNullField(fieldName);
      return;
    }
    json.writeNumberField(fieldName, value.get());
  }

  /**
   * This needs its own name because Optional<Double> and Optional<Long> erase to the same
   * parameter type. That would clash with the Optional<Long> overload of writeNullableNumberField.
   */
  public static void writeNullableDoubleField(
      final JsonGenerator json,
      final String fieldName,
      final Optional<Double> value
  ) throws IOException {
    if (value.isEmpty()) {
      json.writeNullField(fieldName);
      return;
    }
    json.writeNumberField(fieldName, value.get());
  }

  public static void writeNullableNamedEnumField(
      final JsonGenerator json,
      final String fieldName,
      final Optional<? extends NamedEnumValue> value
  ) throws IOException {
    // An empty value still writes the object, as "f": {"id": null, "name": null}, so readers
    // always find both keys.
    json.writeObjectFieldStart(fieldName);
    if (value.isEmpty()) {
      json.writeNullField("id");
      json.writeNullField("name");
    } else {
      json.writeNumberField("id", value.get().id());
      json.writeStringField("name", value.get().nameOrEmpty());
    }
    json.writeEndObject();
  }

  public static void writeNamedEnumField(
      final JsonGenerator json,
      final String fieldName,
      final NamedEnumValue namedEnumValue
  ) throws IOException {
    // Optional.of throws NullPointerException on null, so namedEnumValue must not be null.
    writeNullableNamedEnumField(json, fieldName, Optional.of(namedEnumValue));
  }

  public static void writeDateTimeField(
      final JsonGenerator json,
      final String fieldName,
      final ZonedDateTime dateTime
  ) throws IOException {
    if (null == dateTime) {
      json.writeNullField(fieldName);
      return;
    }
    // Only the instant is kept and the zone is dropped. For example, 1970-01-01T00:00:01Z in any
    // zone writes 1000.
    json.writeNumberField(fieldName, dateTime.toInstant().toEpochMilli());
  }

  public static void writeDateTimeField(
      final JsonGenerator json,
      final String fieldName,
      final Optional<ZonedDateTime> dateTime
  ) throws IOException {
    if (dateTime.isEmpty()) {
      json.writeNullField(fieldName);
      return;
    }
    json.writeNumberField(fieldName, dateTime.get().toInstant().toEpochMilli());
  }
}
