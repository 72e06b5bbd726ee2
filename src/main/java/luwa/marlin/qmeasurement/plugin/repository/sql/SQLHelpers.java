package luwa.marlin.qmeasurement.plugin.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import javax.measure.Quantity;
import javax.measure.Unit;

import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;

import tech.units.indriya.quantity.Quantities;

/**
 * JDBC helpers shared by the SQL repositories. Timestamps hold MEZ wall-clock times, whatever the
 * zone of the JVM: they are written as local MEZ time and read back as such.
 */
public final class SQLHelpers {

  /**
   * Holds only static helpers and is never instantiated.
   */
  private SQLHelpers() {
  }

  /** Calendar for setTimestamp/getTimestamp; the JVM default zone, like the calls without one. */
  public static Calendar calendar() {
    // Returns a new instance on every call. Calendar is mutable, so one instance is never shared
    // between callers.
    return Calendar.getInstance();
  }

  public static Timestamp timestamp(ZonedDateTime dateTime) {
    if (dateTime == null) {
      return null;
    }
    // The instant is kept and shown as MEZ wall-clock time with the zone dropped, so the same
    // instant given in any zone is stored as the same Timestamp. toLocalDateTime on reading undoes
    // the JVM-zone interpretation of Timestamp.valueOf.
    return Timestamp.valueOf(dateTime.withZoneSameInstant(TimeZone.timeZoneMEZ).toLocalDateTime());
  }

  public static Timestamp timestamp(Optional<ZonedDateTime> dateTime) {
    // An empty Optional gives null, like a null date. A null Optional itself throws
    // NullPointerException.
    return dateTime.map(SQLHelpers::timestamp).orElse(null);
  }

  /** SQL NULL gives null. */
  public static ZonedDateTime getDateTime(ResultSet rs, String column) throws SQLException {
    return getNullableDateTime(rs, column).orElse(null);
  }

  public static Optional<ZonedDateTime> getNullableDateTime(ResultSet rs, String column) throws SQLException {
    Timestamp timestamp = rs.getTimestamp(column);
    // The stored wall-clock time is read as MEZ. atZone takes the earlier offset for a time that
    // occurs twice and moves a time that falls into a gap forward.
    return Optional.ofNullable(timestamp).map(it -> it.toLocalDateTime().atZone(TimeZone.timeZoneMEZ));
  }

  public static void setNullableDate(PreparedStatement st, int index, Optional<ZonedDateTime> value) throws SQLException {
    if (value.isPresent()) {
      st.setTimestamp(index, timestamp(value.get()));
    } else {
      st.setNull(index, Types.TIMESTAMP);
    }
  }

  /** SQL NULL gives "". */
  public static String getNullSafeString(ResultSet rs, String column) throws SQLException {
    String value = rs.getString(column);
    return value == null ? "" : value;
  }

  public static OptionalInt getNullableInt(ResultSet rs, String column) throws SQLException {
    // getInt returns 0 for SQL NULL. wasNull must therefore follow this read directly, before any
    // other column of the row is read.
    int value = rs.getInt(column);
    return rs.wasNull() ? OptionalInt.empty() : OptionalInt.of(value);
  }

  public static Optional<Double> getNullableDouble(ResultSet rs, String column) throws SQLException {
    double value = rs.getDouble(column);
    return rs.wasNull() ? Optional.empty() : Optional.of(value);
  }

  public static Optional<Long> getOptionalLong(ResultSet rs, String column) throws SQLException {
    long value = rs.getLong(column);
    return rs.wasNull() ? Optional.empty() : Optional.of(value);
  }

  /** The column's number in the given unit; SQL NULL gives empty. */
  public static <Q extends Quantity<Q>> Optional<Quantity<Q>> getNullableAmount(ResultSet rs, String column, Unit<Q> unit) throws SQLException {
    // The number is taken as already being in the given unit. No conversion happens on reading.
    return getNullableDouble(rs, column).map(value -> Quantities.getQuantity(value, unit));
  }

  public static void setNullableInt(PreparedStatement st, int index, OptionalInt value) throws SQLException {
    if (value.isPresent()) {
      st.setInt(index, value.getAsInt());
    } else {
      st.setNull(index, Types.INTEGER);
    }
  }

  public static void setNullableLong(PreparedStatement st, int index, Optional<Long> value) throws SQLException {
    if (value.isPresent()) {
      st.setLong(index, value.get());
    } else {
      st.setNull(index, Types.BIGINT);
    }
  }

  public static void setNullableDouble(PreparedStatement st, int index, Optional<Double> value) throws SQLException {
    if (value.isPresent()) {
      st.setDouble(index, value.get());
    } else {
      st.setNull(index, Types.DOUBLE);
    }
  }

  /** Writes the amount as a number in the given unit, or SQL NULL. */
  public static <Q extends Quantity<Q>> void setNullableAmount(PreparedStatement st, int index,
      Optional<? extends Quantity<Q>> amount, Unit<Q> unit) throws SQLException {
    // The amount is converted before its number is taken. For example, 50 cm written with METRE is
    // stored as 0.5.
    setNullableDouble(st, index, amount.map(it -> it.to(unit).getValue().doubleValue()));
  }

  public static void executeStatement(Connection connection, String sql) throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      statement.execute();
    }
  }

  /** Reads one row of a result set. */
  @FunctionalInterface
  public interface RowReader<T> {
    T read(ResultSet rs) throws SQLException;
  }

  /** Runs the query with the given parameters and reads every row; SQL errors come unchecked. */
  public static <T> List<T> queryList(Connection connection, String sql, RowReader<T> reader, Object... parameters) {
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      // Parameters are bound in order, starting at index 1. If their count differs from the number
      // of placeholders, an SQLException follows and surfaces as the RuntimeException below.
      for (int i = 0; i < parameters.length; i++) {
        statement.setObject(i + 1, parameters[i]);
      }
      // No rows give an empty list, never null.
      List<T> result = new ArrayList<>();
      try (ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          result.add(reader.read(rs));
        }
      }
      return result;
    } catch (SQLException e) {
      // Only the SQL text goes into the message, not the parameter values.
      throw new RuntimeException("Konnte SQL-Abfrage nicht ausführen: " + sql, e);
    }
  }

  /** Like queryList, but only the first row. */
  public static <T> Optional<T> queryFirst(Connection connection, String sql, RowReader<T> reader, Object... parameters) {
    // Every row is read and then the first is kept. An id key or an order by in the SQL decides
    // which row that is.
    return queryList(connection, sql, reader, parameters).stream().findFirst();
  }

  /** "?, ?, ?" for 3; callers guard against 0. */
  public static String listPlaceholders(int count) {
    // A negative count makes Collections.nCopies throw IllegalArgumentException.
    return String.join(", ", Collections.nCopies(count, "?"));
  }
}
