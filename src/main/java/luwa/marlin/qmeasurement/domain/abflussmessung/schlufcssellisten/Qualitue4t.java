package luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Qualität einer Abflussmessung (Tabelle sl_am_qualitaet). Die Konstante entspricht der Zeile der
 * Tabelle mit derselben id.
 */
public class Qualitue4t extends NamedEnumValue {

  public static final Qualitue4t bewertungNochNichtVergeben = new Qualitue4t(1, "Bewertung noch nicht vergeben");

  public Qualitue4t(int id, String name) {
    super(id, name);
  }

  /**
   * Liefert die Konstante mit dieser id (damit == mit der Konstante gilt), sonst einen neuen Wert.
   */
  public static Qualitue4t fromId(int id, String name) {
    // For id 1 the name argument is ignored. Any other id gives a new instance on each call.
    return id == bewertungNochNichtVergeben.id() ? bewertungNochNichtVergeben : new Qualitue4t(id, name);
  }
}
