package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Niederschlag während der Messung.
 */
public enum Niederschlag {
  nein("nein", 1),
  jaRegen("jaRegen", 2),
  jaSchneefall("jaSchneefall", 3);

  private final String key;

  private final int databaseId;

  Niederschlag(String key, int databaseId) {
    this.key = key;
    this.databaseId = databaseId;
  }

  public String key() {
    return key;
  }

  public int databaseId() {
    return databaseId;
  }

  public static Niederschlag fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.key.equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannter Niederschlag: " + key));
  }
}
