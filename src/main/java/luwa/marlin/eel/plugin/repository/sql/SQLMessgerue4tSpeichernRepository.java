/*
 * Writes Messflufcgel, Eichgleichung, Flufcgelkuf6rper, Schaufel, Zue4hlgerue4t, Bediengerue4t and
 * Sonde records into their SQL tables through one JDBC connection and returns the database id of
 * each row. Every public save method checks whether the domain object already carries an id. If it
 * does, the method runs an UPDATE keyed by that id; otherwise it runs an INSERT and asks the
 * driver for the generated id. For each type an overloaded setzeWerteFürStatement binds the fields
 * in the same order as the column list of the SQL. It returns the next free parameter index, which
 * the update paths use for the trailing "where id=?". Saving an Eichgleichung also replaces all of
 * its section rows in a second table after the main row is written.
 */
package luwa.marlin.eel.plugin.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4tSpeichernRepository;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.EichgleichungsAbschnitt;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers;

import tech.units.indriya.unit.Units;

/**
 * Implements the domain save port. Every statement is prepared on the single connection passed to
 * the constructor and is closed by try-with-resources before the method returns.
 */
public class SQLMessgerue4tSpeichernRepository implements Messgerue4tSpeichernRepository {

    /**
     * Shared by every method here. No method in this class commits, rolls back or closes it, so
     * those steps stay with whoever supplied it.
     */
    private final Connection connection;

    public SQLMessgerue4tSpeichernRepository(Connection connection) {
        this.connection = connection;
    }

    /**
     * The presence of an id picks update or insert. Both branches return the row id: the existing
     * id for a known object and the generated key for a new one.
     */
    @Override
    public long speichereMessflügel(final Messflufcgel messflügel) throws Exception {
        if (messflügel.id().isPresent()) {
            return aktualisiereMessflügel(messflügel);
        } else {
            return erstelleMessflügel(messflügel);
        }
    }

    /**
     * The orElseThrow guard only fires if this is reached without the id check in
     * speichereMessflügel; through that path the id is always present.
     */
    private long aktualisiereMessflügel(final Messflufcgel messflügel) throws Exception {
        final var id = messflügel.id().orElseThrow(() -> new IllegalArgumentException(
            "Ein Messflügel ohne Datenbank-ID kann nicht aktualisiert werden"
        ));

        // This column order must match the binding order in setzeWerteFürStatement for
        // Messflufcgel. The nine columns become placeholders 1 to 9, and updateSQL appends where
        // id=? as placeholder 10.
        final var sql = updateSQL("am_messfluegel", List.of(
            "fluegelkoerper_id",
            "schaufel_id",
            "befestigung",
            "eichdatum",
            "gueltig_von",
            "gueltig_bis",
            "resttiefe",
            "eichgleichung_id",
            "bemerkung"
        ));

        try (var statement = connection.prepareStatement(sql)) {
            // Binding starts at 1 and returns 10 after the nine fields, which is exactly the
            // position of the id placeholder in the where clause.
            var index = setzeWerteFürStatement(statement, 1, messflügel);
            statement.setLong(index, id);
            statement.executeUpdate();
        }

        return id;
    }

    private long erstelleMessflügel(final Messflufcgel messflügel) throws Exception {
        // Naming the id column tells the driver which generated value to hand back through
        // getGeneratedKeys.
        final var generatedKeyColumns = new String[] { "id" };

        // Uses the same columns in the same order as the update, so the shared binder fills
        // placeholders 1 to 9. Its returned index is ignored because an insert has no where
        // clause.
        final var sql = insertSQL("am_messfluegel", List.of(
            "fluegelkoerper_id",
            "schaufel_id",
            "befestigung",
            "eichdatum",
            "gueltig_von",
            "gueltig_bis",
            "resttiefe",
            "eichgleichung_id",
            "bemerkung"
        ));

        try (var statement = connection.prepareStatement(sql, generatedKeyColumns)) {
            setzeWerteFürStatement(statement, 1, messflügel);
            statement.execute();

            // The key result set is closed by its own try. If it holds no row, control leaves both
            // blocks and reaches the SQLException below instead of returning a default id.
            try (final var generatedKeys = statement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    return generatedKeys.getInt(1);
                }
            }
        }

        throw new SQLException("Es wurde keine Datenbank-ID für den Messflügel generiert");
    }

    /**
     * Binds the nine Messflufcgel fields from the given start index and returns the index after
     * the last one. Resttiefe is converted to metres before its double value is taken, so a depth
     * of 30 cm is written as 0.3. Befestigung is stored as its numeric id().
     */
    private int setzeWerteFürStatement(final PreparedStatement statement, final int indexErsterParameter, final Messflufcgel messflügel)
        throws SQLException {
        var index = indexErsterParameter;
        statement.setLong(index++, messflügel.flügelkörperId());
        statement.setLong(index++, messflügel.schaufelId());
        statement.setInt(index++, messflügel.befestigung().id());
        statement.setTimestamp(index++, SQLHelpers.timestamp(messflügel.eichdatum()));
        statement.setTimestamp(index++, SQLHelpers.timestamp(messflügel.gültigVon()));
        statement.setTimestamp(index++, SQLHelpers.timestamp(messflügel.gültigBis()));
        statement.setDouble(index++, messflügel.resttiefe().to(Units.METRE).getValue().doubleValue());
        statement.setLong(index++, messflügel.eichgleichungsId());
        statement.setString(index++, messflügel.bemerkung());
        return index;
    }

    /**
     * Dispatches like the other save methods, but both branches also rewrite the section rows for
     * the resulting id.
     */
    @Override
    public long speichereEichgleichung(final Eichgleichung eichgleichung) throws Exception {
        if (eichgleichung.id().isPresent()) {
            return aktualisiereEichgleichung(eichgleichung);
        } else {
            return erstelleEichgleichung(eichgleichung);
        }
    }

    private long aktualisiereEichgleichung(final Eichgleichung eichgleichung) throws Exception {
        final var id = eichgleichung.id().orElseThrow(() -> new IllegalArgumentException(
                "Eine Eichgleichung ohne Datenbank-ID kann nicht aktualisiert werden"
        ));

        // The three columns bind to placeholders 1 to 3, which leaves 4 for the id in the where
        // clause.
        final var sql = updateSQL("am_eichgleichung", List.of(
                "resttiefe",
                "eichnummer",
                "bemerkung"
        ));

        try (var statement = connection.prepareStatement(sql)) {
            var index = setzeWerteFürStatement(statement, 1, eichgleichung);
            statement.setLong(index, id);
            statement.executeUpdate();
        }

        // Runs only after the main row has been updated, so the sections are replaced under the
        // same id. If this step throws, the update above has already been executed.
        speichereEichgleichungsAbschnitte(id, eichgleichung.abschnitte());

        return id;
    }

    private long erstelleEichgleichung(final Eichgleichung eichgleichung) throws Exception {
        final var generatedKeyColumns = new String[] { "id" };

        final var sql = insertSQL("am_eichgleichung", List.of(
                "resttiefe",
                "eichnummer",
                "bemerkung"
        ));

        // Declared before the try so it can be assigned inside and used after the statement is
        // closed. The else branch throws, so every path that reaches the section save has a value.
        final long eichgleichungsId;
        try (var statement = connection.prepareStatement(sql, generatedKeyColumns)) {
            setzeWerteFürStatement(statement, 1, eichgleichung);
            statement.execute();

            try (final var generatedKeys = statement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    // The generated key is read with getInt and widened to the long id.
                    eichgleichungsId = generatedKeys.getInt(1);
                }
                else {
                    throw new SQLException("Es wurde keine Datenbank-ID für die Eichgleichung generiert");
                }
            }
        }

        // Sections can only be written once the generated id is known, because each section row
        // refers to it through eichgleichung_id. For a new equation the delete that runs first
        // finds nothing to remove.
        speichereEichgleichungsAbschnitte(eichgleichungsId, eichgleichung.abschnitte());

        return eichgleichungsId;
    }

    /**
     * Replaces the sections rather than merging them: every stored section of the equation is
     * deleted before the given list is inserted. Sections dropped from the list therefore
     * disappear, and the stored rows match the list passed in. With an empty list the loop queues
     * nothing, so the equation ends up with no section rows.
     */
    private void speichereEichgleichungsAbschnitte(
            final long eichgleichungsId,
            final List<EichgleichungsAbschnitt> abschnitte) throws SQLException {
        löscheEichgleichungsAbschnitte(eichgleichungsId);
        insertEichgleichungsAbschnitte(eichgleichungsId, abschnitte);
    }

    private void löscheEichgleichungsAbschnitte(final long eichgleichungsId) throws SQLException {
        final var sql = "delete from am_eichgleichung_abschnitt where eichgleichung_id=?";
        try (var statement = connection.prepareStatement(sql)) {
            statement.setLong(1, eichgleichungsId);
            statement.execute();
        }
    }

    private void insertEichgleichungsAbschnitte(
            final long eichgleichungsId,
            final Iterable<EichgleichungsAbschnitt> abschnitte) throws SQLException {
        // The parameter positions below are fixed at 1 to 4 and must follow this column order:
        // ende, gradient, offset, eichgleichung_id.
        final var sql = insertSQL("am_eichgleichung_abschnitt", List.of(
                "ende",
                "gradient",
                "offset",
                "eichgleichung_id"
        ));

        // One prepared statement serves every section. Each pass overwrites all four parameters
        // and queues a row with addBatch, and executeBatch sends the queued rows together.
        // Steigung goes into gradient and versatzY into offset.
        try (var statement = connection.prepareStatement(sql)) {
            for (var abschnitt : abschnitte) {
                // Ende is bound through the nullable helper, while gradient and offset are bound
                // as plain doubles.
                SQLHelpers.setNullableDouble(statement, 1, abschnitt.ende());
                statement.setDouble(2, abschnitt.steigung());
                statement.setDouble(3, abschnitt.versatzY());
                statement.setLong(4, eichgleichungsId);
                statement.addBatch();
            }

            statement.executeBatch();
        }
    }

    /**
     * Binds resttiefe converted to metres, then eichnummer and bemerkung, and returns the start
     * index plus three, so a start of 1 yields 4.
     */
    private int setzeWerteFürStatement(final PreparedStatement statement, final int indexErsterParameter, final Eichgleichung eichgleichung)
            throws SQLException {
        var index = indexErsterParameter;
        statement.setDouble(index++, eichgleichung.resttiefe().to(Units.METRE).getValue().doubleValue());
        statement.setString(index++, eichgleichung.eichnummer());
        statement.setString(index++, eichgleichung.bemerkung());
        return index;
    }

    /**
     * Same dispatch on id presence as the other save methods.
     */
    @Override
    public long speichereFlügelkörper(final Flufcgelkuf6rper flügelkörper) throws Exception {
        if (flügelkörper.id().isPresent()) {
            return aktualisiereFlügelkörper(flügelkörper);
        } else {
            return erstelleFlügelkörper(flügelkörper);
        }
    }

    private long aktualisiereFlügelkörper(final Flufcgelkuf6rper flügelkörper) throws Exception {
        final var id = flügelkörper.id().orElseThrow(() -> new IllegalArgumentException(
                "Ein Flügelkörper ohne Datenbank-ID kann nicht aktualisiert werden"
        ));

        // The eight columns bind to placeholders 1 to 8, and the id lands at 9.
        final var sql = updateSQL("am_fluegelkoerper", List.of(

                "fluegelkoerper_nr",
                "aufbewahrungsort",
                "hersteller",
                "typ",
                "bezeichnung",
                "baujahr",
                "ausscheidedatum",
                "bemerkung"
        ));

        try (var statement = connection.prepareStatement(sql)) {
            var index = setzeWerteFürStatement(statement, 1, flügelkörper);
            statement.setLong(index, id);
            statement.executeUpdate();
        }

        return id;
    }

    private long erstelleFlügelkörper(final Flufcgelkuf6rper flügelkörper) throws Exception {
        final var generatedKeyColumns = new String[] { "id" };

        final var sql = insertSQL("am_fluegelkoerper", List.of(
                "fluegelkoerper_nr",
                "aufbewahrungsort",
                "hersteller",
                "typ",
                "bezeichnung",
                "baujahr",
                "ausscheidedatum",
                "bemerkung"
        ));

        try (var statement = connection.prepareStatement(sql, generatedKeyColumns)) {
            setzeWerteFürStatement(statement, 1, flügelkörper);
            statement.execute();

            // As with the other inserts, a result without a row leads to the SQLException after
            // the try.
            try (final var generatedKeys = statement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    return generatedKeys.getInt(1);
                }
            }
        }

        throw new SQLException("Es wurde keine Datenbank-ID für den Flügelkörper generiert");
    }

    /**
     * Binds the eight Flufcgelkuf6rper fields in the column order above. Baujahr and
     * ausscheidedatum both pass through SQLHelpers.timestamp and are stored as timestamps.
     */
    private int setzeWerteFürStatement(final PreparedStatement statement, final int indexErsterParameter, final Flufcgelkuf6rper flügelkörper)
            throws SQLException {
        var index = indexErsterParameter;
        statement.setString(index++, flügelkörper.flügelkörperNummer());
        statement.setString(index++, flügelkörper.aufbewahrungsort());
        statement.setString(index++, flügelkörper.hersteller());
        statement.setString(index++, flügelkörper.typ());
        statement.setString(index++, flügelkörper.bezeichnung());
        statement.setTimestamp(index++, SQLHelpers.timestamp(flügelkörper.baujahr()));
        statement.setTimestamp(index++, SQLHelpers.timestamp(flügelkörper.ausscheidedatum()));
        statement.setString(index++, flügelkörper.bemerkung());
        return index;
    }

    @Override
    public long speichereSchaufel(final Schaufel schaufel) throws Exception {
        if (schaufel.id().isPresent()) {
            return aktualisiereSchaufel(schaufel);
        } else {
            return erstelleSchaufel(schaufel);
        }
    }

    private long aktualisiereSchaufel(final Schaufel schaufel) throws Exception {
        final var id = schaufel.id().orElseThrow(() -> new IllegalArgumentException(
                "Eine Schaufel ohne Datenbank-ID kann nicht aktualisiert werden"
        ));

        // Eleven columns, so the binder returns 12, and the id is bound there.
        final var sql = updateSQL("am_schaufel", List.of(
                "schaufel_nr",
                "hersteller",
                "aufbewahrungsort",
                "vmin",
                "vmax",
                "impulse_pro_umdrehung",
                "schaufeldurchmesser",
                "schaufelsteigung",
                "baujahr",
                "ausscheidedatum",
                "bemerkung"
        ));

        try (var statement = connection.prepareStatement(sql)) {
            var index = setzeWerteFürStatement(statement, 1, schaufel);
            statement.setLong(index, id);
            statement.executeUpdate();
        }

        return id;
    }

    private long erstelleSchaufel(final Schaufel schaufel) throws Exception {
        final var generatedKeyColumns = new String[] { "id" };

        final var sql = insertSQL("am_schaufel", List.of(
                "schaufel_nr",
                "hersteller",
                "aufbewahrungsort",
                "vmin",
                "vmax",
                "impulse_pro_umdrehung",
                "schaufeldurchmesser",
                "schaufelsteigung",
                "baujahr",
                "ausscheidedatum",
                "bemerkung"
        ));

        try (var statement = connection.prepareStatement(sql, generatedKeyColumns)) {
            setzeWerteFürStatement(statement, 1, schaufel);
            statement.execute();

            // The generated key is read back exactly as in the other inserts, and a missing row
            // ends in the exception below.
            try (final var generatedKeys = statement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    return generatedKeys.getInt(1);
                }
            }
        }

        throw new SQLException("Es wurde keine Datenbank-ID für die Schaufel generiert");
    }

    /**
     * Binds the eleven Schaufel fields in column order. vmin and vmax go to the nullable helper
     * with metres per second as the target unit. Diameter and pitch are converted to metres and
     * bound as plain doubles, so a pitch of 25 cm is written as 0.25.
     */
    private int setzeWerteFürStatement(final PreparedStatement statement, final int indexErsterParameter, final Schaufel schaufel)
            throws SQLException {
        var index = indexErsterParameter;
        statement.setString(index++, schaufel.schaufelNummer());
        statement.setString(index++, schaufel.hersteller());
        statement.setString(index++, schaufel.aufbewahrungsort());
        SQLHelpers.setNullableAmount(statement, index++, schaufel.vmin(), Units.METRE_PER_SECOND);
        SQLHelpers.setNullableAmount(statement, index++, schaufel.vmax(), Units.METRE_PER_SECOND);
        statement.setInt(index++, schaufel.impulseProUmdrehung());
        statement.setDouble(index++, schaufel.schaufeldurchmesser().to(Units.METRE).getValue().doubleValue());
        statement.setDouble(index++, schaufel.schaufelsteigung().to(Units.METRE).getValue().doubleValue());
        statement.setTimestamp(index++, SQLHelpers.timestamp(schaufel.baujahr()));
        statement.setTimestamp(index++, SQLHelpers.timestamp(schaufel.ausscheidedatum()));
        statement.setString(index++, schaufel.bemerkung());
        return index;
    }

    /**
     * Unlike the generated statements above, the update and insert for this type use written-out
     * SQL. A column change must therefore be made in both strings and in the matching binder.
     */
    @Override
    public long speichereZählgerät(final Zue4hlgerue4t zählgerät) throws Exception {
        if (zählgerät.id().isPresent()) {
            return aktualisiereZählgerät(zählgerät);
        } else {
            return erstelleZählgerät(zählgerät);
        }
    }

    private long aktualisiereZählgerät(final Zue4hlgerue4t zählgerät) throws Exception {
        final var id = zählgerät.id().orElseThrow(() -> new IllegalArgumentException(
                "Zählgerät kann nicht aktualisiert werden, da es keine Datenbank-ID hat"
        ));

        // Six SET placeholders are followed by the id as the seventh. The binder, started at 1,
        // returns 7 for it.
        final var sql = "UPDATE am_zaehlgeraet SET zaehlgeraet_nr=?, hersteller=?, bezeichnung=?, aufbewahrungsort=?, auto_erfassung=?, bemerkung=? WHERE id=?";

        try (final var statement = connection.prepareStatement(sql)) {
            final var index = setzeWerteFürStatement(statement, 1, zählgerät);
            statement.setLong(index, id);
            statement.executeUpdate();
            return id;
        }
    }

    private long erstelleZählgerät(final Zue4hlgerue4t zählgerät) throws Exception {
        final var generatedKeyColumns = new String[] { "id" };

        // This string is kept in step with the UPDATE above by hand. The same binder fills its six
        // placeholders in the same order.
        final var sql = "INSERT INTO am_zaehlgeraet (zaehlgeraet_nr, hersteller, bezeichnung, aufbewahrungsort, auto_erfassung, bemerkung) VALUES (?, ?, ?, ?, ?, ?)";

        try (final var statement = connection.prepareStatement(sql, generatedKeyColumns)) {
            setzeWerteFürStatement(statement, 1, zählgerät);
            statement.execute();

            try (final var generatedKeys = statement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    return generatedKeys.getInt(1);
                }
            }
        }

        throw new SQLException("Für das Zählgerät wurde keine Datenbank-ID generiert");
    }

    private int setzeWerteFürStatement(final PreparedStatement statement, final int indexErsterParameter, final Zue4hlgerue4t zählgerät)
            throws SQLException {
        var index = indexErsterParameter;
        statement.setString(index++, zählgerät.zählgerätNummer());
        statement.setString(index++, zählgerät.hersteller());
        statement.setString(index++, zählgerät.bezeichnung());
        statement.setString(index++, zählgerät.aufbewahrungsort());
        // automatischeErfassung is stored as its numeric id() in auto_erfassung.
        statement.setInt(index++, zählgerät.automatischeErfassung().id());
        statement.setString(index++, zählgerät.bemerkung());
        return index;
    }

    /**
     * Same dispatch on id presence as the other save methods.
     */
    @Override
    public long speichereBediengerät(final Bediengerue4t bediengerät) throws Exception {
        if (bediengerät.id().isPresent()) {
            return aktualisiereBediengerät(bediengerät);
        } else {
            return erstelleBediengerät(bediengerät);
        }
    }

    private long aktualisiereBediengerät(final Bediengerue4t bediengerät) throws Exception {
        final var id = bediengerät.id().orElseThrow(() -> new IllegalArgumentException(
                "Bediengerät kann nicht aktualisiert werden, da es keine Datenbank-ID hat"
        ));

        // Same shape as the Zue4hlgerue4t update except that the number column is geraete_nr. The
        // id is again the seventh placeholder.
        final var sql = "UPDATE am_bediengeraet SET geraete_nr=?, hersteller=?, bezeichnung=?, aufbewahrungsort=?, auto_erfassung=?, bemerkung=? WHERE id=?";

        try (final var statement = connection.prepareStatement(sql)) {
            final var index = setzeWerteFürStatement(statement, 1, bediengerät);
            statement.setLong(index, id);
            statement.executeUpdate();
            return id;
        }
    }

    private long erstelleBediengerät(final Bediengerue4t bediengerät) throws Exception {
        final var generatedKeyColumns = new String[] { "id" };

        // Must list the same six columns in the same order as the UPDATE, because both share one
        // binder.
        final var sql = "INSERT INTO am_bediengeraet (geraete_nr, hersteller, bezeichnung, aufbewahrungsort, auto_erfassung, bemerkung) VALUES (?, ?, ?, ?, ?, ?)";

        try (final var statement = connection.prepareStatement(sql, generatedKeyColumns)) {
            setzeWerteFürStatement(statement, 1, bediengerät);
            statement.execute();

            try (final var generatedKeys = statement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    return generatedKeys.getInt(1);
                }
            }
        }

        throw new SQLException("Für das Bediengerät wurde keine Datenbank-ID generiert");
    }

    private int setzeWerteFürStatement(final PreparedStatement statement, final int indexErsterParameter, final Bediengerue4t bediengerät)
            throws SQLException {
        var index = indexErsterParameter;
        statement.setString(index++, bediengerät.gerätenummer());
        statement.setString(index++, bediengerät.hersteller());
        statement.setString(index++, bediengerät.bezeichnung());
        statement.setString(index++, bediengerät.aufbewahrungsort());
        // As for Zue4hlgerue4t, automatischeErfassung is written as its id() into auto_erfassung.
        statement.setInt(index++, bediengerät.automatischeErfassung().id());
        statement.setString(index++, bediengerät.bemerkung());
        return index;
    }

    @Override
    public long speichereSonde(final Sonde sonde) throws Exception {
        if (sonde.id().isPresent()) {
            return aktualisiereSonde(sonde);
        } else {
            return erstelleSonde(sonde);
        }
    }

    private long aktualisiereSonde(final Sonde sonde) throws Exception {
        final var id = sonde.id().orElseThrow(() -> new IllegalArgumentException(
                "Sonde kann nicht aktualisiert werden, da sie keine Datenbank-ID hat"
        ));

        // Fourteen columns, so the binder returns 15, which is the position of the id placeholder.
        final var sql = updateSQL("am_sonde", List.of(
                "sonde_nr",
                "hersteller",
                "bezeichnung",
                "aufbewahrungsort",
                "typ",
                "befestigung",
                "resttiefe",
                "vmin",
                "vmax",
                "pruefdatum",
                "gueltig_bis",
                "baujahr",
                "ausscheidedatum",
                "bemerkung"
        ));

        try (final var statement = connection.prepareStatement(sql)) {
            final var index = setzeWerteFürStatement(statement, 1, sonde);
            statement.setLong(index, id);
            statement.executeUpdate();
            return id;
        }
    }

    private long erstelleSonde(final Sonde sonde) throws Exception {
        final var generatedKeyColumns = new String[] { "id" };

        // Same column list and order as the update; the binder fills placeholders 1 to 14 and its
        // returned index is ignored.
        final var sql = insertSQL("am_sonde", List.of(
                "sonde_nr",
                "hersteller",
                "bezeichnung",
                "aufbewahrungsort",
                "typ",
                "befestigung",
                "resttiefe",
                "vmin",
                "vmax",
                "pruefdatum",
                "gueltig_bis",
                "baujahr",
                "ausscheidedatum",
                "bemerkung"
        ));

        try (final var statement = connection.prepareStatement(sql, generatedKeyColumns)) {
            setzeWerteFürStatement(statement, 1, sonde);
            statement.execute();

            try (final var generatedKeys = statement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    return generatedKeys.getInt(1);
                }
            }
        }

        throw new SQLException("Für die Sonde wurde keine Datenbank-ID generiert");
    }

    private int setzeWerteFürStatement(final PreparedStatement statement, final int indexErsterParameter, final Sonde sonde)
            throws SQLException {
        var index = indexErsterParameter;
        statement.setString(index++, sonde.sondenNummer());
        statement.setString(index++, sonde.hersteller());
        statement.setString(index++, sonde.bezeichnung());
        statement.setString(index++, sonde.aufbewahrungsort());
        statement.setString(index++, sonde.typ());
        // Befestigung is optional here, unlike on Messflufcgel. A present value contributes its id
        // and an absent one becomes an empty OptionalInt; both are handed to setNullableInt.
        final var mounting = sonde.befestigung();
        final var mountingId = mounting
                .map(it -> OptionalInt.of(it.id()))
                .orElseGet(OptionalInt::empty);
        SQLHelpers.setNullableInt(statement, index++, mountingId);
        // Unlike the other types, a Sonde stores its resttiefe in centimetres, so a depth of 0.4 m
        // is written as 40.0.
        statement.setDouble(index++, sonde.resttiefe().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue());
        // vmin and vmax use the same nullable helper and target unit as on Schaufel.
        SQLHelpers.setNullableAmount(statement, index++, sonde.vmin(), Units.METRE_PER_SECOND);
        SQLHelpers.setNullableAmount(statement, index++, sonde.vmax(), Units.METRE_PER_SECOND);
        statement.setTimestamp(index++, SQLHelpers.timestamp(sonde.prüfdatum()));
        statement.setTimestamp(index++, SQLHelpers.timestamp(sonde.gültigBis()));
        statement.setTimestamp(index++, SQLHelpers.timestamp(sonde.baujahr()));
        statement.setTimestamp(index++, SQLHelpers.timestamp(sonde.ausscheidedatum()));
        statement.setString(index++, sonde.bemerkung());
        return index;
    }

    /**
     * Generates one ? per column and joins them with commas. For table t and columns [a, b] the
     * result is "insert into t (a, b) values (?, ?)". Table and column names are joined into the
     * text as given, and every caller here passes string literals.
     */
    private static String insertSQL(final String tableName, final List<String> columnNames) {
        final var valuePlaceholders = Stream.generate(() -> "?")
                .limit(columnNames.size())
                .collect(Collectors.joining(", "));

        return "insert into " + tableName
                + " (" + String.join(", ", columnNames) + ")"
                + " values (" + valuePlaceholders + ")";
    }

    /**
     * For table t and columns [a, b] the result is "update t set a=?, b=? where id=?". The id is
     * therefore always the placeholder right after the last column, at position columnNames.size()
     * + 1, which is what the binders return when started at 1.
     */
    private static String updateSQL(final String tableName, final List<String> columnNames) {
        final var setClauses = columnNames.stream()
                .map(columnName -> columnName + "=?")
                .collect(Collectors.joining(", "));

        return "update " + tableName + " set " + setClauses + " where id=?";
    }

}
