/*
 * Lookup value whose id and name are handled entirely by NamedEnumValue.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Hersteller einer Schaufel (Tabelle sl_am_hersteller_messgeraet).
 */
public class HerstellerSchaufel extends NamedEnumValue {

  public HerstellerSchaufel(int id, String name) {
    super(id, name);
  }
}
