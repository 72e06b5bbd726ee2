/*
 * Lookup value that only forwards its id and name to NamedEnumValue and adds no behaviour.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Bezeichnung eines Flügelkörpers (Tabelle sl_am_fluegelkoerper_bez).
 */
public class Flufcgelkuf6rperBezeichnung extends NamedEnumValue {

  public Flufcgelkuf6rperBezeichnung(int id, String name) {
    super(id, name);
  }
}
