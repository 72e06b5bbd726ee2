/*
 * Loads Schlufcssellisten, tables of id and name, from the database into lists of domain value
 * objects. Most accessors pass a table name, a constructor reference and an ordering flag to the
 * generic loadEnumValues, which runs the query and maps each row. Befestigung has its own query
 * because it reads one more column, and Messart comes from enum constants without touching the
 * database. Every call queries again with no caching, and any SQLException becomes an unchecked
 * exception naming the table.
 */
package luwa.marlin.eel.plugin.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.eel.domain.repository.SchlufcssellistenRepository;
import luwa.marlin.qmeasurement.domain.NamedEnumValue;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.AutomatischeErfassung;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;
import luwa.marlin.qmeasurement.domain.messstelle.schlufcssellisten.Organisationseinheit;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Flufcgelkuf6rperBezeichnung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Flufcgelkuf6rperTyp;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Gerue4tenameSonde;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerBediengerue4t;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerFlufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerSchaufel;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerSonde;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerZue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Windrichtung;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers;

public class SQLSchlufcssellistenRepository implements SchlufcssellistenRepository {
    private final Connection connection;

    public SQLSchlufcssellistenRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public List<Qualitue4t> qualität() {
        // Only Qualität and Prüfstatus pass true, so only these two come back sorted by the
        // reihenfolge column. The other lists have no ORDER BY and arrive in whatever order the
        // database returns.
        return loadEnumValues("sl_am_qualitaet", Qualitue4t::new, true);
    }

    @Override
    public List<Prufcfstatus> prüfstatus() {
        return loadEnumValues("sl_am_pruefstatus", Prufcfstatus::new, true);
    }

    @Override
    public List<AutomatischeErfassung> automatischeErfassung() {
        // Reads the same table as automatischeErfassungen(), so both return equal contents as
        // separate lists.
        return loadEnumValues("sl_zaehlgeraet_auto_erfassung", AutomatischeErfassung::new, false);
    }

    @Override
    public List<Befestigung> befestigung() {
        // Mirrors loadEnumValues without ordering, but reads the extra messrichtung_vorauswahl
        // column, which the two-argument EnumValueConstructor cannot carry.
        String tabellenname = "sl_befestigung";
        try {
            String query = "SELECT * FROM " + tabellenname;
            try (PreparedStatement queryStatement = connection.prepareStatement(query);
                    ResultSet rs = queryStatement.executeQuery()) {
                List<Befestigung> result = new ArrayList<>();
                while (rs.next()) {
                    // JDBC getInt returns 0 for SQL NULL, so a row without a preselected
                    // Messrichtung hands 0 to Messrichtung.fromDb, and a NULL id also becomes 0.
                    result.add(new Befestigung(
                            rs.getInt("id"),
                            SQLHelpers.getNullSafeString(rs, "name"),
                            Messrichtung.fromDb(rs.getInt("messrichtung_vorauswahl"))));
                }
                return result;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Schlüsselliste '" + tabellenname + "' nicht aus SQL-Datenbank laden", e);
        }
    }

    @Override
    public List<Windrichtung> windrichtung() {
        return loadEnumValues("sl_am_windrichtung", Windrichtung::new, false);
    }

    @Override
    public List<HerstellerZue4hlgerue4t> herstellerZählgerät() {
        // The five Hersteller accessors all read sl_am_hersteller_messgeraet and wrap the same
        // rows in different types. A manufacturer listed there therefore appears in every one of
        // those lists.
        return loadEnumValues("sl_am_hersteller_messgeraet", HerstellerZue4hlgerue4t::new, false);
    }

    @Override
    public List<HerstellerFlufcgelkuf6rper> herstellerFlügelkörper() {
        return loadEnumValues("sl_am_hersteller_messgeraet", HerstellerFlufcgelkuf6rper::new, false);
    }

    @Override
    public List<HerstellerSchaufel> herstellerSchaufel() {
        return loadEnumValues("sl_am_hersteller_messgeraet", HerstellerSchaufel::new, false);
    }

    @Override
    public List<HerstellerSonde> herstellerSonde() {
        return loadEnumValues("sl_am_hersteller_messgeraet", HerstellerSonde::new, false);
    }

    @Override
    public List<HerstellerBediengerue4t> herstellerBediengerät() {
        return loadEnumValues("sl_am_hersteller_messgeraet", HerstellerBediengerue4t::new, false);
    }

    @Override
    public List<Gerue4tenameSonde> gerätenamenSonde() {
        return loadEnumValues("sl_am_geraetename_sonde", Gerue4tenameSonde::new, false);
    }

    @Override
    public List<Flufcgelkuf6rperTyp> flügelkörperTypen() {
        return loadEnumValues("sl_am_fluegelkoerper_typ", Flufcgelkuf6rperTyp::new, false);
    }

    @Override
    public List<Flufcgelkuf6rperBezeichnung> flügelkörperBezeichnungen() {
        return loadEnumValues("sl_am_fluegelkoerper_bez", Flufcgelkuf6rperBezeichnung::new, false);
    }

    @Override
    public List<AutomatischeErfassung> automatischeErfassungen() {
        return loadEnumValues("sl_zaehlgeraet_auto_erfassung", AutomatischeErfassung::new, false);
    }

    @Override
    public List<Messart> messarten() {
        // Built from the enum constants in declaration order with no database access. List.of
        // returns an unmodifiable list, unlike the ArrayList the other accessors return.
        return List.of(Messart.values());
    }

    @Override
    public List<Organisationseinheit> organisationseinheiten() {
        // This table keys its rows by organisationseinheit_nr and names them in
        // organisationseinheit, so the column names are passed explicitly instead of the id and
        // name defaults.
        return loadEnumValues("sl_organisationseinheit", "organisationseinheit_nr", "organisationseinheit",
                Organisationseinheit::new, false);
    }

    @Override
    public List<Wasserstand> wasserstand() {
        return loadEnumValues("sl_am_wasserstand", Wasserstand::new, false);
    }

    private <T extends NamedEnumValue> List<T> loadEnumValues(String enumTableName,
                                                              EnumValueConstructor<T> valueConstructor,
                                                              boolean withOrder) {
        // Fills in the column names id and name used by most key-list tables.
        return loadEnumValues(enumTableName, "id", "name", valueConstructor, withOrder);
    }

    private <T extends NamedEnumValue> List<T> loadEnumValues(String enumTableName, String idColumn, String nameColumn,
                                                              EnumValueConstructor<T> valueConstructor,
                                                              boolean withOrder) {
        try {
            // A PreparedStatement cannot bind table names, so the name is concatenated into the
            // SQL; every caller passes a fixed literal from this class.
            String orderClause = withOrder ? " order by reihenfolge" : "";

            String query = "select * from " + enumTableName + orderClause;
            // Try-with-resources closes the result set and then the statement, also when mapping
            // throws. The connection stays open because it belongs to the caller.
            try (PreparedStatement queryStatement = connection.prepareStatement(query);
                    ResultSet rs = queryStatement.executeQuery()) {
                List<T> result = new ArrayList<>();
                while (rs.next()) {
                    // Each row becomes one value in result-set order; for example, a row with id 3
                    // and name X gives valueConstructor.apply(3, X), with the id autoboxed to
                    // Integer.
                    result.add(valueConstructor.apply(rs.getInt(idColumn),
                            SQLHelpers.getNullSafeString(rs, nameColumn)));
                }
                return result;
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped; exceptions thrown by the value constructors pass
            // through unchanged.
            throw new RuntimeException("Konnte Schlüsselliste '" + enumTableName + "' nicht aus SQL-Datenbank laden", e);
        }
    }

    /**
     * Matches the (Integer, String) constructors of the key-list value types, so a reference such
     * as Qualitue4t::new can be passed directly.
     */
    @FunctionalInterface
    private interface EnumValueConstructor<T> {
        T apply(Integer id, String name);
    }
}
