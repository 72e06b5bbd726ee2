/*
 * Copies discharge-measurement data from the HYAP schema on one connection into the am_* tables on
 * a second connection, then fills in the derived values. Each import step first empties its target
 * tables and recreates their sequences. It then inserts rows that keep the HYAP identifier, either
 * in an import column or in the foreign-key column itself. Afterwards, update statements swap
 * those HYAP identifiers for the new target ids. startImport sets the order of the steps: devices,
 * measurements with verticals and points, protocols, dates, directly copied results,
 * recalculation, and last the results of measurements whose Q is zero. Later steps read rows and
 * id links that earlier steps wrote, so the order must be kept.
 */
package luwa.marlin.eel.migrationtools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import javax.sql.DataSource;

import luwa.marlin.configuration.stammdaten.Stammdaten;
import luwa.marlin.configuration.stammdaten.StammdatenKonfiguration;
import luwa.marlin.eel.DataSources;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessquerschnittAlt;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Niederschlag;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.VerkrautungsZustand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wassertiefe;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers;
import luwa.marlin.qmeasurement.technical.time.Clock;

/**
 * Program zum Einlesen von alten Abflussdaten aus der Datenbank von HYAP.
 *
 */
public class Importer {

    /**
     * Shared master-data configuration. Only its pegeldatenView name is used here, concatenated
     * into the station lookups of updateProtocolReferences.
     */
    private static final Stammdaten stammdaten = StammdatenKonfiguration.stammdaten();

    /**
     * Entry point. The arguments are ignored, and any exception from a step ends the program after
     * both connections have been closed.
     */
    public static void main(String[] args) throws Exception {
        new Importer().startImport();
    }

    /**
     * Opens the HYAP source connection and the target connection together and runs every step on
     * them. The order carries dependencies: vertical device links need the device tables, protocol
     * device links need the verticals, the date updates need both measurements and protocols, and
     * importMeasurementsWithZeroQ selects on q only after the Recalculator has run.
     * try-with-resources closes both connections even when a step throws.
     */
    private void startImport() throws Exception {
        DataSources dataSources = new DataSources();
        DataSource ohyd = dataSources.ohydDataSource();
        DataSource pegeldaten = dataSources.pegeldatenDataSource();
        try (Connection source = ohyd.getConnection();
                Connection target = pegeldaten.getConnection()) {
            importDevices(source, target);
            importMeasurementData(source, target);
            importProtocols(source, target);
            importMeasurementStartAndEndDates(source, target);
            importMeasurementsWithoutVerticals(source, target);
            importVforObservationsWithoutMeasurementDevice(source, target);
            // Runs once the verticals, the points, the directly copied v values and the results of
            // measurements without verticals are all in place. The Recalculator decides for itself
            // which measurements count as uncalculated.
            new Recalculator().calculateAllUncalculatedMeasurements(target);
            importMeasurementsWithZeroQ(source, target);
        }
    }

    /**
     * Empties all seven device tables first, then fills them with HYAP ids still in the reference
     * columns. updateIdReferences must run last, because it looks up every referenced table by
     * import_id. Run earlier, it would find empty tables and turn the references into NULL.
     */
    private void importDevices(Connection source, Connection target) throws SQLException {
        resetDeviceRelatedTables(target);
        importMeasurementDevices(source, target);
        importDeviceBodies(source, target);
        importPropellers(source, target);
        importSensors(source, target);
        importCountingDevices(source, target);
        importCalibrationEquations(source, target);
        updateIdReferences(target);
    }

    /**
     * Empties the device tables and restarts their id sequences, so a repeated run begins with
     * fresh numbering and does not add rows with duplicate import_id values.
     */
    private void resetDeviceRelatedTables(Connection target) throws SQLException {
        resetTableWithSequence(target, "am_messfluegel");
        resetTableWithSequence(target, "am_fluegelkoerper");
        resetTableWithSequence(target, "am_schaufel");
        resetTableWithSequence(target, "am_sonde");
        resetTableWithSequence(target, "am_zaehlgeraet");
        resetTableWithSequence(target, "am_eichgleichung");
        resetTableWithSequence(target, "am_eichgleichung_abschnitt");
    }

    /**
     * Copies each hyap.mfkkennzeichen row into am_messfluegel. fluegelkoerper_id and schaufel_id
     * first receive the HYAP foreign keys. eichgleichung_id receives the row's own ident_l,
     * because importCalibrationEquations builds one equation from the same row with the same
     * import_id. updateIdReferences later replaces all three with target ids.
     */
    private void importMeasurementDevices(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Messflügel...");
        try (PreparedStatement queryDevices = source.prepareStatement("select d.ident_l, d.fk_id_l, d.s_id_l, d.befestigung_l, d.prdate_dd, d.gueltigende_dd, d.resttiefe_fl from hyap.mfkkennzeichen d");
                PreparedStatement insertDevices = target.prepareStatement("insert into am_messfluegel (import_id, fluegelkoerper_id, schaufel_id, befestigung, eichdatum, gueltig_bis, resttiefe, eichgleichung_id) values (?, ?, ?, ?, ?, ?, ?, ?)");
                ResultSet rs = queryDevices.executeQuery()) {
            while (rs.next()) {
                long importId = rs.getLong("ident_l");
                long oldDeviceBodyId = rs.getLong("fk_id_l");
                long oldPropellerId = rs.getLong("s_id_l");
                OptionalInt mountingId = ImporterMappings.mountingId(SQLHelpers.getNullableInt(rs, "befestigung_l"));
                ZonedDateTime calibrationDate = SQLHelpers.getDateTime(rs, "prdate_dd");
                ZonedDateTime validUntilDate = SQLHelpers.getDateTime(rs, "gueltigende_dd");
                double restDepth = rs.getDouble("resttiefe_fl");
                // The running index keeps the parameter positions in step with the column list of
                // the insert. The eighth slot holds importId in the eichgleichung_id column until
                // updateIdReferences translates it.
                int index = 0;
                ++index;
                insertDevices.setLong(index, importId);
                ++index;
                insertDevices.setLong(index, oldDeviceBodyId);
                ++index;
                insertDevices.setLong(index, oldPropellerId);
                ++index;
                insertDevices.setInt(index, mountingId.getAsInt());
                ++index;
                insertDevices.setTimestamp(index, SQLHelpers.timestamp(calibrationDate), SQLHelpers.calendar());
                ++index;
                insertDevices.setTimestamp(index, SQLHelpers.timestamp(validUntilDate), SQLHelpers.calendar());
                ++index;
                insertDevices.setDouble(index, restDepth);
                ++index;
                insertDevices.setLong(index, importId);
                insertDevices.execute();
            }
        }
        Logger.log().info("Messflügel importiert.");
    }

    /**
     * Copies hyap.fluegelkoerper rows into am_fluegelkoerper. ident_l goes to import_id, which is
     * the key that updateIdReferences matches against the fluegelkoerper_id values left in
     * am_messfluegel. Manufacturer, type and designation pass through ImporterMappings; the other
     * text columns are copied as read.
     */
    private void importDeviceBodies(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Flügelkörper...");
        try (PreparedStatement queryDevices = source.prepareStatement("select * from hyap.fluegelkoerper");
                PreparedStatement insertDevices = target.prepareStatement("insert into am_fluegelkoerper (import_id, fluegelkoerper_nr, aufbewahrungsort, hersteller, typ, bezeichnung, baujahr, ausscheidedatum) values (?, ?, ?, ?, ?, ?, ?, ?)");
                ResultSet rs = queryDevices.executeQuery()) {
            while (rs.next()) {
                long importId = rs.getLong("ident_l");
                String bodyNumber = rs.getString("fnr_s");
                String depository = rs.getString("aufenthalt_s");
                String manufacturer = ImporterMappings.deviceBodyManufacturer(rs.getString("hersteller_s"));
                String type = ImporterMappings.deviceBodyType(rs.getString("typ_s"));
                String designation = ImporterMappings.deviceBodyDesignation(rs.getString("bez_s"));
                ZonedDateTime yearOfManufacture = SQLHelpers.getDateTime(rs, "baujahr_dd");
                ZonedDateTime retirementDate = SQLHelpers.getDateTime(rs, "ende_dd");
                insertDevices.setLong(1, importId);
                insertDevices.setString(2, bodyNumber);
                insertDevices.setString(3, depository);
                insertDevices.setString(4, manufacturer);
                insertDevices.setString(5, type);
                insertDevices.setString(6, designation);
                insertDevices.setTimestamp(7, SQLHelpers.timestamp(yearOfManufacture), SQLHelpers.calendar());
                insertDevices.setTimestamp(8, SQLHelpers.timestamp(retirementDate), SQLHelpers.calendar());
                insertDevices.execute();
            }
        }
        Logger.log().info("Flügelkörper importiert.");
    }

    /**
     * Copies hyap.schaufel rows into am_schaufel, keyed by import_id, the value updateIdReferences
     * matches with am_messfluegel.schaufel_id. The numeric columns are read with getDouble or
     * getInt, which return 0 for SQL NULL, so a NULL in the source arrives as 0 in the target.
     */
    private void importPropellers(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Schaufeln...");
        try (PreparedStatement queryDevices = source.prepareStatement("select * from hyap.schaufel");
                PreparedStatement insertDevices = target.prepareStatement("insert into am_schaufel (import_id, schaufel_nr, hersteller, aufbewahrungsort, vmin, vmax, impulse_pro_umdrehung, schaufeldurchmesser, schaufelsteigung, baujahr, ausscheidedatum) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                ResultSet rs = queryDevices.executeQuery()) {
            while (rs.next()) {
                long importId = rs.getLong("ident_l");
                String propellerNumber = rs.getString("snr_s");
                String manufacturer = ImporterMappings.propellerManufacturer(rs.getString("hersteller_s"));
                String depository = rs.getString("aufenthalt_s");
                double vmin = rs.getDouble("vbegin_fl");
                double vmax = rs.getDouble("vmax_fl");
                int impulsesPerRevolution = rs.getInt("schaufelsteigung_l");
                double diameter = rs.getDouble("diameter_fl");
                double slope = rs.getDouble("steigung_fl");
                ZonedDateTime yearOfManufacture = SQLHelpers.getDateTime(rs, "baujahr_dd");
                ZonedDateTime retirementDate = SQLHelpers.getDateTime(rs, "ende_dd");
                insertDevices.setLong(1, importId);
                insertDevices.setString(2, propellerNumber);
                insertDevices.setString(3, manufacturer);
                insertDevices.setString(4, depository);
                insertDevices.setDouble(5, vmin);
                insertDevices.setDouble(6, vmax);
                insertDevices.setDouble(7, impulsesPerRevolution);
                insertDevices.setDouble(8, diameter);
                insertDevices.setDouble(9, slope);
                insertDevices.setTimestamp(10, SQLHelpers.timestamp(yearOfManufacture), SQLHelpers.calendar());
                insertDevices.setTimestamp(11, SQLHelpers.timestamp(retirementDate), SQLHelpers.calendar());
                insertDevices.execute();
            }
        }
        Logger.log().info("Schaufeln importiert.");
    }

    /**
     * Copies hyap.sonde rows into am_sonde. The mapped mounting id is handed to
     * SQLHelpers.setNullableInt rather than unwrapped as in the Messflügel import. import_id is
     * the key that updateDeviceIdReferencesForVerticals later matches against the sonde_id of the
     * verticals.
     */
    private void importSensors(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Sonden...");
        try (PreparedStatement queryDevices = source.prepareStatement("select * from hyap.sonde");
                PreparedStatement insertDevices = target.prepareStatement("insert into am_sonde (import_id, sonde_nr, hersteller, bezeichnung, aufbewahrungsort, typ, befestigung, resttiefe, vmin, vmax, pruefdatum, gueltig_bis, baujahr, ausscheidedatum) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                ResultSet rs = queryDevices.executeQuery()) {
            while (rs.next()) {
                long importId = rs.getLong("ident_l");
                String sensorNumber = rs.getString("sonr_s");
                String manufacturer = ImporterMappings.sensorManufacturer(rs.getString("hersteller_s"));
                String designation = rs.getString("bez_s");
                String depository = rs.getString("aufenthalt_s");
                String type = ImporterMappings.sensorType(rs.getString("type_s"));
                OptionalInt mountingId = ImporterMappings.mountingId(SQLHelpers.getNullableInt(rs, "befestigung_l"));
                double restDepth = rs.getDouble("resttiefe_fl");
                double vmin = rs.getDouble("vmin_fl");
                double vmax = rs.getDouble("vmax_fl");
                ZonedDateTime checkDate = SQLHelpers.getDateTime(rs, "prdate_dd");
                ZonedDateTime validUntilDate = SQLHelpers.getDateTime(rs, "gueltigende_dd");
                ZonedDateTime yearOfManufacture = SQLHelpers.getDateTime(rs, "baujahr");
                ZonedDateTime retirementDate = SQLHelpers.getDateTime(rs, "ende_dd");
                insertDevices.setLong(1, importId);
                insertDevices.setString(2, sensorNumber);
                insertDevices.setString(3, manufacturer);
                insertDevices.setString(4, designation);
                insertDevices.setString(5, depository);
                insertDevices.setString(6, type);
                SQLHelpers.setNullableInt(insertDevices, 7, mountingId);
                insertDevices.setDouble(8, restDepth);
                insertDevices.setDouble(9, vmin);
                insertDevices.setDouble(10, vmax);
                insertDevices.setTimestamp(11, SQLHelpers.timestamp(checkDate), SQLHelpers.calendar());
                insertDevices.setTimestamp(12, SQLHelpers.timestamp(validUntilDate), SQLHelpers.calendar());
                insertDevices.setTimestamp(13, SQLHelpers.timestamp(yearOfManufacture), SQLHelpers.calendar());
                insertDevices.setTimestamp(14, SQLHelpers.timestamp(retirementDate), SQLHelpers.calendar());
                insertDevices.execute();
            }
        }
        Logger.log().info("Sonden importiert.");
    }

    /**
     * Copies hyap.zaehler rows into am_zaehlgeraet. ImporterMappings translates the source column
     * mart_l into the auto_erfassung id; getInt turns a NULL mart_l into 0 before it reaches the
     * mapping.
     */
    private void importCountingDevices(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Zählgeräte...");
        try (PreparedStatement queryDevices = source.prepareStatement("select * from hyap.zaehler");
                PreparedStatement insertDevices = target.prepareStatement("insert into am_zaehlgeraet (import_id, zaehlgeraet_nr, hersteller, bezeichnung, aufbewahrungsort, auto_erfassung) values (?, ?, ?, ?, ?, ?)");
                ResultSet rs = queryDevices.executeQuery()) {
            while (rs.next()) {
                long importId = rs.getLong("ident_l");
                String counterNumber = rs.getString("znr_s");
                String manufacturer = ImporterMappings.countingDeviceManufacturer(rs.getString("zhersteller_s"));
                String designation = rs.getString("zbez_s");
                String depository = rs.getString("aufenthalt_s");
                int autoRecordingId = ImporterMappings.countingDeviceAutoRecordingId(rs.getInt("mart_l"));
                insertDevices.setLong(1, importId);
                insertDevices.setString(2, counterNumber);
                insertDevices.setString(3, manufacturer);
                insertDevices.setString(4, designation);
                insertDevices.setString(5, depository);
                insertDevices.setInt(6, autoRecordingId);
                insertDevices.execute();
            }
        }
        Logger.log().info("Zählgeräte importiert.");
    }

    /**
     * Replaces the HYAP ids stored in am_messfluegel with target ids through correlated subqueries
     * on import_id. An id without a matching row becomes NULL, because a scalar subquery with no
     * result yields NULL. Each update rewrites the whole table, so this must run exactly once
     * after the tables are reset; a second pass would treat target ids as import ids.
     */
    private void updateIdReferences(Connection target) throws SQLException {
        Logger.log().info("Verknüpfe ID-Referenzen für Messgeräte...");
        try (PreparedStatement updateDeviceBodyIds = target.prepareStatement("update am_messfluegel mf set fluegelkoerper_id=(select id from am_fluegelkoerper fk where fk.import_id=mf.fluegelkoerper_id)")) {
            updateDeviceBodyIds.executeUpdate();
        }
        try (PreparedStatement updatePropellerIds = target.prepareStatement("update am_messfluegel mf set schaufel_id=(select id from am_schaufel s where s.import_id=mf.schaufel_id)")) {
            updatePropellerIds.executeUpdate();
        }
        // rownum=1 limits the subquery to a single row, so several am_eichgleichung rows sharing
        // one import_id cannot make the scalar subquery return more than one value. Which of them
        // is taken is left to the database.
        try (PreparedStatement updateEquationIds = target.prepareStatement("update am_messfluegel mf set eichgleichung_id=(select id from am_eichgleichung eg where eg.import_id=mf.eichgleichung_id and rownum=1)")) {
            updateEquationIds.executeUpdate();
        }
        Logger.log().info("ID-Referenzen für Messgeräte verknüpft.");
    }

    /**
     * Measurements are imported first, because their generated ids and HYAP protocol ids drive the
     * vertical and point import. The device-reference update must precede the rest-depth
     * correction, which joins on the translated am_messfluegel and am_sonde ids.
     */
    private void importMeasurementData(Connection source, Connection target) throws SQLException {
        resetMeasurementRelatedTables(target);
        List<ImportedMeasurement> importedMeasurements = importDischargeMeasurements(source, target);
        importVerticals(source, target, importedMeasurements);
        updateDeviceIdReferencesForVerticals(target);
        updateRestDepthForVerticalsWhereRestDepthIncluded(target);
    }

    /**
     * importVerticals stores HYAP device ids in the verticals. These three updates swap them for
     * target ids via import_id, and unmatched ids become NULL.
     */
    private void updateDeviceIdReferencesForVerticals(Connection target) throws SQLException {
        Logger.log().info("Verknüpfe Messflügel-, Zählgerät- und Sonden-IDs von Lotrechten...");
        try (PreparedStatement updateMeasurementDeviceIds = target.prepareStatement("update am_lotrechte lr set messfluegel_id=(select id from am_messfluegel mf where mf.import_id=lr.messfluegel_id)")) {
            updateMeasurementDeviceIds.executeUpdate();
        }
        try (PreparedStatement updateCountingDeviceIds = target.prepareStatement("update am_lotrechte lr set zaehlgeraet_id=(select id from am_zaehlgeraet zg where zg.import_id=lr.zaehlgeraet_id)")) {
            updateCountingDeviceIds.executeUpdate();
        }
        try (PreparedStatement updateSensorIds = target.prepareStatement("update am_lotrechte lr set sonde_id=(select id from am_sonde s where s.import_id=lr.sonde_id)")) {
            updateSensorIds.executeUpdate();
        }
    }

    /**
     * For measurements with incl_resttiefe=1, adds the device rest depth to the entered depth of
     * every vertical whose type is not 'U'. The rest depth comes from the linked Messflügel, or
     * from the Sonde when no Messflügel matches (coalesce). Example: h_eingegeben 1.20 with a
     * Messflügel resttiefe of 0.05 becomes 1.25. A second run on the same rows would add the rest
     * depth again.
     */
    private void updateRestDepthForVerticalsWhereRestDepthIncluded(Connection target) throws SQLException {
        Logger.log().info("Korrigiere Resttiefe...");
        try (PreparedStatement correctRestDepth = target.prepareStatement("update am_lotrechte lr set h_eingegeben=lr.h_eingegeben + coalesce((select resttiefe from am_messfluegel where id=lr.messfluegel_id), (select resttiefe from am_sonde where id=lr.sonde_id)) where lr.typ<>'U' and abflussmessung_id in (select id from am_abflussmessung where incl_resttiefe=1)")) {
            correctRestDepth.executeUpdate();
        }
    }

    /**
     * Maps each hyap.messgeraet ident_l to its mfkkennzeichen_l, the HYAP Messflügel id that is
     * also am_messfluegel.import_id. getLong yields 0 for NULL, so a device without a Messflügel
     * maps to 0 rather than being absent from the map.
     */
    private Map<Long, Long> measurementDeviceIdMapping(Connection source) throws SQLException {
        try (PreparedStatement select = source.prepareStatement("select ident_l, mfkkennzeichen_l from hyap.messgeraet");
                ResultSet rs = select.executeQuery()) {
            Map<Long, Long> mapping = new HashMap<>();
            while (rs.next()) {
                mapping.put(rs.getLong("ident_l"), rs.getLong("mfkkennzeichen_l"));
            }
            return mapping;
        }
    }

    /**
     * Same lookup for the counting device: messgeraet ident_l to zaehler_id_l, which matches
     * am_zaehlgeraet.import_id. NULL values become 0.
     */
    private Map<Long, Long> countingDeviceIdMapping(Connection source) throws SQLException {
        try (PreparedStatement select = source.prepareStatement("select ident_l, zaehler_id_l from hyap.messgeraet");
                ResultSet rs = select.executeQuery()) {
            Map<Long, Long> mapping = new HashMap<>();
            while (rs.next()) {
                mapping.put(rs.getLong("ident_l"), rs.getLong("zaehler_id_l"));
            }
            return mapping;
        }
    }

    /**
     * Same lookup for the sensor: messgeraet ident_l to sonden_id_l, which matches
     * am_sonde.import_id. NULL values become 0.
     */
    private Map<Long, Long> sensorIdMapping(Connection source) throws SQLException {
        try (PreparedStatement select = source.prepareStatement("select ident_l, sonden_id_l from hyap.messgeraet");
                ResultSet rs = select.executeQuery()) {
            Map<Long, Long> mapping = new HashMap<>();
            while (rs.next()) {
                mapping.put(rs.getLong("ident_l"), rs.getLong("sonden_id_l"));
            }
            return mapping;
        }
    }

    /**
     * Empties the measurement, vertical and point tables and restarts their sequences.
     * am_protokoll is reset separately at the start of importProtocols.
     */
    private void resetMeasurementRelatedTables(Connection target) throws SQLException {
        resetTableWithSequence(target, "am_abflussmessung");
        resetTableWithSequence(target, "am_lotrechte");
        resetTableWithSequence(target, "am_lotrechte_messpunkt");
    }

    /**
     * Deletes all rows, then drops and recreates the sequence named after the table with "_seq",
     * so new ids start again from the sequence default. The table name is concatenated into the
     * SQL, and every call here passes a constant name.
     */
    private void resetTableWithSequence(Connection connection, String tableName) throws SQLException {
        String sequenceName = tableName + "_seq";
        SQLHelpers.executeStatement(connection, "delete from " + tableName);
        SQLHelpers.executeStatement(connection, "drop sequence " + sequenceName);
        SQLHelpers.executeStatement(connection, "create sequence " + sequenceName);
    }

    /**
     * Inserts one am_abflussmessung per hyap.tsd_kennwert row, outer-joined to the timeseries,
     * header and protocol, and returns pairs of new id and HYAP protocol id. A row whose generated
     * key cannot be read is only logged, so its verticals are never imported. Quality always
     * starts as "not yet rated", datum_bearbeitet gets the current clock time, and
     * importMeasurementStartAndEndDates later overwrites datum.
     */
    private List<ImportedMeasurement> importDischargeMeasurements(Connection source, Connection target) throws SQLException {
        String[] generatedKeyColumns = {"id"};
        try (PreparedStatement queryMeasurements = source.prepareStatement("select mk.mk_mst, kw.protocol_l, kw.tstamp_ts, kw.state_l, mp.br_korrektur_fl, mp.bemerkung_s, mp.inclresttiefe_l from hyap.tsd_kennwert kw left outer join hyap.ts_timeseries ts on kw.timeseries_l=ts.ident left outer join hyap.meros_kopf mk on ts.meros_kopf_id=mk.mk_id left outer join hyap.messprotokoll mp on mp.ident_l=kw.protocol_l");
                PreparedStatement insertMeasurement = target.prepareStatement("insert into am_abflussmessung (messtellen_nr, datum, pruefstatus, qualitaet, import_messprotokoll_id, brueckenkorrektur_winkel, bemerkung, incl_resttiefe, datum_bearbeitet) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", generatedKeyColumns);
                ResultSet rs = queryMeasurements.executeQuery()) {
            List<ImportedMeasurement> importedMeasurements = new ArrayList<>();
            while (rs.next()) {
                // The outer joins can leave mk_mst NULL, which getInt reads as station 0.
                int stationId = rs.getInt("mk_mst");
                long protocolId = rs.getLong("protocol_l");
                ZonedDateTime date = SQLHelpers.getDateTime(rs, "tstamp_ts");
                // Only state 2 counts as checked. Any other value, including NULL read as 0, gives
                // ungeprüft.
                Prufcfstatus checkStatus = rs.getInt("state_l") == 2 ? Prufcfstatus.geprüft : Prufcfstatus.ungeprüft;
                double bridgeCorrection = rs.getDouble("br_korrektur_fl");
                String comment = SQLHelpers.getNullSafeString(rs, "bemerkung_s");
                // A NULL flag defaults to 2, so only an explicit 1 means the entered depths
                // include the rest depth; 0, 2 and NULL all give false.
                boolean includingRestDepth = SQLHelpers.getNullableInt(rs, "inclresttiefe_l").orElse(2) == 1;
                insertMeasurement.setInt(1, stationId);
                insertMeasurement.setTimestamp(2, SQLHelpers.timestamp(date), SQLHelpers.calendar());
                insertMeasurement.setInt(3, checkStatus.id());
                insertMeasurement.setInt(4, Qualitue4t.bewertungNochNichtVergeben.id());
                insertMeasurement.setLong(5, protocolId);
                insertMeasurement.setDouble(6, bridgeCorrection);
                insertMeasurement.setString(7, comment);
                insertMeasurement.setBoolean(8, includingRestDepth);
                insertMeasurement.setTimestamp(9, SQLHelpers.timestamp(now()), SQLHelpers.calendar());
                insertMeasurement.execute();
                // The key column array {"id"} given to prepareStatement makes the driver return
                // the new id. That id is what links verticals to this measurement.
                try (ResultSet generatedKeys = insertMeasurement.getGeneratedKeys()) {
                    if (generatedKeys.next()) {
                        long measurementId = generatedKeys.getLong(1);
                        ImportedMeasurement importedMeasurement = new ImportedMeasurement(measurementId, protocolId);
                        importedMeasurements.add(importedMeasurement);
                        Logger.log().info("Importiert: Metadaten zu Abflussmessung " + importedMeasurement);
                    } else {
                        Logger.log().warn("Keine generierte ID für Abflussmessung mit HYAP Protokoll-ID " + protocolId + " nach INSERT!");
                    }
                }
            }
            return importedMeasurements;
        }
    }

    /**
     * Loads the three device lookups once, then imports the verticals of each measurement and, for
     * each stored vertical, its points. The work goes row by row: one vertical query per
     * measurement and one point query per vertical.
     */
    private void importVerticals(Connection source, Connection target, List<ImportedMeasurement> importedMeasurements) throws SQLException {
        Map<Long, Long> measurementDeviceIdMapping = measurementDeviceIdMapping(source);
        Map<Long, Long> countingDeviceIdMapping = countingDeviceIdMapping(source);
        Map<Long, Long> sensorIdMapping = sensorIdMapping(source);
        for (ImportedMeasurement importedMeasurement : importedMeasurements) {
            List<ImportedVertical> importedVerticals = importVerticals(source, target, importedMeasurement, measurementDeviceIdMapping, countingDeviceIdMapping, sensorIdMapping);
            for (ImportedVertical importedVertical : importedVerticals) {
                importObservations(source, target, importedVertical);
            }
        }
    }

    /**
     * Copies the verticals of one HYAP protocol, in order of their number, into am_lotrechte under
     * the given measurement id, and returns those that received a generated id. The device columns
     * get HYAP ids resolved through the messgeraet lookups, and
     * updateDeviceIdReferencesForVerticals translates them afterwards. import_id keeps the HYAP
     * vertical id.
     */
    private List<ImportedVertical> importVerticals(Connection source, Connection target, ImportedMeasurement importedMeasurement, Map<Long, Long> measurementDeviceIdMapping, Map<Long, Long> countingDeviceIdMapping, Map<Long, Long> sensorIdMapping) throws SQLException {
        List<ImportedVertical> importedVerticals = new ArrayList<>();
        String[] generatedKeyColumns = {"id"};
        try (PreparedStatement queryVerticals = source.prepareStatement("select * from hyap.lotrechte where mprot_id_l=? order by lotrechte_nr_l asc");
                PreparedStatement insertVerticals = target.prepareStatement("insert into am_lotrechte (lfd_nr, abflussmessung_id, typ, d, h_eingegeben, rauheit, messrichtung, messfluegel_id, w, datum_bearbeitet, messart, ausgeschlossen, import_id, abtriftwinkel_alpha, abtriftwinkel_beta, aufhaengungsabstand, zaehlgeraet_id, sonde_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", generatedKeyColumns)) {
            // Selects only the verticals of this measurement's HYAP protocol.
            queryVerticals.setLong(1, importedMeasurement.protocolId());
            try (ResultSet rs = queryVerticals.executeQuery()) {
                while (rs.next()) {
                    long originalVerticalId = rs.getLong("ident_l");
                    int no = rs.getInt("lotrechte_nr_l");
                    double d = rs.getDouble("astandnull_fl");
                    double originalH = rs.getDouble("lottiefe_fl");
                    double roughness = rs.getDouble("bodenwert_fl");
                    int direction = rs.getInt("plage_l");
                    LotrechtenTyp type = LotrechtenTyp.fromOldDb(rs.getInt("kindoflot_l"));
                    Messart measurementType = Messart.fromImportDb(rs.getInt("mart_l"));
                    // All three lookups use the same messfluegel_id_l, a hyap.messgeraet id that
                    // bundles Messflügel, counter and sensor. A key missing from a map gives an
                    // empty Optional, and a NULL column is read as 0 and looks up key 0.
                    Optional<Long> measurementDeviceId = optional(measurementDeviceIdMapping.get(rs.getLong("messfluegel_id_l")));
                    Optional<Long> countingDeviceId = optional(countingDeviceIdMapping.get(rs.getLong("messfluegel_id_l")));
                    Optional<Long> sensorId = optional(sensorIdMapping.get(rs.getLong("messfluegel_id_l")));
                    double w = rs.getDouble("wstandbezug_fl");
                    // Only valid_si 2 marks the vertical as excluded; any other value stores
                    // ausgeschlossen as false.
                    boolean excluded = rs.getInt("valid_si") == 2;
                    Optional<Double> driftAngleAlpha = SQLHelpers.getNullableDouble(rs, "alpha_fl");
                    Optional<Double> driftAngleBeta = SQLHelpers.getNullableDouble(rs, "beta_fl");
                    Optional<Double> mountingDistance = SQLHelpers.getNullableDouble(rs, "aufh_abst_fl");
                    insertVerticals.setInt(1, no);
                    insertVerticals.setLong(2, importedMeasurement.measurementId());
                    insertVerticals.setString(3, type.dbValue());
                    insertVerticals.setDouble(4, d);
                    insertVerticals.setDouble(5, originalH);
                    insertVerticals.setDouble(6, roughness);
                    insertVerticals.setInt(7, direction);
                    SQLHelpers.setNullableLong(insertVerticals, 8, measurementDeviceId);
                    insertVerticals.setDouble(9, w);
                    insertVerticals.setTimestamp(10, SQLHelpers.timestamp(now()), SQLHelpers.calendar());
                    insertVerticals.setInt(11, measurementType.databaseId());
                    insertVerticals.setBoolean(12, excluded);
                    insertVerticals.setLong(13, originalVerticalId);
                    SQLHelpers.setNullableDouble(insertVerticals, 14, driftAngleAlpha);
                    SQLHelpers.setNullableDouble(insertVerticals, 15, driftAngleBeta);
                    SQLHelpers.setNullableDouble(insertVerticals, 16, mountingDistance);
                    SQLHelpers.setNullableLong(insertVerticals, 17, countingDeviceId);
                    SQLHelpers.setNullableLong(insertVerticals, 18, sensorId);
                    insertVerticals.execute();
                    try (ResultSet generatedKeys = insertVerticals.getGeneratedKeys()) {
                        if (generatedKeys.next()) {
                            long verticalId = generatedKeys.getLong(1);
                            // The type kept here is the one imported. importObservations uses it
                            // to find Peilung verticals that carry points.
                            ImportedVertical importedVertical = new ImportedVertical(verticalId, originalVerticalId, type);
                            importedVerticals.add(importedVertical);
                            Logger.log().info("Importiert: Lotrechte zu Abflussmessung " + importedMeasurement);
                        } else {
                            Logger.log().warn("Keine generierte ID für Lotrechte mit HYAP Lotrechten-ID " + originalVerticalId + " nach INSERT!");
                        }
                    }
                }
            }
        }
        Logger.log().info("Importiert: Alle Lotrechte für Abflussmessung " + importedMeasurement);
        return importedVerticals;
    }

    /**
     * Batches all points of one HYAP vertical, ordered by depth, into am_lotrechte_messpunkt under
     * the new vertical id, keeping the HYAP point id as import_id. A vertical imported as Peilung
     * that turns out to have points has its stored type changed to Messung. The ImportedVertical
     * object itself keeps the original type.
     */
    private void importObservations(Connection source, Connection target, ImportedVertical importedVertical) throws SQLException {
        int observationCount = 0;
        try (PreparedStatement queryObservations = source.prepareStatement("select ident_l, tiefe_fl, dauer_fl, impuls_fl, winkel_fl, messfluegel_id_l from hyap.punktmesswert where lotrechten_id_l=? order by tiefe_fl asc");
                PreparedStatement insertObservations = target.prepareStatement("insert into am_lotrechte_messpunkt (lotrechte_id, tiefe_eingegeben, dauer, impulse, omega_winkel, datum_bearbeitet, import_id) values (?, ?, ?, ?, ?, ?, ?)")) {
            queryObservations.setLong(1, importedVertical.originalVerticalId());
            try (ResultSet rs = queryObservations.executeQuery()) {
                while (rs.next()) {
                    long importId = rs.getLong("ident_l");
                    double h = rs.getDouble("tiefe_fl");
                    int duration = rs.getInt("dauer_fl");
                    int impulses = rs.getInt("impuls_fl");
                    Optional<Double> omegaAngle = SQLHelpers.getNullableDouble(rs, "winkel_fl");
                    insertObservations.setLong(1, importedVertical.verticalId());
                    insertObservations.setDouble(2, h);
                    insertObservations.setInt(3, duration);
                    insertObservations.setInt(4, impulses);
                    SQLHelpers.setNullableDouble(insertObservations, 5, omegaAngle);
                    insertObservations.setTimestamp(6, SQLHelpers.timestamp(now()), SQLHelpers.calendar());
                    insertObservations.setLong(7, importId);
                    insertObservations.addBatch();
                    ++observationCount;
                }
            }
            // The batch is sent once after the loop, so all points of a vertical reach the target
            // together.
            insertObservations.executeBatch();
        }
        // The type correction needs at least one inserted point; a Peilung vertical without points
        // stays Peilung.
        if (observationCount > 0 && importedVertical.type() == LotrechtenTyp.Peilung) {
            Logger.log().warn("Lotrechte des Typs P (Peilung) hat Messpunkte. Korrigiere zu Lotrechte des Typs M (Messung).");
            updateVerticalType(target, importedVertical.verticalId(), LotrechtenTyp.Messung);
        }
    }

    /**
     * Overwrites only the typ column of one vertical, identified by its target id.
     */
    private void updateVerticalType(Connection target, long verticalId, LotrechtenTyp verticalType) throws SQLException {
        try (PreparedStatement updateVertical = target.prepareStatement("update am_lotrechte set typ=? where id=?")) {
            updateVertical.setString(1, verticalType.dbValue());
            updateVertical.setLong(2, verticalId);
            updateVertical.executeUpdate();
        }
    }

    /**
     * Builds one am_eichgleichung per hyap.mfkkennzeichen row plus knicke+1 linear sections, each
     * with an end, a gradient and an offset. The sections of all equations go into one batch, sent
     * after the last row. Example: knicke 1 gives two sections, (knick1, gradient1, offset1) and
     * (knick2, gradient2, offset2); knicke 4 gives five, the fifth without an end.
     */
    private void importCalibrationEquations(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Eichgleichungen...");
        String[] generatedKeyColumns = {"id"};
        try (PreparedStatement queryCalibrationEquations = source.prepareStatement("select * from hyap.mfkkennzeichen");
                PreparedStatement insertEquation = target.prepareStatement("insert into am_eichgleichung (import_id, eichnummer, resttiefe) values (?, ?, ?)", generatedKeyColumns);
                PreparedStatement insertSection = target.prepareStatement("insert into am_eichgleichung_abschnitt (ende, gradient, offset, eichgleichung_id) values (?, ?, ?, ?)")) {
            try (ResultSet rs = queryCalibrationEquations.executeQuery()) {
                while (rs.next()) {
                    long importId = rs.getLong("ident_l");
                    String calibrationNumber = rs.getString("mfk_c");
                    double restDepth = rs.getDouble("resttiefe_fl");
                    int knicke = rs.getInt("knicke_l");
                    Optional<Double> end1 = SQLHelpers.getNullableDouble(rs, "knick1_fl");
                    Optional<Double> end2 = SQLHelpers.getNullableDouble(rs, "knick2_fl");
                    Optional<Double> end3 = SQLHelpers.getNullableDouble(rs, "knick3_fl");
                    Optional<Double> end4 = SQLHelpers.getNullableDouble(rs, "knick4_fl");
                    List<Optional<Double>> ends = Arrays.asList(end1, end2, end3, end4);
                    Optional<Double> gradient1 = SQLHelpers.getNullableDouble(rs, "gradient1_fl");
                    Optional<Double> gradient2 = SQLHelpers.getNullableDouble(rs, "gradient2_fl");
                    Optional<Double> gradient3 = SQLHelpers.getNullableDouble(rs, "gradient3_fl");
                    Optional<Double> gradient4 = SQLHelpers.getNullableDouble(rs, "gradient4_fl");
                    Optional<Double> gradient5 = SQLHelpers.getNullableDouble(rs, "gradient5_fl");
                    List<Optional<Double>> gradients = Arrays.asList(gradient1, gradient2, gradient3, gradient4, gradient5);
                    Optional<Double> offset1 = SQLHelpers.getNullableDouble(rs, "offset1_fl");
                    Optional<Double> offset2 = SQLHelpers.getNullableDouble(rs, "offset2_fl");
                    Optional<Double> offset3 = SQLHelpers.getNullableDouble(rs, "offset3_fl");
                    Optional<Double> offset4 = SQLHelpers.getNullableDouble(rs, "offset4_fl");
                    Optional<Double> offset5 = SQLHelpers.getNullableDouble(rs, "offset5_fl");
                    List<Optional<Double>> offsets = Arrays.asList(offset1, offset2, offset3, offset4, offset5);
                    insertEquation.setLong(1, importId);
                    insertEquation.setString(2, calibrationNumber);
                    insertEquation.setDouble(3, restDepth);
                    insertEquation.execute();
                    // If the driver returns no key, the id stays 0 and this equation's sections
                    // are batched with eichgleichung_id 0.
                    long equationId = 0;
                    try (ResultSet generatedKeys = insertEquation.getGeneratedKeys()) {
                        if (generatedKeys.next()) {
                            equationId = generatedKeys.getLong(1);
                        }
                    }
                    for (int i = 0; i < knicke + 1; ++i) {
                        // the last section has no end point
                        Optional<Double> end = i < ends.size() ? ends.get(i) : Optional.empty();
                        Optional<Double> gradient = gradients.get(i);
                        Optional<Double> offset = offsets.get(i);
                        SQLHelpers.setNullableDouble(insertSection, 1, end);
                        SQLHelpers.setNullableDouble(insertSection, 2, gradient);
                        SQLHelpers.setNullableDouble(insertSection, 3, offset);
                        insertSection.setLong(4, equationId);
                        insertSection.addBatch();
                    }
                }
            }
            insertSection.executeBatch();
        }
        Logger.log().info("Eichgleichungen importiert.");
    }

    /**
     * Inserts one am_protokoll per hyap.messprotokoll row joined with its tsd_kennwert, with the
     * HYAP protocol id in both abflussmessung_id and import_id. Station, location, water body,
     * agency and device columns start as "n/a" or -1, which updateProtocolReferences overwrites
     * where it finds a match. Start and end both hold the protocol timestamp until
     * importMeasurementStartAndEndDates sets them. All rows go in one batch before the references
     * are resolved.
     */
    private void importProtocols(Connection source, Connection target) throws SQLException {
        resetProtocolRelatedTables(target);
        try (PreparedStatement queryProtocols = source.prepareStatement("select * from hyap.messprotokoll p join hyap.tsd_kennwert kw on p.ident_l=kw.protocol_l");
                PreparedStatement insertProtocols = target.prepareStatement("insert into am_protokoll (abflussmessung_id, dienststelle, messbeginn, messende, messtrupp, messtellen_nr, messort, gewaesser, stelle, andere_stelle, messart, messdauer_s, verkrautung, entkrautet_bis_m_oberhalb, entkrautet_bis_m_unterhalb, wasserstand, niederschlag, vereisung_m_oberhalb, vereisung_m_unterhalb, eisdicke_cm, windrichtung, windgeschwindigkeit_m_pro_s, temperatur_luft_celsius, temperatur_wasser_celsius, ufer_sohl_eigenschaften, messrichtung_von_ufer, wassertiefe_tiefenzaehlwerk, messfluegel_id, zaehlgeraet_id, import_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            try (ResultSet rs = queryProtocols.executeQuery()) {
                while (rs.next()) {
                    long importProtocolId = rs.getLong("ident_l");
                    String agency = "n/a";
                    ZonedDateTime measurementStart = SQLHelpers.getDateTime(rs, "datim_dt");
                    ZonedDateTime measurementEnd = SQLHelpers.getDateTime(rs, "datim_dt");
                    String measurementCrew = rs.getString("mtrupp_s");
                    long stationId = -1;
                    String location = "n/a";
                    String bodyOfWater = "n/a";
                    MessquerschnittAlt placeOfMeasurement = ImporterMappings.placeOfMeasurement(SQLHelpers.getNullableInt(rs, "mpprofil_si"));
                    String placeOfMeasurementDescription = rs.getString("beschufer_s");
                    Messart measurementType = ImporterMappings.measurementType(SQLHelpers.getNullableInt(rs, "messmethod_l"));
                    int duration = rs.getInt("ptime_l");
                    VerkrautungsZustand vegetalInvasionState = ImporterMappings.vegetalInvasion(SQLHelpers.getNullableInt(rs, "verkr_si"));
                    Optional<Double> eliminatedAbove = SQLHelpers.getNullableDouble(rs, "entrkro_fl");
                    Optional<Double> eliminatedBelow = SQLHelpers.getNullableDouble(rs, "entkru_fl");
                    Wasserstand waterStage = ImporterMappings.waterStage(SQLHelpers.getNullableInt(rs, "rising_si"));
                    Niederschlag precipitation = ImporterMappings.precipitation(SQLHelpers.getNullableInt(rs, "nieder_l"));
                    Optional<Double> iceAbove = SQLHelpers.getNullableDouble(rs, "wsplageob_d");
                    Optional<Double> iceBelow = SQLHelpers.getNullableDouble(rs, "wsplageun_d");
                    Optional<Double> iceThickness = SQLHelpers.getNullableDouble(rs, "icethickness_fl");
                    String windDirection = ImporterMappings.windDirection(SQLHelpers.getNullableInt(rs, "windr_l"));
                    Optional<Double> windSpeed = SQLHelpers.getNullableDouble(rs, "winds_fl");
                    Optional<Double> temperatureAir = SQLHelpers.getNullableDouble(rs, "lufttemp_fl");
                    // No HYAP column is read for the water temperature, so it stays empty.
                    Optional<Double> temperatureWater = Optional.empty();
                    String specifics = rs.getString("beschsohle_s");
                    MessrichtungVonUfer measurementDirection = ImporterMappings.measurementDirectionFromRiverside(SQLHelpers.getNullableInt(rs, "mess_si"));
                    // Every imported protocol gets the same Wassertiefe value, whatever the source
                    // row holds.
                    Wassertiefe waterDepth = Wassertiefe.wassertiefe;
                    long measurementDeviceId = -1;
                    long countingDeviceId = -1;
                    // The first slot fills abflussmessung_id with the HYAP protocol id, which
                    // updateProtocolReferences matches against
                    // am_abflussmessung.import_messprotokoll_id. The last slot stores the same id
                    // as import_id.
                    int index = 0;
                    ++index;
                    insertProtocols.setLong(index, importProtocolId);
                    ++index;
                    insertProtocols.setString(index, agency);
                    ++index;
                    insertProtocols.setTimestamp(index, SQLHelpers.timestamp(measurementStart), SQLHelpers.calendar());
                    ++index;
                    insertProtocols.setTimestamp(index, SQLHelpers.timestamp(measurementEnd), SQLHelpers.calendar());
                    ++index;
                    insertProtocols.setString(index, measurementCrew);
                    ++index;
                    insertProtocols.setLong(index, stationId);
                    ++index;
                    insertProtocols.setString(index, location);
                    ++index;
                    insertProtocols.setString(index, bodyOfWater);
                    ++index;
                    insertProtocols.setInt(index, placeOfMeasurement.databaseId());
                    ++index;
                    insertProtocols.setString(index, placeOfMeasurementDescription);
                    ++index;
                    insertProtocols.setInt(index, measurementType.databaseId());
                    ++index;
                    insertProtocols.setInt(index, duration);
                    ++index;
                    insertProtocols.setInt(index, vegetalInvasionState.databaseId());
                    ++index;
                    SQLHelpers.setNullableDouble(insertProtocols, index, eliminatedAbove);
                    ++index;
                    SQLHelpers.setNullableDouble(insertProtocols, index, eliminatedBelow);
                    ++index;
                    insertProtocols.setInt(index, waterStage.id());
                    ++index;
                    insertProtocols.setInt(index, precipitation.databaseId());
                    ++index;
                    SQLHelpers.setNullableDouble(insertProtocols, index, iceAbove);
                    ++index;
                    SQLHelpers.setNullableDouble(insertProtocols, index, iceBelow);
                    ++index;
                    SQLHelpers.setNullableDouble(insertProtocols, index, iceThickness);
                    ++index;
                    insertProtocols.setString(index, windDirection);
                    ++index;
                    SQLHelpers.setNullableDouble(insertProtocols, index, windSpeed);
                    ++index;
                    SQLHelpers.setNullableDouble(insertProtocols, index, temperatureAir);
                    ++index;
                    SQLHelpers.setNullableDouble(insertProtocols, index, temperatureWater);
                    ++index;
                    insertProtocols.setString(index, specifics);
                    ++index;
                    insertProtocols.setInt(index, measurementDirection.databaseId());
                    ++index;
                    insertProtocols.setInt(index, waterDepth.databaseId());
                    ++index;
                    insertProtocols.setLong(index, measurementDeviceId);
                    ++index;
                    insertProtocols.setLong(index, countingDeviceId);
                    ++index;
                    insertProtocols.setLong(index, importProtocolId);
                    insertProtocols.addBatch();
                }
            }
            insertProtocols.executeBatch();
        }
        updateProtocolReferences(target);
    }

    /**
     * Resolves the protocol references in dependency order: first the measurement id, then the
     * station number copied from that measurement, then location, water body and agency from the
     * configured station view by station number. A protocol without a matching measurement gets
     * NULL for both, and the "is not null" filters leave its "n/a" values unchanged.
     */
    private void updateProtocolReferences(Connection target) throws SQLException {
        Logger.log().info("Verknüpfe Abflussmessungs-IDs, Messstellen-Nummern, Orte und Gewässer und Dienststellen von Erfassungsprotokollen...");
        try (PreparedStatement updateProtocolIds = target.prepareStatement("update am_protokoll p set abflussmessung_id=(select id from am_abflussmessung am where am.import_messprotokoll_id=p.abflussmessung_id)")) {
            updateProtocolIds.executeUpdate();
        }
        try (PreparedStatement updateStationIds = target.prepareStatement("update am_protokoll p set messtellen_nr=(select messtellen_nr from am_abflussmessung am where am.id=p.abflussmessung_id)")) {
            updateStationIds.executeUpdate();
        }
        try (PreparedStatement updateStationLocation = target.prepareStatement("update am_protokoll p set messort=(select standort from " + stammdaten.pegeldatenView() + " pd where pd.messtellen_nr=p.messtellen_nr) where p.messtellen_nr is not null")) {
            updateStationLocation.executeUpdate();
        }
        try (PreparedStatement updateStationBodyOfWater = target.prepareStatement("update am_protokoll p set gewaesser=(select gewaesser from " + stammdaten.pegeldatenView() + " pd where pd.messtellen_nr=p.messtellen_nr) where p.messtellen_nr is not null")) {
            updateStationBodyOfWater.executeUpdate();
        }
        // The agency name comes from the operator view joined on gwb_nr. A station without a
        // matching operator gets NULL.
        try (PreparedStatement updateStationAgency = target.prepareStatement("update am_protokoll p set dienststelle=(select b.gwb_langname from " + stammdaten.pegeldatenView() + " pd join v_pegeldaten_betreiber b on pd.gwb_nr=b.gwb_nr where pd.messtellen_nr=p.messtellen_nr) where p.messtellen_nr is not null")) {
            updateStationAgency.executeUpdate();
        }
        updateProtocolDeviceReferences(target);
    }

    /**
     * Sets the Messflügel and counting device of each protocol from the verticals of its
     * measurement. Protocols whose measurement has no 'M' vertical keep -1 in both columns.
     */
    private void updateProtocolDeviceReferences(Connection target) throws SQLException {
        Logger.log().info("Verknüpfe Messflügel- und Zählgerät-IDs von Erfassungsprotokollen...");
        Map<Long, MeasurementAndCountingDevice> devicesForMeasurements = devicesForMeasurements(target);
        try (PreparedStatement update = target.prepareStatement("update am_protokoll set messfluegel_id=?, zaehlgeraet_id=? where abflussmessung_id=?")) {
            for (long measurementId : devicesForMeasurements.keySet()) {
                MeasurementAndCountingDevice devices = devicesForMeasurements.get(measurementId);
                SQLHelpers.setNullableLong(update, 1, devices.measurementDeviceId());
                SQLHelpers.setNullableLong(update, 2, devices.countingDeviceId());
                update.setLong(3, measurementId);
                update.addBatch();
            }
            update.executeBatch();
        }
    }

    /**
     * Collects one device pair per measurement from its 'M' verticals. The rows are distinct pairs
     * sorted only by measurement id, and the first row per measurement wins. So when verticals use
     * different devices, the pair chosen depends on the order the database returns within that
     * measurement.
     */
    private Map<Long, MeasurementAndCountingDevice> devicesForMeasurements(Connection target) throws SQLException {
        try (PreparedStatement select = target.prepareStatement("select distinct abflussmessung_id, messfluegel_id, zaehlgeraet_id from am_lotrechte where typ='M' order by abflussmessung_id");
                ResultSet rs = select.executeQuery()) {
            Map<Long, MeasurementAndCountingDevice> mapping = new HashMap<>();
            while (rs.next()) {
                long measurementId = rs.getLong("abflussmessung_id");
                if (!mapping.containsKey(measurementId)) {
                    mapping.put(measurementId, new MeasurementAndCountingDevice(SQLHelpers.getOptionalLong(rs, "messfluegel_id"), SQLHelpers.getOptionalLong(rs, "zaehlgeraet_id")));
                }
            }
            return mapping;
        }
    }

    /**
     * Selects measurements that ended up with no verticals and copies their results from HYAP
     * instead of computing them. The inner count uses a left outer join, so such a measurement
     * counts 0 verticals and passes the filter.
     */
    private void importMeasurementsWithoutVerticals(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Abflussmessungen ohne Lotrechte...");
        importMeasurementsDirectly("select id, import_messprotokoll_id from am_abflussmessung where id in (select id from (select am.id, count(distinct lr.id) anz_lotrechte from AM_ABFLUSSMESSUNG am left outer join AM_LOTRECHTE lr on lr.abflussmessung_id=am.id group by am.id order by am.id) where anz_lotrechte=0)", source, target);
        Logger.log().info("Abflussmessungen ohne Lotrechte importiert.");
    }

    /**
     * Gathers the import ids of all points whose vertical has no Messflügel, then copies each
     * point's v_fl from hyap.punktmesswert into the target point with the same import_id. The left
     * outer join also catches points whose vertical is missing. Points absent from the source are
     * skipped, and both statements are prepared anew for each point.
     */
    private void importVforObservationsWithoutMeasurementDevice(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere v direkt für Messpunkte von Lotrechte ohne Messflügel-ID...");
        List<Long> observationImportIds = new ArrayList<>();
        try (PreparedStatement queryObservations = target.prepareStatement("select mp.import_id from am_lotrechte_messpunkt mp left outer join am_lotrechte lr on mp.lotrechte_id=lr.id where lr.messfluegel_id is null");
                ResultSet rs = queryObservations.executeQuery()) {
            while (rs.next()) {
                observationImportIds.add(rs.getLong("import_id"));
            }
        }
        for (long observationImportId : observationImportIds) {
            try (PreparedStatement queryObservation = source.prepareStatement("select v_fl from hyap.punktmesswert where ident_l=?");
                    PreparedStatement updateObservation = target.prepareStatement("update am_lotrechte_messpunkt set v=? where import_id=?")) {
                queryObservation.setLong(1, observationImportId);
                try (ResultSet rs = queryObservation.executeQuery()) {
                    if (rs.next()) {
                        double v = rs.getDouble("v_fl");
                        updateObservation.setDouble(1, v);
                        updateObservation.setLong(2, observationImportId);
                        updateObservation.executeUpdate();
                    }
                }
            }
        }
        Logger.log().info("v für Mespunkte für Lotrechte ohne Messflügel-ID importiert.");
    }

    /**
     * Runs after the Recalculator, so it picks the measurements whose q is exactly 0 at that point
     * and overwrites their results with the values stored in HYAP.
     */
    private void importMeasurementsWithZeroQ(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Abflussmessungen, bei denen Q=0 ist...");
        importMeasurementsDirectly("select id, import_messprotokoll_id from am_abflussmessung where q=0", source, target);
        Logger.log().info("Abflussmessungen importiert, bei denen Q=0 war.");
    }

    /**
     * Reads measurement and protocol pairs from the target query, then for each pair reads the
     * protocol's tsd_kennwert values and writes W, Q, A, v and b to the measurement. It also
     * stamps datum_berechnet and sets ergebnisse_importiert=1. Each measurement is updated by its
     * own statement, and progress is logged as n/total.
     */
    private void importMeasurementsDirectly(String sqlQuery, Connection source, Connection target) throws SQLException {
        List<ImportedMeasurement> measurements = new ArrayList<>();
        try (PreparedStatement query = target.prepareStatement(sqlQuery);
                ResultSet rs = query.executeQuery()) {
            while (rs.next()) {
                long measurementId = rs.getLong("id");
                long oldProtocolId = rs.getLong("import_messprotokoll_id");
                measurements.add(new ImportedMeasurement(measurementId, oldProtocolId));
            }
        }
        long total = measurements.size();
        long n = 1;
        for (ImportedMeasurement measurement : measurements) {
            Logger.log().info("(" + n + "/" + total + ")");
            double w = 0;
            double Q = 0;
            double A = 0;
            double v = 0;
            double b = 0;
            double t = 0;
            double h = 0;
            double ae = 0;
            // If a protocol has several rows, only the first returned is used. With none, every
            // value stays 0 and is written as 0.
            try (PreparedStatement query = source.prepareStatement("select * from hyap.tsd_kennwert where protocol_l=?")) {
                query.setLong(1, measurement.protocolId());
                try (ResultSet rs = query.executeQuery()) {
                    if (rs.next()) {
                        w = rs.getDouble("w_fl");
                        Q = rs.getDouble("q_fl");
                        A = rs.getDouble("a_fl");
                        v = rs.getDouble("v_fl");
                        b = rs.getDouble("width_fl");
                        t = rs.getDouble("depth_fl");
                        h = rs.getDouble("size_fl");
                        ae = rs.getDouble("flowarea_fl");
                    }
                }
            }
            try (PreparedStatement update = target.prepareStatement("update am_abflussmessung set w_m=?, q=?, a=?, v_m=?, b=?, datum_berechnet=?, ergebnisse_importiert=1 where id=?")) {
                // Each result passes through doubleOrMissing, so values below -700 are written as
                // empty instead of as numbers.
                SQLHelpers.setNullableDouble(update, 1, doubleOrMissing(w));
                SQLHelpers.setNullableDouble(update, 2, doubleOrMissing(Q));
                SQLHelpers.setNullableDouble(update, 3, doubleOrMissing(A));
                SQLHelpers.setNullableDouble(update, 4, doubleOrMissing(v));
                SQLHelpers.setNullableDouble(update, 5, doubleOrMissing(b));
                update.setTimestamp(6, SQLHelpers.timestamp(Clock.now()), SQLHelpers.calendar());
                update.setLong(7, measurement.measurementId());
                update.execute();
            }
            n++;
        }
    }

    /**
     * Sets each measurement's datum and its protocol's start from hyap.messprotokoll.datim_dt, and
     * the protocol end from the latest datim_dt of its verticals. Both updates are batched and
     * sent after the loop, matched by import_messprotokoll_id and import_id.
     */
    private void importMeasurementStartAndEndDates(Connection source, Connection target) throws SQLException {
        Logger.log().info("Importiere Messbeginn und Messende der Abflussmessungen...");
        try (PreparedStatement queryDates = source.prepareStatement("select mp.ident_l, mp.datim_dt as messbeginn, max(lr.datim_dt) as messende from hyap.messprotokoll mp left outer join hyap.lotrechte lr on lr.mprot_id_l=mp.ident_l group by mp.ident_l, mp.datim_dt");
                PreparedStatement updateMeasurementDate = target.prepareStatement("update am_abflussmessung set datum=? where import_messprotokoll_id=?");
                PreparedStatement updateProtocolDates = target.prepareStatement("update am_protokoll set messbeginn=?, messende=? where import_id=?")) {
            try (ResultSet rs = queryDates.executeQuery()) {
                while (rs.next()) {
                    long importProtocolId = rs.getLong("ident_l");
                    ZonedDateTime measurementStart = SQLHelpers.getDateTime(rs, "messbeginn");
                    ZonedDateTime measurementEnd = SQLHelpers.getDateTime(rs, "messende");
                    // The left outer join keeps protocols without verticals. Their max is NULL, so
                    // the end falls back to the start.
                    if (null == measurementEnd) {
                        measurementEnd = measurementStart;
                    }
                    updateMeasurementDate.setTimestamp(1, SQLHelpers.timestamp(measurementStart), SQLHelpers.calendar());
                    updateMeasurementDate.setLong(2, importProtocolId);
                    updateMeasurementDate.addBatch();
                    updateProtocolDates.setTimestamp(1, SQLHelpers.timestamp(measurementStart), SQLHelpers.calendar());
                    updateProtocolDates.setTimestamp(2, SQLHelpers.timestamp(measurementEnd), SQLHelpers.calendar());
                    updateProtocolDates.setLong(3, importProtocolId);
                    updateProtocolDates.addBatch();
                }
            }
            updateMeasurementDate.executeBatch();
            updateProtocolDates.executeBatch();
        }
        Logger.log().info("Messbeginn und Messende der Abflussmessungen importiert.");
    }

    /**
     * Values below -700 count as missing: -999.0 gives an empty Optional, while -700.0, -5.0 and
     * 0.0 are kept as they are.
     */
    private static Optional<Double> doubleOrMissing(double value) {
        if (value < -700) {
            return Optional.empty();
        }
        return Optional.of(value);
    }

    /**
     * Called at the start of importProtocols, so a repeated run replaces the protocols instead of
     * adding a second set.
     */
    private void resetProtocolRelatedTables(Connection target) throws SQLException {
        resetTableWithSequence(target, "am_protokoll");
    }

    /**
     * Supplies the datum_bearbeitet timestamps from Clock.now(), the same clock
     * importMeasurementsDirectly reads.
     */
    private ZonedDateTime now() {
        return Clock.now();
    }

    /**
     * Wraps a map lookup result, so a missing key, which returns null, becomes Optional.empty.
     */
    private static Optional<Long> optional(Long value) {
        return Optional.ofNullable(value);
    }

    /**
     * Pairs a generated am_abflussmessung id with the HYAP protocol id it came from. The pair
     * links the measurement to its HYAP verticals and, in importMeasurementsDirectly, to its
     * stored results.
     */
    private static class ImportedMeasurement {

        private final long measurementId;
        private final long protocolId;

        public ImportedMeasurement(long measurementId, long protocolId) {
            this.measurementId = measurementId;
            this.protocolId = protocolId;
        }

        public long measurementId() {
            return measurementId;
        }

        public long protocolId() {
            return protocolId;
        }

        @Override
        public String toString() {
            return "(id=" + measurementId + ", imported_protocol_id=" + protocolId + ")";
        }

    }

    /**
     * Pairs a new am_lotrechte id with the HYAP vertical id used to query its points, plus the
     * type as imported.
     */
    private static class ImportedVertical {

        private final long verticalId;
        private final long originalVerticalId;
        private final LotrechtenTyp type;

        public ImportedVertical(long verticalId, long originalVerticalId, LotrechtenTyp type) {
            this.verticalId = verticalId;
            this.originalVerticalId = originalVerticalId;
            this.type = type;
        }

        public long verticalId() {
            return verticalId;
        }

        public long originalVerticalId() {
            return originalVerticalId;
        }

        public LotrechtenTyp type() {
            return type;
        }

        @Override
        public String toString() {
            return "(id=" + verticalId + ", imported_lotrechte_id=" + originalVerticalId + ")";
        }

    }

    /**
     * The Messflügel and counting device chosen for one measurement, either possibly empty, as
     * written to am_protokoll by updateProtocolDeviceReferences.
     */
    private static class MeasurementAndCountingDevice {

        private final Optional<Long> measurementDeviceId;
        private final Optional<Long> countingDeviceId;

        public MeasurementAndCountingDevice(Optional<Long> measurementDeviceId, Optional<Long> countingDeviceId) {
            this.measurementDeviceId = measurementDeviceId;
            this.countingDeviceId = countingDeviceId;
        }

        public Optional<Long> measurementDeviceId() {
            return measurementDeviceId;
        }

        public Optional<Long> countingDeviceId() {
            return countingDeviceId;
        }

    }

}
