/*
 * Lookup value that only forwards its id and name to NamedEnumValue and adds no behaviour.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Hersteller eines Bediengeräts (Tabelle sl_am_hersteller_messgeraet).
 */
public class HerstellerBediengerue4t extends NamedEnumValue {

  public HerstellerBediengerue4t(int id, String name) {
    super(id, name);
  }
}
