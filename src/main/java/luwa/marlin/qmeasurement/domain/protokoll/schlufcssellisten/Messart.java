/*
 * Fixed set of measuring methods, each with a display text, a database id and the name used in XML
 * imports. Lookups go by constant name through fromKey, which returns an empty Optional when
 * nothing matches. They can also go by database id through fromDb or fromImportDb, or by import
 * name through fromImportName, and these three throw NoSuchElementException for unknown input.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Optional;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Messart einer Abflussmessung oder Lotrechten. Die Datenbank-id ist auch der Code in HYAP
 * (mart_l, messmethod_l) und in den XML-Importen (METHOD, MEASMETHOD).
 */
public enum Messart {
  undefiniert("undefiniert", 0, "UNDEFINED"),
  vielpunktmessung("Vielpunktmessung", 1, "MULTIPOINT"),
  einpunktmessung("Einpunktmessung", 2, "ONEPOINT"),
  zweipunktmessungAmerikanischeMethode("Zweipunktmessung (amerikanische Methode)", 3, "TWOPOINT_AMERICAN"),
  zweipunktmessungKrepsMessmethode("Zweipunktmessung (Kreps-Messmethode)", 4, "TWOPOINT_KREPS");

  private final String beschreibung;

  private final int databaseId;

  private final String importName;

  Messart(String beschreibung, int databaseId, String importName) {
    this.beschreibung = beschreibung;
    this.databaseId = databaseId;
    this.importName = importName;
  }

  /**
   * Returns the Java constant name, which fromKey reverses; renaming a constant changes what both
   * accept and return.
   */
  public String key() {
    return name();
  }

  public String beschreibung() {
    return beschreibung;
  }

  public int databaseId() {
    return databaseId;
  }

  /**
   * True only for ids 3 and 4, the two two-point variants.
   */
  public boolean istZweipunktmessung() {
    return this == zweipunktmessungAmerikanischeMethode || this == zweipunktmessungKrepsMessmethode;
  }

  /**
   * Pairs the database id with the description; for example, einpunktmessung gives id 2 and
   * "Einpunktmessung".
   */
  public NamedEnumValue toNamedEnumValue() {
    return new NamedEnumValue(databaseId, Optional.of(beschreibung));
  }

  public static Optional<Messart> fromKey(String key) {
    // Exact match on the constant name; a null or unknown key yields an empty Optional instead of
    // throwing.
    return Arrays.stream(values()).filter(it -> it.name().equals(key)).findFirst();
  }

  public static Messart fromDb(int databaseId) {
    return Arrays.stream(values()).filter(it -> it.databaseId == databaseId).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannte Messart: " + databaseId));
  }

  /**
   * Import codes are database ids, so this delegates to fromDb; an unknown code such as 9 throws.
   */
  public static Messart fromImportDb(int code) {
    return fromDb(code);
  }

  /**
   * Matching is exact and case-sensitive: "MULTIPOINT" gives vielpunktmessung, while "multipoint"
   * throws. A null name matches nothing and also throws NoSuchElementException.
   */
  public static Messart fromImportName(String name) {
    return Arrays.stream(values()).filter(it -> it.importName.equals(name)).findFirst()
        .orElseThrow(() -> new NoSuchElementException("Unbekannte Messart: " + name));
  }
}
