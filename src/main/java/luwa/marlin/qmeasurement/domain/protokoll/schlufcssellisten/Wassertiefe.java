package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Womit die Wassertiefe bestimmt wurde (Spalte am_protokoll.wassertiefe_tiefenzaehlwerk).
 */
public enum Wassertiefe {
  wassertiefe("wassertiefe", 1);

  private final String key;

  private final int databaseId;

  Wassertiefe(String key, int databaseId) {
    this.key = key;
    this.databaseId = databaseId;
  }

  public String key() {
    return key;
  }

  public int databaseId() {
    return databaseId;
  }

  public static Wassertiefe fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.key.equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannte Wassertiefe: " + key));
  }
}
