/*
 * Lookup value that only forwards its id and name to NamedEnumValue and adds no behaviour.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Hersteller eines Zählgeräts (Tabelle sl_am_hersteller_messgeraet).
 */
public class HerstellerZue4hlgerue4t extends NamedEnumValue {

  public HerstellerZue4hlgerue4t(int id, String name) {
    super(id, name);
  }
}
