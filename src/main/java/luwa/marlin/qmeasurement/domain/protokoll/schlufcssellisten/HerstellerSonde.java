/*
 * Lookup value; the constructor passes id and name unchanged to NamedEnumValue.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Hersteller einer Sonde (Tabelle sl_am_hersteller_messgeraet).
 */
public class HerstellerSonde extends NamedEnumValue {

  public HerstellerSonde(int id, String name) {
    super(id, name);
  }
}
