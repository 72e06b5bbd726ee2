/*
 * Saves the Messquerschnitte (measuring cross-sections) of one station and their
 * Trockenprofil-Gültigkeiten (dry-profile validity periods) so that the database matches the given
 * list. Entries that have an id are updated, and so are their Gültigkeiten. Entries without an id
 * are inserted and get generated ids. The station's Messquerschnitte are then read back through
 * SQLMessstellenRepository, and every stored one whose id is not wanted is removed, together with
 * its Gültigkeiten. Each Gültigkeiten list is synced the same way: update, then insert, then
 * delete the stored ids that are no longer wanted. SQLExceptions are rethrown as
 * RuntimeExceptions.
 */
package luwa.marlin.eel.plugin.repository.sql;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.listPlaceholders;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.setNullableDate;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.setNullableLong;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import luwa.marlin.configuration.stammdaten.Stammdaten;
import luwa.marlin.configuration.stammdaten.StammdatenKonfiguration;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernDaten;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernRepository;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.TrockenprofilGufcltigkeit;
import luwa.marlin.qmeasurement.domain.repository.TrockenprofilRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLMessstellenRepository;

public class SQLMessquerschnitteSpeichernRepository implements MessquerschnitteSpeichernRepository {
    /**
     * Shared configuration, used here only to get the view passed to SQLMessstellenRepository when
     * the station's Messquerschnitte are read back.
     */
    private static final Stammdaten stammdaten = StammdatenKonfiguration.stammdaten();

    private final Connection connection;
    /**
     * Supplies the Gültigkeit ids already stored for a Messquerschnitt, which
     * setTrockenprofilGültigkeiten compares with the wanted ones.
     */
    private TrockenprofilRepository trockenprofilRepository;

    public SQLMessquerschnitteSpeichernRepository(Connection connection, TrockenprofilRepository trockenprofilRepository) {
        this.connection = connection;
        this.trockenprofilRepository = trockenprofilRepository;
    }

    @Override
    public void speichereMessquerschnitte(MessquerschnitteSpeichernDaten data) {
        // Only SQLException is caught here; the RuntimeException thrown inside
        // setTrockenprofilGültigkeiten passes through with its own message.
        try {
            // Messquerschnitte

            List<Messquerschnitt> bestehendeMesssquerschnitte = data.messquerschnitte()
                    .stream()
                    .filter(it -> it.id().isPresent())
                    .collect(toList());
            // Runs first, so the Gültigkeiten of existing entries are already synced before
            // anything is deleted.
            updateMessquerschnitte(data.messstellenVerweis(), bestehendeMesssquerschnitte);

            List<Messquerschnitt> anzulegendeMesssquerschnitte = data.messquerschnitte()
                    .stream()
                    .filter(it -> it.id().isEmpty())
                    .collect(toList());
            // The returned copies carry the generated ids, so the new rows count as wanted below
            // and are not deleted.
            List<Messquerschnitt> neueMessquerschnitte = insertMessquerschnitte(data.messstellenVerweis(),
                    anzulegendeMesssquerschnitte);

            // Bestehende Messquerschnitte lesen:

            List<Messquerschnitt> messquerschnitte =
                    new SQLMessstellenRepository(connection, stammdaten.pegeldatenView())
                            .messquerschnitte(data.messstellenVerweis());

            // The set holds Optionals and is matched against messquerschnitt.id() as it stands;
            // for example, wanted {4, 9} against stored {4, 7, 9} selects only 7 for deletion.
            Set<Optional<Long>> gewollteMessquerschnittIds = Stream.concat(bestehendeMesssquerschnitte.stream().map(Messquerschnitt::id),
                    neueMessquerschnitte.stream().map(Messquerschnitt::id))
                    .collect(toSet());

            // Und überflüssige Messquerschnitte mit Trockenprofile-Gültigkeiten löschen:

            List<Messquerschnitt> zuLöschendeMessquerschnitte = messquerschnitte
                    .stream()
                    .filter(messquerschnitt -> messquerschnitt.id().isPresent())
                    .filter(messquerschnitt -> !gewollteMessquerschnittIds.contains(messquerschnitt.id()))
                    .collect(toList());

            List<Long> zuLöschendeMessquerschnittIds = zuLöschendeMessquerschnitte
                    .stream()
                    .map(Messquerschnitt::id)
                    .map(Optional::get)
                    .collect(toList());

            // Gültigkeit ids come from the Messquerschnitte as read from the database;
            // Gültigkeiten without an id are skipped.
            List<Long> nochZuLöschendeGültigkeiten = zuLöschendeMessquerschnitte
                    .stream()
                    .flatMap(messquerschnitt -> messquerschnitt
                            .trockenprofilGültigkeiten()
                            .stream()
                            .map(TrockenprofilGufcltigkeit::id)
                            .filter(Optional::isPresent)
                            .map(Optional::get))
                    .collect(toList());

            // Messquerschnitte are deleted first and their collected Gültigkeiten afterwards; both
            // calls return at once for empty lists.
            deleteMessquerschnitte(zuLöschendeMessquerschnittIds);
            deleteGültigkeiten(nochZuLöschendeGültigkeiten);

        } catch (SQLException e) {
            throw new RuntimeException("Konnte Messquerschnitte nicht in SQL-Datenbank speichern", e);
        }
    }

    /**
     * Returns early on an empty list, so no statement with an empty IN list is sent. The subquery
     * keeps every Messquerschnitt still referenced by am_protokoll, so fewer rows than ids may go;
     * for example, ids 7 and 8, with a protocol pointing at 8, removes only 7.
     */
    private void deleteMessquerschnitte(List<Long> messquerschnittIds) throws SQLException {
        if (messquerschnittIds.isEmpty()) {
            return;
        }

        String idPlaceholders = listPlaceholders(messquerschnittIds.size());
        String sql = "delete from am_messquerschnitt where id in (" + idPlaceholders + ") " +
                "and id not in (select messquerschnitt_id from am_protokoll where messquerschnitt_id is not null)";

        try (PreparedStatement deleteStatement = connection.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so the id at list position i is bound to placeholder i
            // + 1.
            for (int i = 0; i < messquerschnittIds.size(); i++) {
                deleteStatement.setLong(i + 1, messquerschnittIds.get(i));
            }
            deleteStatement.execute();
        }
    }

    /**
     * Sets only the name, with one statement per entry, and then syncs that entry's Gültigkeiten.
     * Every entry must have an id present, because id().get() throws otherwise.
     */
    private void updateMessquerschnitte(MessstellenVerweis messstellenVerweis,
                                        Iterable<Messquerschnitt> messsquerschnitte) throws SQLException {
        for (Messquerschnitt messquerschnitt : messsquerschnitte) {
            try (PreparedStatement updateStatement = connection.prepareStatement("update am_messquerschnitt set name=? where id=?")) {
                // REMARK: Die Stelle wird beim Aktualisieren nicht gesetzt.
                updateStatement.setString(1, messquerschnitt.name());
                updateStatement.setLong(2, messquerschnitt.id().get());
                updateStatement.execute();
            }
            this.setTrockenprofilGültigkeiten(messquerschnitt.id().get(), messquerschnitt.trockenprofilGültigkeiten());
        }
    }

    private List<Messquerschnitt> insertMessquerschnitte(MessstellenVerweis messstellenVerweis,
                                                         Iterable<Messquerschnitt> messsquerschnitte) throws SQLException {
        List<Messquerschnitt> gespeicherteMessquerschnitte = new ArrayList<>();

        for (Messquerschnitt messquerschnitt : messsquerschnitte) {
            String[] generatedKeyColumns = {"id"};
            // Each insert asks the driver for the generated id column; the station number and
            // namespace come from the reference, and the stelle id may be null.
            try (PreparedStatement insertStatement = connection.prepareStatement(
                    "insert into am_messquerschnitt (messtellen_nr, messtellen_namensraum_id, name, stelle) values (?, ?, ?, ?)",
                    generatedKeyColumns)) {
                insertStatement.setLong(1, messstellenVerweis.messstellenNummer());
                insertStatement.setLong(2, messstellenVerweis.lokaleDatenbankId());
                insertStatement.setString(3, messquerschnitt.name());
                setNullableLong(insertStatement, 4, messquerschnitt.stelleId());
                insertStatement.execute();

                try (ResultSet generatedKeys = insertStatement.getGeneratedKeys()) {
                    if (!generatedKeys.next()) {
                        // A missing key row aborts the whole save; rows inserted earlier in this
                        // loop are not removed here.
                        throw new SQLException("Für einen Messquerschnitt konnte keine Datenbank-ID generiert werden");
                    }
                    long messquerschnittId = generatedKeys.getLong(1);
                    // The copy keeps the name and stelle id but carries an empty Gültigkeiten list
                    // and false, so the Gültigkeiten of a new entry are not written by this
                    // method.
                    gespeicherteMessquerschnitte.add(new Messquerschnitt(
                            Optional.of(messquerschnittId),
                            messquerschnitt.name(),
                            messquerschnitt.stelleId(),
                            List.of(),
                            false
                    ));
                }
            }
        }
        return gespeicherteMessquerschnitte;
    }

    /**
     * Syncs one Messquerschnitt's Gültigkeiten: updates those with an id, inserts those without,
     * then deletes the stored ids of this Messquerschnitt that are in neither group.
     */
    private void setTrockenprofilGültigkeiten(long MessquerschnittId,
                                              List<TrockenprofilGufcltigkeit> gültigkeiten) throws SQLException {
        try {
            List<TrockenprofilGufcltigkeit> bestehendeGültigkeiten = gültigkeiten
                    .stream()
                    .filter(it -> it.id().isPresent())
                    .collect(toList());
            updateTrockenprofilGültigkeiten(bestehendeGültigkeiten);

            List<TrockenprofilGufcltigkeit> anzulegendeGültigkeiten = gültigkeiten
                    .stream()
                    .filter(it -> it.id().isEmpty())
                    .collect(toList());
            List<TrockenprofilGufcltigkeit> neueGültigkeiten = insertGültigkeiten(anzulegendeGültigkeiten);

            // IDs in der Datenbank lesen:
            List<Long> idsGültigkeitenInDerDatenbank = trockenprofilRepository.idsVorhandenerTrockenprofilgültigkeiten(MessquerschnittId);

            Set<Optional<Long>> gewollteGültigkeitIds = Stream.concat(bestehendeGültigkeiten.stream().map(TrockenprofilGufcltigkeit::id),
                    neueGültigkeiten.stream().map(TrockenprofilGufcltigkeit::id)).collect(toSet());

            List<Long> idsZuLöschenderGültigkeiten = idsGültigkeitenInDerDatenbank
                    .stream()
                    .filter(id -> !gewollteGültigkeitIds.contains(Optional.of(id)))
                    .collect(toList());

            deleteGültigkeiten(idsZuLöschenderGültigkeiten);
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Trockenprofil-Gültigkeiten nicht in SQL-Datenbank speichern", e);
        }
    }

    /**
     * One update per entry. messquerschnittId() and id() must both be present, or get() throws.
     * The update can also move a Gültigkeit to another Messquerschnitt.
     */
    private void updateTrockenprofilGültigkeiten(List<TrockenprofilGufcltigkeit> gültigkeiten) throws SQLException {
        for (TrockenprofilGufcltigkeit gültigkeit : gültigkeiten) {
            try (PreparedStatement updateStatement = connection.prepareStatement(
                    "update am_trockenprofil_gueltigkeit set messquerschnitt_id=?, trockenprofil_name=?, gueltig_von=?, gueltig_bis=? where id=?")) {
                updateStatement.setLong(1, gültigkeit.messquerschnittId().get());
                updateStatement.setString(2, gültigkeit.trockenprofilName());

                // The date bounds may be absent; the helper binds them to parameters 3 and 4.
                setNullableDate(updateStatement, 3, gültigkeit.gültigVon());
                setNullableDate(updateStatement, 4, gültigkeit.gültigBis());
                updateStatement.setLong(5, gültigkeit.id().get());
                updateStatement.execute();
            }
        }
    }

    /**
     * Inserts one row per entry and returns copies with the generated ids. Each row uses the
     * entry's own messquerschnittId, not the id passed to setTrockenprofilGültigkeiten.
     */
    private List<TrockenprofilGufcltigkeit> insertGültigkeiten(List<TrockenprofilGufcltigkeit> gültigkeiten) throws SQLException {
        List<TrockenprofilGufcltigkeit> gespeicherteGültigkeiten = new ArrayList<>();

        for (TrockenprofilGufcltigkeit gültigkeit : gültigkeiten) {
            String[] generatedKeyColumns = {"id"};
            try (PreparedStatement insertStatement = connection.prepareStatement(
                    "insert into am_trockenprofil_gueltigkeit (messquerschnitt_id, trockenprofil_name, gueltig_von, gueltig_bis) values (?, ?, ?, ?)",
                    generatedKeyColumns)) {
                insertStatement.setLong(1, gültigkeit.messquerschnittId().get());
                insertStatement.setString(2, gültigkeit.trockenprofilName());

                setNullableDate(insertStatement, 3, gültigkeit.gültigVon());
                setNullableDate(insertStatement, 4, gültigkeit.gültigBis());

                insertStatement.execute();

                try (ResultSet generatedKeys = insertStatement.getGeneratedKeys()) {
                    if (!generatedKeys.next()) {
                        throw new SQLException("Für eine Trockenprofilgültigkeit konnte keine Datenbank-ID generiert werden");
                    }
                    long gültigkeitId = generatedKeys.getLong(1);
                    gespeicherteGültigkeiten.add(new TrockenprofilGufcltigkeit(
                            Optional.of(gültigkeitId),
                            gültigkeit.trockenprofilName(),
                            gültigkeit.messquerschnittId(),
                            gültigkeit.gültigVon(),
                            gültigkeit.gültigBis()));
                }
            }
        }
        return gespeicherteGültigkeiten;
    }

    /**
     * Returns early on an empty list, so no statement with an empty IN list is sent; otherwise all
     * ids are removed in one statement.
     */
    private void deleteGültigkeiten(List<Long> gültigkeitenIds) throws SQLException {
        if (gültigkeitenIds.isEmpty()) {
            return;
        }

        String idPlaceholders = listPlaceholders(gültigkeitenIds.size());
        try (PreparedStatement deleteStatement = connection.prepareStatement(
                "delete from am_trockenprofil_gueltigkeit where id in (" + idPlaceholders + ")")) {
            for (int i = 0; i < gültigkeitenIds.size(); i++) {
                deleteStatement.setLong(i + 1, gültigkeitenIds.get(i));
            }
            deleteStatement.execute();
        }
    }
}
