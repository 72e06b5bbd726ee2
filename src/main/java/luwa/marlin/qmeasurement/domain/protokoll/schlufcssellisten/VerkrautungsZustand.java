package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Zustand der Verkrautung an der Messstelle.
 */
public enum VerkrautungsZustand {
  krautfrei("krautfrei", 1),
  leichtVerkrautet("leichtVerkrautet", 2),
  starkVerkrautet("starkVerkrautet", 3);

  private final String key;

  private final int databaseId;

  VerkrautungsZustand(String key, int databaseId) {
    this.key = key;
    this.databaseId = databaseId;
  }

  public String key() {
    return key;
  }

  public int databaseId() {
    return databaseId;
  }

  public static VerkrautungsZustand fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.key.equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannter Verkrautungszustand: " + key));
  }
}
