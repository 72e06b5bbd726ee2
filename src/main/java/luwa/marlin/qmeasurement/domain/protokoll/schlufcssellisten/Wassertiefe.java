/*
 * Enum with a single constant whose database id is one; ErfassungsprotokollBuilder sets it on
 * every protocol it builds. fromKey accepts only "wassertiefe" and throws NoSuchElementException
 * for anything else.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Womit die Wassertiefe bestimmt wurde (Spalte am_protokoll.wassertiefe_tiefenzaehlwerk).
 */
public enum Wassertiefe {
  wassertiefe(1);

  private final int databaseId;

  Wassertiefe(int databaseId) {
    this.databaseId = databaseId;
  }

  public String key() {
    return name();
  }

  public int databaseId() {
    return databaseId;
  }

  public static Wassertiefe fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.name().equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannte Wassertiefe: " + key));
  }
}
