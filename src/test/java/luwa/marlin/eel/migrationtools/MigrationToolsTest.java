/*
 * Runs the migration tools end to end against H2 file databases in Oracle mode. buildDatabases
 * creates them from the schema script and the stubs, run starts a tool class in a child java
 * process with the database URLs in its environment, and value and update read and change the
 * pegeldaten database directly. The import in @BeforeAll fills the shared pegeldaten database
 * once, and the later tests read or change that shared state. The failing-import test builds its
 * own pair of databases under the suffix "-falsch", so its changed HYAP row never reaches the
 * shared ones.
 */
package luwa.marlin.eel.migrationtools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import luwa.marlin.eel.migrationtools.messquerschnitte.MessorteZuMessquerschnitten;
import luwa.marlin.eel.migrationtools.qualitychecks.QualityChecker;

/**
 * Each tool runs in a child JVM (they read their databases from the environment only, and
 * QualityChecker ends with System.exit) on file databases built from the schema and the stubs, so
 * the in-memory databases of the other tests stay untouched. The Importer runs once for all tests.
 */
class MigrationToolsTest {

  @TempDir
  static Path dir;

  /**
   * The exit code of the child process, its whole standard output, and its standard error as read
   * back from the redirect file.
   */
  private record Run(int exitCode, String out, String err) { }

  @BeforeAll
  static void importFromHyap() throws Exception {
    // An empty suffix gives the shared databases "pegeldaten" and "ohyd", and an empty change
    // leaves the HYAP stub as it is.
    buildDatabases("", "");
    assertEquals(0, run(Importer.class, "").exitCode());
  }

  @Test
  void importerFillsTheTablesLinksTheIdsAndCalculates() throws Exception {
    // The joins on the following lines also prove the links: a vertical or point whose parent id
    // points nowhere would drop out of the count.
    assertEquals(4L, value("select count(*) from am_abflussmessung"));
    assertEquals(12L, value("select count(*) from am_lotrechte lr join am_abflussmessung am on am.id=lr.abflussmessung_id"));
    assertEquals(22L, value("select count(*) from am_lotrechte_messpunkt mp join am_lotrechte lr on lr.id=mp.lotrechte_id"));
    // the current meter of the verticals, with its body and equation; the rest depth added
    assertEquals("0815-3-125", value("select eg.eichnummer from am_lotrechte lr join am_messfluegel mf on mf.id=lr.messfluegel_id"
        + " join am_fluegelkoerper fk on fk.id=mf.fluegelkoerper_id join am_eichgleichung eg on eg.id=mf.eichgleichung_id where lr.import_id=2002"));
    assertEquals(0.55, ((Number) value("select h_eingegeben from am_lotrechte where import_id=2002")).doubleValue(), 1e-9);
    assertEquals("M", value("select typ from am_lotrechte where import_id=2014"));
    // protocols linked to their measurement and station, ending at the last vertical
    assertEquals(4L, value("select count(*) from am_protokoll p join am_abflussmessung am on am.id=p.abflussmessung_id"
        + " and am.import_messprotokoll_id=p.import_id and am.messtellen_nr=p.messtellen_nr"));
    assertEquals(1L, value("select count(*) from am_protokoll where import_id=1001 and messende=timestamp '2019-05-14 10:12:00'"));
    // nvl turns a missing water temperature into the text 'null', so the expected string tells an
    // absent value apart from 0.
    assertEquals("14.5/null", value("select temperatur_luft_celsius || '/' || nvl(to_char(temperatur_wasser_celsius), 'null')"
        + " from am_protokoll where import_id=1001"));
    // calculated, close to HYAP's result, or taken over from HYAP
    double q = ((Number) value("select q from am_abflussmessung where import_messprotokoll_id=1001 and datum_berechnet is not null")).doubleValue();
    // The tolerance is 5 % of 1.57, so any q from about 1.49 to 1.65 passes.
    assertEquals(1.57, q, 0.05 * 1.57);
    assertEquals(0.84, ((Number) value("select q from am_abflussmessung where import_messprotokoll_id=1003 and ergebnisse_importiert=1")).doubleValue());
    // value asserts that a row exists, so this passes only if measurement 1004 is stored with q=0
    // and a null area, not if the row is missing.
    assertNull(value("select a from am_abflussmessung where import_messprotokoll_id=1004 and q=0"));
  }

  @Test
  void recalculatorStoresTheResultsOfEveryMeasurement() throws Exception {
    // listagg joins q/v_m of every measurement in id order into one string, so a single comparison
    // covers all rows.
    String results = "select listagg(q || '/' || v_m, ';') within group (order by id) from am_abflussmessung";
    Object before = value(results);
    // Only calculated rows are cleared, and rows with imported results keep their values.
    update("update am_abflussmessung set q=null, v_m=null, datum_berechnet=null where ergebnisse_importiert=0");
    assertEquals(0, run(Recalculator.class, "").exitCode());
    assertEquals(before, value(results));
    assertEquals(0L, value("select count(*) from am_abflussmessung where datum_berechnet is null"));
  }

  @Test
  void checkerPrintsTheComparisonLines() throws Exception {
    Run run = run(Checker.class, "");
    assertEquals(0, run.exitCode());
    // Only lines starting with "geprüft;" count as comparison lines. Any other output of the
    // Checker is ignored.
    List<String> lines = run.out().lines().filter(line -> line.startsWith("geprüft;")).toList();
    assertEquals(2, lines.size(), run.out());
    String line = lines.stream().filter(it -> it.contains(";192;")).findFirst().orElseThrow();
    assertTrue(line.startsWith("geprüft;;192;14.05.2019 09:30;"), line);
    // String.split drops trailing empty fields, so 24 counts the fields up to the last non-empty
    // one.
    assertEquals(24, line.split(";").length);
  }

  @Test
  void qualityCheckerEndsWith0WhenAllChecksHold() throws Exception {
    assertEquals(0, run(QualityChecker.class, "").exitCode());
  }

  @Test
  void messorteZuMessquerschnittenLinksTheProtocolsToNewPlaces() throws Exception {
    assertEquals(0, run(MessorteZuMessquerschnitten.class, "").exitCode());
    assertEquals(4L, value("select count(*) from am_messquerschnitt"));
    assertEquals(4L, value("select count(*) from am_protokoll p join am_messquerschnitt mq on mq.id=p.messquerschnitt_id"
        + " and mq.messtellen_nr=p.messtellen_nr and mq.stelle=p.stelle"));
  }

  @Test
  void importerStopsAtAnUnknownHyapCode() throws Exception {
    // The "-falsch" suffix gives fresh databases, and the update sets a manufacturer on schaufel
    // 22 that the Importer must reject.
    buildDatabases("-falsch", "update hyap.schaufel set hersteller_s='Xylem' where ident_l=22");
    Run run = run(Importer.class, "-falsch");
    assertNotEquals(0, run.exitCode());
    assertTrue(run.err().contains("Unbekannter Schaufel-Hersteller: Xylem"), run.err());
  }

  /**
   * MODE=Oracle lets the Oracle SQL used here (nvl, listagg, dual, to_char) run on H2.
   * NON_KEYWORDS=OFFSET lets OFFSET be used as an identifier.
   */
  private static String url(String name) {
    return "jdbc:h2:" + dir.resolve(name) + ";MODE=Oracle;NON_KEYWORDS=OFFSET";
  }

  private static void buildDatabases(String suffix, String hyapChange) throws Exception {
    // The schema goes in first, because the master data stub fills its tables. With
    // continueOnError false, the first failing statement aborts the build.
    RunScript.execute(url("pegeldaten" + suffix), "sa", "", "src/main/resources/sql/pegeldaten.sql", UTF_8, false);
    RunScript.execute(url("pegeldaten" + suffix), "sa", "", "stubs/pegeldaten-stammdaten.sql", UTF_8, false);
    RunScript.execute(url("ohyd" + suffix), "sa", "", "stubs/hyap.sql", UTF_8, false);
    // An empty change string means the HYAP stub stays unmodified.
    if (!hyapChange.isEmpty()) {
      try (Connection connection = DriverManager.getConnection(url("ohyd" + suffix), "sa", "")) {
        connection.createStatement().execute(hyapChange);
      }
    }
  }

  private static Run run(Class<?> tool, String suffix) throws Exception {
    // The child uses the same java executable and class path as the test, so it finds the tool
    // classes and the H2 driver.
    ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), tool.getName());
    builder.environment().put("PEGELDATEN_DB_URL", url("pegeldaten" + suffix));
    builder.environment().put("OHYD_DB_URL", url("ohyd" + suffix));
    // Standard error goes to a file, so only standard output has to be drained. It is read to the
    // end before waitFor, so a full pipe cannot block the child.
    Path err = dir.resolve(tool.getSimpleName() + suffix + ".err");
    Process process = builder.redirectError(err.toFile()).start();
    String out = new String(process.getInputStream().readAllBytes(), UTF_8);
    return new Run(process.waitFor(), out, Files.readString(err));
  }

  /**
   * Opens a new connection for each call and returns the first column of the first row, failing
   * with the SQL as message if there is no row.
   */
  private static Object value(String sql) throws Exception {
    try (Connection connection = DriverManager.getConnection(url("pegeldaten"), "sa", "");
        ResultSet rs = connection.createStatement().executeQuery(sql)) {
      assertTrue(rs.next(), sql);
      return rs.getObject(1);
    }
  }

  private static void update(String sql) throws Exception {
    try (Connection connection = DriverManager.getConnection(url("pegeldaten"), "sa", "")) {
      connection.createStatement().executeUpdate(sql);
    }
  }
}
