package luwa.marlin.qmeasurement.plugin.repository.sql;

import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.RunScript;

/**
 * In-memory Pegeldaten database for tests, built from the schema and the stubs' master data.
 */
public final class TestDatenbank {

  private TestDatenbank() {
  }

  /** A new, empty database under the given name, which must differ between tests. */
  public static Connection erstelle(String name) throws Exception {
    // DB_CLOSE_DELAY=-1 keeps the database until the JVM ends, so a reused name would rerun the
    // scripts on existing tables.
    Connection connection = DriverManager.getConnection(
        "jdbc:h2:mem:" + name + ";MODE=Oracle;NON_KEYWORDS=OFFSET;DB_CLOSE_DELAY=-1", "sa", "");
    // Schema first; the master data needs its tables.
    führeAus(connection, "src/main/resources/sql/pegeldaten.sql");
    führeAus(connection, "stubs/pegeldaten-stammdaten.sql");
    return connection;
  }

  private static void führeAus(Connection connection, String skript) throws Exception {
    // Paths are relative to the working directory, so tests must run from the project root.
    try (FileReader reader = new FileReader(skript, StandardCharsets.UTF_8)) {
      RunScript.execute(connection, reader);
    } catch (SQLException e) {
      // Names the script that failed.
      throw new IllegalStateException("Skript " + skript + " fehlgeschlagen", e);
    }
  }
}
