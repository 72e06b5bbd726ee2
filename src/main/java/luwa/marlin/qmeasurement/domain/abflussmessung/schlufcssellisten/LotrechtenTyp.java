/*
 * Maps vertical types between the current database key, the old HYAP code and the XML attribute,
 * with each lookup returning one of the three constants.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Typ einer Lotrechten. Der Schlüssel ist zugleich der Wert der Spalte am_lotrechte.typ.
 */
public enum LotrechtenTyp {
  Uferpunkt("U", 1),
  Messung("M", 2),
  Peilung("P", 3);

  private final String dbValue;

  /**
   * Read only by fromOldDb.
   */
  private final int hyapCode;

  LotrechtenTyp(String dbValue, int hyapCode) {
    this.dbValue = dbValue;
    this.hyapCode = hyapCode;
  }

  public String key() {
    return dbValue;
  }

  public String dbValue() {
    return dbValue;
  }

  /**
   * Same lookup as fromDb, since the key and the database value are the same string.
   */
  public static LotrechtenTyp fromKey(String key) {
    return fromDb(key);
  }

  public static LotrechtenTyp fromDb(String dbValue) {
    // Exact, case-sensitive match; an unknown value, such as a lowercase key, throws rather than
    // falling back to a default.
    return Arrays.stream(values()).filter(it -> it.dbValue.equals(dbValue)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannter Lotrechten-Typ: " + dbValue));
  }

  /**
   * HYAP kindoflot_l.
   */
  public static LotrechtenTyp fromOldDb(int kindoflot) {
    return Arrays.stream(values()).filter(it -> it.hyapCode == kindoflot).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannter Lotrechten-Typ: " + kindoflot));
  }

  /**
   * XML-Attribut TYPE: "…BANK…" ist ein Uferpunkt, "DEPTH" eine Peilung, alles andere eine Messung.
   */
  public static LotrechtenTyp fromXML(String xmlTyp) {
    // Checked first, so any value containing BANK is a bank point, whatever else it contains.
    if (xmlTyp.contains("BANK")) {
      return Uferpunkt;
    }
    return "DEPTH".equals(xmlTyp) ? Peilung : Messung;
  }
}
