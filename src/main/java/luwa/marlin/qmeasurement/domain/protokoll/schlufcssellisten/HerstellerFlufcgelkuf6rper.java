/*
 * Lookup value; the constructor hands id and name straight to NamedEnumValue, nothing more.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Hersteller eines Flügelkörpers (Tabelle sl_am_hersteller_messgeraet).
 */
public class HerstellerFlufcgelkuf6rper extends NamedEnumValue {

  public HerstellerFlufcgelkuf6rper(int id, String name) {
    super(id, name);
  }
}
