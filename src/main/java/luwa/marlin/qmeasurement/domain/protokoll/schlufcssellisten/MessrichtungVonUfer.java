package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Richtung, in der die Lotrechten über den Querschnitt gemessen werden.
 */
public enum MessrichtungVonUfer {
  vomLinkenZumRechtenUfer("vomLinkenZumRechtenUfer", 1),
  vomRechtenZumLinkenUfer("vomRechtenZumLinkenUfer", 2);

  private final String key;

  private final int databaseId;

  MessrichtungVonUfer(String key, int databaseId) {
    this.key = key;
    this.databaseId = databaseId;
  }

  public String key() {
    return key;
  }

  public int databaseId() {
    return databaseId;
  }

  public static MessrichtungVonUfer fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.key.equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannte Messrichtung von Ufer: " + key));
  }

  /**
   * XML-Attribut ORIENTATION: "RIGHT" heißt vom rechten Ufer aus, jeder andere Wert vom linken.
   */
  public static MessrichtungVonUfer fromXML(String orientation) {
    return "RIGHT".equals(orientation) ? vomRechtenZumLinkenUfer : vomLinkenZumRechtenUfer;
  }
}
