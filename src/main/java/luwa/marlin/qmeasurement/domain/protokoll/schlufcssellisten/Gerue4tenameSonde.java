/*
 * Lookup value whose id and name are handled entirely by NamedEnumValue.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Gerätename einer Sonde (Tabelle sl_am_geraetename_sonde).
 */
public class Gerue4tenameSonde extends NamedEnumValue {

  public Gerue4tenameSonde(int id, String name) {
    super(id, name);
  }
}
