package luwa.marlin.eel.migrationtools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.configuration.stammdaten.Stammdaten;
import luwa.marlin.configuration.stammdaten.StammdatenKonfiguration;
import luwa.marlin.eel.DataSources;
import luwa.marlin.eel.domain.berechnung.berechner.PersistierendeBerechnung;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.ErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLAbflussmessungsRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLMessgerue4teRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLMessstellenRepository;

/**
 * Containerklasse für verschiedene Berechnungs-Vorgänge.
 */
public class Recalculator {
    /**
     * The master data is loaded once when the class is initialised. It supplies the view that the
     * station repository reads.
     */
    private static final Stammdaten stammdaten = StammdatenKonfiguration.stammdaten();

    public static void main(String[] args) throws Exception {
        DataSources dataSources = new DataSources();
        DataSource pegeldaten = dataSources.pegeldatenDataSource();

        // The connection is closed after all measurements are done, also when an error is thrown.
        try (Connection target = pegeldaten.getConnection()) {
            // main recalculates all measurements, including ones that were already calculated.
            // Only those with imported results are left out.
            new Recalculator().calculateAllMeasurements(target);
        }
    }

    /**
     * Berechnet alle Ergebnisse aller Messungen, die noch nicht berechnet wurden.
     * <p>
     * Fehlerhafte Messungen werden übersprungen (Fehler wird ins Log geschrieben).
     *
     * @param connection Datenquelle für die SQL-Abfrage
     * @throws Exception Falls ein Fehler bei der Ausführung auftritt
     */
    public void calculateAllUncalculatedMeasurements(Connection connection) throws Exception {
        Logger.log().info("Berechne Ergebnisse aller noch nicht berechneter Abflussmessungen...");
        calculateMeasurements(allUncalculatedMeasurementIds(connection), connection);
        Logger.log().info("Berechnung abgeschlossen.");
    }

    /**
     * Berechnet alle Ergebnisse neu, außer bei Messungen mit importierten Ergebnissen.
     * <p>
     * Fehlerhafte Messungen werden übersprungen (Fehler wird ins Log geschrieben).
     *
     * @param connection Datenquelle für die SQL-Abfrage
     * @throws Exception Falls ein Fehler bei der Ausführung auftritt
     */
    private void calculateAllMeasurements(Connection connection) throws Exception {
        Logger.log().info("Berechne Ergebnisse ALLER Abflussmessungen...");
        calculateMeasurements(allMeasurementIds(connection), connection);
        Logger.log().info("Berechnung abgeschlossen.");
    }

    /**
     * Berechnet die Ergebnisse von Abflussmessungen anhand ihrer IDs.
     * <p>
     * Fehlerhafte Messungen werden übersprungen (Fehler wird ins Log geschrieben).
     *
     * @param measurementIds ID der Abflussmessungen
     * @param connection     Datenquelle für die SQL-Abfrage
     * @throws Exception Falls ein Fehler bei der Ausführung auftritt
     */
    public void calculateMeasurements(Collection<Long> measurementIds, Connection connection) throws Exception {
        // One set of repositories over the same connection serves all measurements in the loop.
        PersistierendeBerechnung persistingCalculator = new PersistierendeBerechnung();

        AbflussmessungsRepository abflussmessungsRepository = new SQLAbflussmessungsRepository(connection);
        ErgebnisseSpeichernRepository ergebnisseSpeichernRepository = new SQLErgebnisseSpeichernRepository(connection);
        Messgerue4teRepository messgeräteRepository = new SQLMessgerue4teRepository(connection);
        MessstellenRepository messstellenRepository = new SQLMessstellenRepository(connection, stammdaten.pegeldatenView());

        // The counter is 1-based for the progress log, for example "(3/120)".
        int i = 1, total = measurementIds.size();
        for (long measurementId : measurementIds) {
            Logger.log().info("(" + i + "/" + total + ") Berechne Abflussmessung " + measurementId + "...");

            // The failure of one measurement is logged, and the loop then goes on with the next
            // id. A single bad measurement therefore does not abort the whole run.
            try {
                persistingCalculator.berechneErgebnisse(
                        measurementId,
                        abflussmessungsRepository,
                        ergebnisseSpeichernRepository,
                        messgeräteRepository,
                        messstellenRepository,
                        false
                );
            } catch (Exception e) {
                Logger.log().error("Abflussmessung " + measurementId + " konnte nicht berechnet werden.");
                Logger.log().stackTrace(e);
            }

            i++;
        }
    }

    private List<Long> allUncalculatedMeasurementIds(Connection connection) throws SQLException {
        // This selects measurements that have not been calculated yet and whose results were not
        // imported. The rows are in ascending id order, so progress output is stable.
        try (PreparedStatement queryMeasurements = connection.prepareStatement("select id from am_abflussmessung where datum_berechnet is null and ergebnisse_importiert=0 order by id asc");
             ResultSet rs = queryMeasurements.executeQuery()) {
            List<Long> measurementIds = new ArrayList<>();

            while (rs.next()) {
                measurementIds.add(rs.getLong("id"));
            }

            return measurementIds;
        }
    }

    private List<Long> allMeasurementIds(Connection connection) throws SQLException {
        // Already-calculated measurements are included, but those with imported results are always
        // skipped, so their imported values are not overwritten.
        try (PreparedStatement queryMeasurements = connection.prepareStatement("select id from am_abflussmessung where ergebnisse_importiert=0 order by id asc");
             ResultSet rs = queryMeasurements.executeQuery()) {
            List<Long> measurementIds = new ArrayList<>();

            while (rs.next()) {
                measurementIds.add(rs.getLong("id"));
            }

            return measurementIds;
        }
    }
}
