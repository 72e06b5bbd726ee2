package luwa.marlin.database;

/**
 * Die alte OHYD-Datenbank mit dem Schema hyap (OHYD_DB_URL, _USER, _PASSWORD).
 */
public class OhydDatenbank extends Datenbank {

  private OhydDatenbank() {
    // Without OHYD_DB_URL, a local H2 file ./data/ohyd in Oracle mode.
    super("OHYD", "jdbc:h2:./data/ohyd;MODE=Oracle;NON_KEYWORDS=OFFSET;AUTO_SERVER=TRUE");
  }

  public static OhydDatenbank fromSystemEnvironment() {
    return new OhydDatenbank();
  }
}
