/*
 * Command-line run that applies the quality checks to measurements from the pegeldaten database
 * and reports the result through the exit code. main selects the ids of all measurements flagged
 * ergebnisse_importiert=0, loads each one through a repository on the same connection, and runs
 * performChecks only for those with results. Every failed or throwing check is logged as a
 * warning, and a single failure anywhere makes the process exit with 1 instead of 0.
 */
package luwa.marlin.eel.migrationtools.qualitychecks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.eel.DataSources;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLAbflussmessungsRepository;

public class QualityChecker {

    /**
     * Checks run in this order for each measurement.
     */
    private static final List<QualityCheck> qualityChecks =
            Arrays.asList(
                    new VerticalSplinesReachWaterSurface(),
                    new ImplausibleNegativeVms()
            );
    private static final int exitSuccess = 0;
    private static final int exitFailure = 1;


    public static void main(String[] args) throws Exception {
        final DataSources dataSources = new DataSources();
        final DataSource pegeldaten = dataSources.pegeldatenDataSource();
        boolean success = true;
        try (Connection connection = pegeldaten.getConnection()) {
            final AbflussmessungsRepository abflussmessungsRepository = new SQLAbflussmessungsRepository(connection);
            try(PreparedStatement query = connection.prepareStatement("select id from am_abflussmessung where ergebnisse_importiert=0");
                ResultSet rs = query.executeQuery()) {
                // The result set stays open while the repository issues further queries on the
                // same connection.
                while (rs.next()) {
                    final long measurementId = rs.getLong("id");
                    // Optional.get throws if the repository returns nothing for an id read from
                    // the table, and main then ends with that exception.
                    final Abflussmessung measurement = abflussmessungsRepository.abflussmessung(measurementId).get();
                    if (measurement.ergebnisse().isPresent()) {
                        if (!performChecks(qualityChecks, measurement)) {
                            success = false;
                        }
                    }
                }
            }
        }
        System.exit(success ? exitSuccess : exitFailure);
    }

    private static boolean performChecks(Iterable<QualityCheck> qualityChecks, Abflussmessung abflussmessung) {
        boolean success = true;
        // All checks run even after one fails, so each problem is logged. An exception from a
        // check counts as a failure instead of stopping the run.
        for (QualityCheck qualityCheck : qualityChecks) {
            try {
                if (!qualityCheck.isOk(abflussmessung)) {
                    success = false;
                    Logger.log().warn("Qualitätscheck '" + qualityCheck.name() + "': Nicht erfüllt für " + description(abflussmessung));
                }
            } catch (Exception e) {
                success = false;
                Logger.log().warn("Qualitätscheck '" + qualityCheck.name() + "': Exception für " + description(abflussmessung) + ": " + e.getMessage());
            }
        }

        return success;
    }

    private static String description(Abflussmessung abflussmessung) {
        return "Abflussmessung bei Messstelle " + abflussmessung.messstellenVerweis() + " am " + abflussmessung.messzeitpunkt() + " (ID: " + abflussmessung.id().get() + ")";
    }
}
