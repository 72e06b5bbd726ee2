package luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Richtung, in der die Höhen der Punktmessungen einer Lotrechten angegeben sind: über der Sohle
 * gemessen oder als Tiefe unter dem Wasserspiegel.
 */
public enum Messrichtung {
  /**
   * The key is spelled with ue. It differs from the constant name and must be matched exactly.
   */
  überSohle("ueberSohle", 0),
  unterWasserspiegel("unterWasserspiegel", 1);

  private final String key;

  private final int dbValue;

  Messrichtung(String key, int dbValue) {
    this.key = key;
    this.dbValue = dbValue;
  }

  public String key() {
    return key;
  }

  public int dbValue() {
    return dbValue;
  }

  /**
   * Unknown keys and null throw NoSuchElementException.
   */
  public static Messrichtung fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.key.equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannte Messrichtung: " + key));
  }

  public static Messrichtung fromDb(int dbValue) {
    return Arrays.stream(values()).filter(it -> it.dbValue == dbValue).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannte Messrichtung: " + dbValue));
  }
}
