/*
 * Lookup value; the constructor passes id and name unchanged to NamedEnumValue.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Typ eines Flügelkörpers (Tabelle sl_am_fluegelkoerper_typ).
 */
public class Flufcgelkuf6rperTyp extends NamedEnumValue {

  public Flufcgelkuf6rperTyp(int id, String name) {
    super(id, name);
  }
}
