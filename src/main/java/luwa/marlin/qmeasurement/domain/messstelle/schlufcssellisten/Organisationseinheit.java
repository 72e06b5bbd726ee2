/*
 * Key-list entry for an organisational unit. Unlike the other key-list classes here, it is built
 * only with both id and name.
 */
package luwa.marlin.qmeasurement.domain.messstelle.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Organisationseinheit (Betreiber), Tabelle sl_organisationseinheit.
 */
public class Organisationseinheit extends NamedEnumValue {

  public Organisationseinheit(int id, String name) {
    super(id, name);
  }
}
