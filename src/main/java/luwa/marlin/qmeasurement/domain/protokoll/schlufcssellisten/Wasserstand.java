package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Verlauf des Wasserstands während der Messung (Tabelle sl_am_wasserstand). Die Konstanten
 * entsprechen den Zeilen der Tabelle mit derselben id.
 */
public class Wasserstand extends NamedEnumValue {

  /**
   * Shared constants. Their ids 1 to 4 and names must stay equal to the table rows.
   */
  public static final Wasserstand fallend = new Wasserstand(1, "fallend");

  public static final Wasserstand steigend = new Wasserstand(2, "steigend");

  public static final Wasserstand scheitel = new Wasserstand(3, "Scheitel");

  public static final Wasserstand gleichbleibend = new Wasserstand(4, "gleichbleibend");

  /**
   * Builds a value from the id alone, with an empty name.
   */
  public Wasserstand(int id) {
    super(id, Optional.empty());
  }

  public Wasserstand(int id, String name) {
    super(id, name);
  }
}
