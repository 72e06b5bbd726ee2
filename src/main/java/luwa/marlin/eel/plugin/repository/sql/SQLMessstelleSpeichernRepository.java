/*
 * Writes locally managed stations and their local databases (station namespaces) to SQL tables.
 * Each save method inserts when the data has no reference or id, and updates otherwise. Both
 * return the key of the stored row. The two setStatementValuesFor overloads bind the shared
 * leading columns and return the next free parameter index, so callers append their own parameters
 * after them. Saving a namespace also replaces its operator rights in
 * am_messtellen_namensraum_rechte.
 */
package luwa.marlin.eel.plugin.repository.sql;

import static luwa.marlin.qmeasurement.domain.units.Units.SQUARE_KILOMETRE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import luwa.marlin.eel.domain.bearbeitung.messstelle.LokaleDatenbankSpeichernDaten;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessstelleSpeichernRepository;
import luwa.marlin.eel.domain.bearbeitung.messstelle.NichtPegelMessstelleSpeichernDaten;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public class SQLMessstelleSpeichernRepository implements MessstelleSpeichernRepository {
    private final Connection connection;

    public SQLMessstelleSpeichernRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public MessstellenVerweis speichereNichtPegelMessstelle(NichtPegelMessstelleSpeichernDaten nichtPegelMessstelle) throws Exception {
        // A present reference means the row already exists and is updated in place; otherwise a
        // new row is inserted.
        if (nichtPegelMessstelle.messstellenVerweis().isPresent()) {
            return updateNichtPegelMessstelle(nichtPegelMessstelle);
        } else {
            return erstelleNichtPegelMessstelle(nichtPegelMessstelle);
        }
    }

    @Override
    public void löscheNichtPegelMessstelle(MessstellenVerweis nichtPegelMessstellenVerweis) throws Exception {
        // References into the main database are refused before any SQL is run; only rows in the
        // local table are deleted.
        if (nichtPegelMessstellenVerweis.inHauptDatenbank()) {
            throw new IllegalArgumentException("Only local stations can be deleted. " +
                    "Station " + nichtPegelMessstellenVerweis + " is in main namespace.");
        }
        // Both the station number and the namespace must match, so a number from another namespace
        // deletes nothing.
        try (PreparedStatement deleteStatement = connection.prepareStatement(
                "delete from am_messtellen_lokal where id=? and messtellen_namensraum_id=?")) {
            deleteStatement.setLong(1, nichtPegelMessstellenVerweis.messstellenNummer());
            deleteStatement.setLong(2, nichtPegelMessstellenVerweis.lokaleDatenbankId());
            deleteStatement.execute();
        }
    }

    /**
     * The WHERE clause matches the old namespace from the reference, while the SET clause writes
     * the namespace from the data, so a station can move between namespaces. The helper binds
     * parameters 1 to 6 and returns 7.
     */
    private MessstellenVerweis updateNichtPegelMessstelle(NichtPegelMessstelleSpeichernDaten localStation) throws Exception {
        MessstellenVerweis reference = localStation
                .messstellenVerweis()
                .orElseThrow(() -> new IllegalArgumentException("Can't update local station without station reference"));
        try (PreparedStatement updateStatement = connection.prepareStatement(
                "update am_messtellen_lokal set messtellen_namensraum_id=?, " +
                        "name=?, standort=?, gewaesser=?, betreiber=?, " +
                        "einzugsgebiet_oberirdisch=? where id=? and messtellen_namensraum_id=?")) {
            int index = setStatementValuesFor(updateStatement, 1, localStation);
            // The post-increment binds the station number to 7 and the old namespace to 8.
            updateStatement.setLong(index++, reference.messstellenNummer());
            updateStatement.setLong(index, reference.lokaleDatenbankId());
            updateStatement.executeUpdate();
            // The row now lies in the namespace named by the data.
            return MessstellenVerweis.inLokalerDatenbank(localStation.lokaleDatenbankID())
                    .fürMessstellenNummer(reference.messstellenNummer());
        }
    }

    /**
     * The station number is the generated key, read with getInt; the namespace comes from the
     * data.
     */
    private MessstellenVerweis erstelleNichtPegelMessstelle(NichtPegelMessstelleSpeichernDaten localStation) throws Exception {
        String[] generatedKeyColumns = {"id"};
        try (PreparedStatement insertStatement = connection.prepareStatement(
                "insert into am_messtellen_lokal (" +
                        "messtellen_namensraum_id, name, standort, gewaesser, betreiber, " +
                        "einzugsgebiet_oberirdisch) values (?, ?, ?, ?, ?, ?)",
                generatedKeyColumns)) {
            setStatementValuesFor(insertStatement, 1, localStation);
            insertStatement.execute();
            try (ResultSet generatedKeys = insertStatement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    return MessstellenVerweis
                            .inLokalerDatenbank(localStation.lokaleDatenbankID())
                            .fürMessstellenNummer(generatedKeys.getInt(1));
                }
            }
        }
        // Reached only when the driver returns no key row.
        throw new SQLException("No ID generated for local station");
    }

    /**
     * The binding order must match the column order of both the insert and the update statement.
     * Started at 1, the method binds six parameters and returns 7. The catchment area is converted
     * to square kilometres and stored as a double.
     */
    private int setStatementValuesFor(PreparedStatement statement, int firstParameterIndex,
                                      NichtPegelMessstelleSpeichernDaten localStation) throws SQLException {
        int index = firstParameterIndex;
        statement.setLong(index++, localStation.lokaleDatenbankID());
        statement.setString(index++, localStation.name());
        statement.setString(index++, localStation.standort());
        statement.setString(index++, localStation.gewässer());
        statement.setString(index++, localStation.betreiber());
        statement.setDouble(index++, localStation.einzugsgebietgröße()
                .to(SQUARE_KILOMETRE)
                .getValue()
                .doubleValue());
        return index;
    }

    @Override
    public long speichereLokaleDatenbank(LokaleDatenbankSpeichernDaten lokaleDatenbank) throws Exception {
        // A present id means the namespace exists and is updated; otherwise it is inserted, and
        // its generated id is returned.
        if (lokaleDatenbank.id().isPresent()) {
            return updateLokaleDatenbank(lokaleDatenbank);
        } else {
            return erstelleLokaleDatenbank(lokaleDatenbank);
        }
    }

    @Override
    public void löscheLokaleDatenbank(long lokaleDatenbankID) throws Exception {
        // Issues only this single delete on the namespace table.
        try (PreparedStatement deleteStatement = connection.prepareStatement(
                "delete from am_messtellen_namensraum where id=?")) {
            deleteStatement.setLong(1, lokaleDatenbankID);
            deleteStatement.execute();
        }
    }

    /**
     * Missing ids are rejected. The name is bound to 1 and the id to 2, and then the operator
     * rights are replaced.
     */
    private long updateLokaleDatenbank(LokaleDatenbankSpeichernDaten lokaleDatenbank) throws Exception {
        Long id = lokaleDatenbank
                .id()
                .orElseThrow(() -> new IllegalArgumentException("Can't update station namespace without ID"));
        // REMARK: The user_id field is set on creation and is not modified here.
        try (PreparedStatement updateStatement = connection.prepareStatement(
                "update am_messtellen_namensraum set name=? "
                        + "where id=?")) {
            int index = setStatementValuesFor(updateStatement, 1, lokaleDatenbank);
            updateStatement.setLong(index, id);
            updateStatement.executeUpdate();
        }
        saveStationNamespaceOperatorIds(id, lokaleDatenbank.betreiberIDs());
        return id;
    }

    /**
     * The name is bound to 1 and the user id to 2. The generated key is read with getInt and
     * widened to long before the operator rights are written.
     */
    private long erstelleLokaleDatenbank(LokaleDatenbankSpeichernDaten lokaleDatenbank) throws Exception {
        // REMARK: The user_id field is never updated, so its value is
        //         set here on insert.
        String[] generatedKeyColumns = {"id"};
        long id;
        try (PreparedStatement insertStatement = connection.prepareStatement(
                "insert into am_messtellen_namensraum (name, user_id) "
                        + "values (?, ?)",
                generatedKeyColumns)) {
            int index = setStatementValuesFor(insertStatement, 1, lokaleDatenbank);
            insertStatement.setLong(index, lokaleDatenbank.benutzerID());
            insertStatement.execute();
            try (ResultSet generatedKeys = insertStatement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    id = generatedKeys.getInt(1);
                } else {
                    throw new SQLException("No ID generated for station namespace");
                }
            }
        }
        saveStationNamespaceOperatorIds(id, lokaleDatenbank.betreiberIDs());
        return id;
    }

    /**
     * Replaces all rights rows of the namespace: it deletes them first and then inserts one row
     * per operator id, so an empty list leaves none and a repeated id is inserted once per
     * occurrence.
     */
    private void saveStationNamespaceOperatorIds(long stationNamespaceId, Iterable<Long> operatorIds) throws Exception {
        try (PreparedStatement deleteStatement = connection.prepareStatement(
                "delete from am_messtellen_namensraum_rechte where messtellen_namensraum_id=?")) {
            deleteStatement.setLong(1, stationNamespaceId);
            deleteStatement.execute();
        }
        for (long operatorId : operatorIds) {
            try (PreparedStatement insertStatement = connection.prepareStatement(
                    "insert into am_messtellen_namensraum_rechte (" +
                            "messtellen_namensraum_id, betreiber_id) values (?, ?)")) {
                insertStatement.setLong(1, stationNamespaceId);
                insertStatement.setLong(2, operatorId);
                insertStatement.execute();
            }
        }
    }

    /**
     * Binds only the name. Started at 1, it returns 2, the index both namespace statements use
     * next.
     */
    private int setStatementValuesFor(PreparedStatement statement, int firstParameterIndex,
                                      LokaleDatenbankSpeichernDaten stationNamespace) throws SQLException {
        int index = firstParameterIndex;
        statement.setString(index++, stationNamespace.name());
        return index;
    }
}
