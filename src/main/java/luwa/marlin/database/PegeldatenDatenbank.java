/*
 * Configures the Pegeldaten database under the prefix PEGELDATEN and defaults to a local H2 file
 * in Oracle mode when PEGELDATEN_DB_URL is unset.
 */
package luwa.marlin.database;

/**
 * Die Pegeldaten-Datenbank (PEGELDATEN_DB_URL, _USER, _PASSWORD).
 */
public class PegeldatenDatenbank extends Datenbank {

  private PegeldatenDatenbank() {
    super("PEGELDATEN", "jdbc:h2:./data/pegeldaten;MODE=Oracle;NON_KEYWORDS=OFFSET;AUTO_SERVER=TRUE");
  }

  public static PegeldatenDatenbank fromSystemEnvironment() {
    return new PegeldatenDatenbank();
  }
}
