/*
 * Precipitation choices with database ids one to three. fromKey maps a constant name back and
 * throws NoSuchElementException for an unknown or null key, unlike Messart.fromKey, which returns
 * an empty Optional.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Niederschlag während der Messung.
 */
public enum Niederschlag {
  nein(1),
  jaRegen(2),
  jaSchneefall(3);

  private final int databaseId;

  Niederschlag(int databaseId) {
    this.databaseId = databaseId;
  }

  public String key() {
    return name();
  }

  public int databaseId() {
    return databaseId;
  }

  public static Niederschlag fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.name().equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannter Niederschlag: " + key));
  }
}
