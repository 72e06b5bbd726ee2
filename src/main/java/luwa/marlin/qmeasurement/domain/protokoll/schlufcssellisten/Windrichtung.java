/*
 * Lookup value with an id and a name. The Optional constructor lets the name be empty, and both
 * constructors pass straight to NamedEnumValue.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Windrichtung während der Messung (Tabelle sl_am_windrichtung).
 */
public class Windrichtung extends NamedEnumValue {

  public Windrichtung(int id, Optional<String> name) {
    super(id, name);
  }

  public Windrichtung(int id, String name) {
    super(id, name);
  }
}
