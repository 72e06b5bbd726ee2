/*
 * Rebuilds every measuring cross-section from scratch on the pegeldaten database. main loads all
 * Messstellen first, then empties am_messquerschnitt and recreates its sequence, and only after
 * that walks the Messstellen. For each one it turns the old cross-sections reported by the
 * repository into new unsaved ones, stores them, and repoints that Messstelle's am_protokoll rows
 * to the newly stored ids. One connection is shared by both repositories and the raw SQL helpers.
 * Re-linking must follow saving for each Messstelle, because the update's subquery reads the new
 * rows.
 */
package luwa.marlin.eel.migrationtools.messquerschnitte;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import luwa.marlin.configuration.stammdaten.Stammdaten;
import luwa.marlin.configuration.stammdaten.StammdatenKonfiguration;
import luwa.marlin.eel.DataSources;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernDaten;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernRepository;
import luwa.marlin.eel.plugin.repository.sql.SQLRepositories;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLMessstellenRepository;

public class MessorteZuMessquerschnitten {

    /**
     * Supplies the pegeldaten view that verwendeteAlteMessquerschnitte passes to its own
     * repository.
     */
    private static final Stammdaten stammdaten = StammdatenKonfiguration.stammdaten();

    public static void main(String[] args) throws Exception {
        final DataSources dataSources = new DataSources();
        final DataSource pegeldaten = dataSources.pegeldatenDataSource();
        try (Connection connection = pegeldaten.getConnection()) {
            final var repositories = new SQLRepositories(connection);
            final MessstellenRepository messstellenRepository = repositories.messstellenRepository();
            final MessquerschnitteSpeichernRepository messquerschnitteSpeichernRepository = repositories.messquerschnitteSpeichernRepository();
            final List<Messstelle> alleMessstellen = messstellenRepository.alleMessstellen();
            // Runs after all Messstellen are loaded and before any save, so every cross-section
            // stored in the loop is new.
            resetteMessquerschnitte(connection);
            int total = alleMessstellen.size();
            int n = 1;
            for (Messstelle messstelle : alleMessstellen) {
                Logger.log().info(String.format("(%d/%d) Erzeuge Messquerschnitte für Messstelle %s\n", n, total, messstelle.verweis()));
                final List<Messquerschnitt> alteVerwendeteMessquerschnitte = messstellenRepository.alteMessquerschnitte(messstelle.verweis());
                // Each copy keeps only name and stelleId. The empty id marks it as not yet stored,
                // and it gets an empty list and the flag true.
                final List<Messquerschnitt> neueMessquerschnitte = alteVerwendeteMessquerschnitte.stream()
                        .map(messquerschnitt -> new Messquerschnitt(Optional.empty(), messquerschnitt.name(), messquerschnitt.stelleId(), List.of(), true))
                        .collect(Collectors.toList());
                messquerschnitteSpeichernRepository.speichereMessquerschnitte(new MessquerschnitteSpeichernDaten(messstelle.verweis(), neueMessquerschnitte));
                aktualisiereMessquerschnittReferenzen(connection, messstelle.verweis());
                n++;
            }
        }
    }

    private static void resetteMessquerschnitte(Connection connection) throws SQLException {
        // Rows go first. Then the sequence is dropped and created again, so its numbering restarts
        // from the database's default start value.
        executeSql(connection, "delete from am_messquerschnitt");
        executeSql(connection, "drop sequence am_messquerschnitt_seq");
        executeSql(connection, "create sequence am_messquerschnitt_seq");
    }

    private static void aktualisiereMessquerschnittReferenzen(Connection connection, MessstellenVerweis messstellenVerweis) throws SQLException {
        // The Messstelle number and namespace id are bound twice: positions 1 and 2 narrow the
        // subquery, and 3 and 4 select the protocols to update. A protocol whose stelle has no
        // matching cross-section gets null. More than one match for the same stelle makes the
        // scalar subquery fail.
        final String sql = "update am_protokoll p set messquerschnitt_id=(select id from am_messquerschnitt where  messtellen_nr=? and messtellen_namensraum_id=? and stelle=p.stelle) where messtellen_nr=? and messtellen_namensraum_id=?";
        try (PreparedStatement updateStatement = connection.prepareStatement(sql)) {
            updateStatement.setLong(1, messstellenVerweis.messstellenNummer());
            updateStatement.setLong(2, messstellenVerweis.lokaleDatenbankId());
            updateStatement.setLong(3, messstellenVerweis.messstellenNummer());
            updateStatement.setLong(4, messstellenVerweis.lokaleDatenbankId());
            updateStatement.execute();
        }
    }

    private static void executeSql(Connection connection, String sql) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.execute();
        }
    }

    private List<Messquerschnitt> verwendeteAlteMessquerschnitte(Connection connection, Messstelle messstelle) {
        // Builds a separate repository on the given connection with the configured pegeldaten view
        // and asks it for the Messstelle's old cross-sections.
        return new SQLMessstellenRepository(connection, stammdaten.pegeldatenView()).alteMessquerschnitte(messstelle.verweis());
    }
}
