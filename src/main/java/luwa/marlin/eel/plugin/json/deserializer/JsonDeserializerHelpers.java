/*
 * Static helpers that read single Jackson nodes into optional numbers, strings, unit quantities
 * and MEZ date-times. Almost all of them handle a missing field (Java null) and an explicit JSON
 * null the same way, returning empty or a fallback. Only dateTimeFromTimestamp has no such guard.
 */
package luwa.marlin.eel.plugin.json.deserializer;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.OptionalInt;

import javax.measure.Quantity;
import javax.measure.Unit;

import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;

import tech.units.indriya.quantity.Quantities;

public final class JsonDeserializerHelpers {
    private JsonDeserializerHelpers() { }

    public static Optional<Double> nullableDoubleValue(JsonNode node) {
        return null != node && !node.isNull() ? Optional.of(node.asDouble()) : Optional.empty();
    }

    public static OptionalInt nullableIntegerValue(JsonNode node) {
        return null == node || node.isNull() ? OptionalInt.empty() : OptionalInt.of(node.asInt());
    }

    public static Optional<Long> nullableLong(JsonNode node) {
        return null != node && !node.isNull() ? Optional.of(node.asLong()) : Optional.empty();
    }

    public static Optional<String> nullableString(JsonNode node) {
        return null != node && !node.isNull() ? Optional.of(node.asText()) : Optional.empty();
    }

    /**
     * The number is read with asDouble and then given the unit passed in. For example, 2.5 with a
     * metre unit becomes 2.5 m.
     */
    public static <Q extends Quantity<Q>> Optional<Quantity<Q>> nullableAmount(JsonNode node, Unit<Q> unit) {
        return null != node && !node.isNull() ? Optional.of(Quantities.getQuantity(node.asDouble(), unit)) : Optional.empty();
    }

    /**
     * Returns the fallback quantity unchanged when the node is missing or null, so it never
     * returns empty.
     */
    public static <Q extends Quantity<Q>> Quantity<Q> amountOrFallback(JsonNode node, Unit<Q> unit, Quantity<Q> fallback) {
        return null != node && !node.isNull() ? Quantities.getQuantity(node.asDouble(), unit) : fallback;
    }

    public static Optional<ZonedDateTime> nullableDateTimeFromTimestamp(JsonNode node) {
        return null != node && !node.isNull() ? Optional.of(dateTimeFromTimestamp(node)) : Optional.empty();
    }

    public static String nullSafeString(JsonNode node) {
        return null != node && !node.isNull() ? node.asText() : "";
    }

    /**
     * No null check: callers must pass a present node, or the call throws NullPointerException;
     * the value is read as epoch milliseconds in the MEZ zone.
     */
    public static ZonedDateTime dateTimeFromTimestamp(JsonNode node) {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(node.asLong()), TimeZone.timeZoneMEZ);
    }

}
