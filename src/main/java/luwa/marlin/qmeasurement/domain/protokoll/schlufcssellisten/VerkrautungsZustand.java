/*
 * Weed-state choices with database ids one to three. key() gives the constant name and fromKey
 * reverses it exactly, throwing NoSuchElementException for any other string, null included.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Zustand der Verkrautung an der Messstelle.
 */
public enum VerkrautungsZustand {
  krautfrei(1),
  leichtVerkrautet(2),
  starkVerkrautet(3);

  private final int databaseId;

  VerkrautungsZustand(int databaseId) {
    this.databaseId = databaseId;
  }

  public String key() {
    return name();
  }

  public int databaseId() {
    return databaseId;
  }

  public static VerkrautungsZustand fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.name().equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannter Verkrautungszustand: " + key));
  }
}
