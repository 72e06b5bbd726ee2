/*
 * Value type that identifies a station by its number and a local database id. One factory builds
 * it directly for the main database; another builds it in two steps for a local one. Equality and
 * hash use both parts, so it can serve as a map key.
 */
package luwa.marlin.qmeasurement.domain.messstelle;

import java.util.Objects;

/**
 * Refers to a station by its number within a local database; local database 0 is the main
 * database.
 */
public class MessstellenVerweis {

  private static final long HAUPTDATENBANK = 0;

  private final long messstellenNummer;

  private final long lokaleDatenbankId;

  public MessstellenVerweis(long messstellenNummer, long lokaleDatenbankId) {
    this.messstellenNummer = messstellenNummer;
    this.lokaleDatenbankId = lokaleDatenbankId;
  }

  public static MessstellenVerweis inHauptDatenbank(long messstellenNummer) {
    return new MessstellenVerweis(messstellenNummer, HAUPTDATENBANK);
  }

  /**
   * First step only; fürMessstellenNummer then adds the station number and returns the finished
   * reference.
   */
  public static InLokalerDatenbank inLokalerDatenbank(long lokaleDatenbankId) {
    return new InLokalerDatenbank(lokaleDatenbankId);
  }

  public long messstellenNummer() {
    return messstellenNummer;
  }

  public long lokaleDatenbankId() {
    return lokaleDatenbankId;
  }

  public boolean inHauptDatenbank() {
    return lokaleDatenbankId == HAUPTDATENBANK;
  }

  /**
   * Short, file-name safe form: "4711" in the main database, "4711-3" in local database 3.
   */
  public String interneKurzform() {
    return inHauptDatenbank() ? String.valueOf(messstellenNummer) : messstellenNummer + "-" + lokaleDatenbankId;
  }

  /**
   * The same number in different databases counts as different, e.g. (4711, 0) and (4711, 3) are
   * unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass, not instanceof, so an instance of a subclass never equals a plain instance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MessstellenVerweis that = (MessstellenVerweis) o;
    return messstellenNummer == that.messstellenNummer && lokaleDatenbankId == that.lokaleDatenbankId;
  }

  @Override
  public int hashCode() {
    return Objects.hash(messstellenNummer, lokaleDatenbankId);
  }

  @Override
  public String toString() {
    // Shows the database id even for the main database, e.g. "4711 (lokale Datenbank 0)".
    return messstellenNummer + " (lokale Datenbank " + lokaleDatenbankId + ")";
  }

  /**
   * Step of MessstellenVerweis.inLokalerDatenbank(..).fürMessstellenNummer(..).
   */
  public static final class InLokalerDatenbank {

    private final long lokaleDatenbankId;

    /**
     * Private, so instances come only from inLokalerDatenbank.
     */
    private InLokalerDatenbank(long lokaleDatenbankId) {
      this.lokaleDatenbankId = lokaleDatenbankId;
    }

    public MessstellenVerweis fürMessstellenNummer(long messstellenNummer) {
      return new MessstellenVerweis(messstellenNummer, lokaleDatenbankId);
    }
  }
}
