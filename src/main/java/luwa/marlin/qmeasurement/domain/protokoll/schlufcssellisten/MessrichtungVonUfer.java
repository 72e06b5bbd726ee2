package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Richtung, in der die Lotrechten über den Querschnitt gemessen werden.
 */
public enum MessrichtungVonUfer {
  /**
   * The ids are 1 and 2, not the ordinals 0 and 1.
   */
  vomLinkenZumRechtenUfer(1),
  vomRechtenZumLinkenUfer(2);

  private final int databaseId;

  MessrichtungVonUfer(int databaseId) {
    this.databaseId = databaseId;
  }

  public String key() {
    return name();
  }

  public int databaseId() {
    return databaseId;
  }

  public static MessrichtungVonUfer fromKey(String key) {
    return Arrays.stream(values()).filter(it -> it.name().equals(key)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannte Messrichtung von Ufer: " + key));
  }

  /**
   * XML-Attribut ORIENTATION: "RIGHT" heißt vom rechten Ufer aus, jeder andere Wert vom linken.
   */
  public static MessrichtungVonUfer fromXML(String orientation) {
    // Null, empty and lower-case "right" all give vomLinkenZumRechtenUfer. Calling equals on the
    // literal means null cannot throw.
    return "RIGHT".equals(orientation) ? vomRechtenZumLinkenUfer : vomLinkenZumRechtenUfer;
  }
}
