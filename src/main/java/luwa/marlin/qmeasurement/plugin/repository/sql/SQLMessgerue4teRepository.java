/*
 * Maps the am_* device tables to domain objects through SQLHelpers.queryList and queryFirst: each
 * public method pairs one SQL text with a private row reader that builds one object from the
 * current ResultSet row. The four select constants left-join lookup tables, so readers take names
 * and preselections from the same row. List methods append an order by id; lookups by id or number
 * append a where clause, and when several rows match, the lowest id wins. Reading an Eichgleichung
 * runs a second query on the same connection while the outer result set is still open. SQL errors
 * reach callers as RuntimeException.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getDateTime;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullSafeString;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableAmount;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableDateTime;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableDouble;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.queryFirst;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.queryList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import javax.measure.MetricPrefix;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.EichgleichungsAbschnitt;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.AutomatischeErfassung;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Reads the measuring devices from the am_* device tables, in the units SQLMessgerue4tSpeichernRepository
 * writes: resttiefe in m, except am_sonde in cm; speeds in m/s; Schaufel sizes in m.
 */
public class SQLMessgerue4teRepository implements Messgerue4teRepository {

  /**
   * The left join keeps devices whose befestigung has no sl_befestigung row; befestigung_name then
   * reads as null and messrichtung_vorauswahl as 0, because getInt returns 0 for SQL NULL.
   */
  private static final String MESSFLÜGEL = "select m.*, b.name befestigung_name, b.messrichtung_vorauswahl "
      + "from am_messfluegel m left join sl_befestigung b on b.id=m.befestigung";

  /**
   * Same join as for Messflufcgel, but sonde() checks the befestigung column itself for NULL and
   * then leaves the mounting empty.
   */
  private static final String SONDE = "select s.*, b.name befestigung_name, b.messrichtung_vorauswahl "
      + "from am_sonde s left join sl_befestigung b on b.id=s.befestigung";

  /**
   * Left join, so a device with an unknown auto_erfassung id still loads, with auto_erfassung_name
   * null.
   */
  private static final String ZÄHLGERÄT = "select z.*, a.name auto_erfassung_name "
      + "from am_zaehlgeraet z left join sl_zaehlgeraet_auto_erfassung a on a.id=z.auto_erfassung";

  /**
   * Uses the same lookup table as the Zue4hlgerue4t query, so both kinds share the
   * AutomatischeErfassung values.
   */
  private static final String BEDIENGERÄT = "select g.*, a.name auto_erfassung_name "
      + "from am_bediengeraet g left join sl_zaehlgeraet_auto_erfassung a on a.id=g.auto_erfassung";

  /**
   * Shared by every query and never closed here; queryList closes each statement and result set it
   * opens.
   */
  private final Connection connection;

  public SQLMessgerue4teRepository(Connection connection) {
    this.connection = connection;
  }

  @Override
  public List<Messflufcgel> messflügel() {
    // The id column is qualified because the joined sl_befestigung also has an id, and an
    // unqualified id would be ambiguous.
    return queryList(connection, MESSFLÜGEL + " order by m.id", this::messflügel);
  }

  @Override
  public List<Eichgleichung> eichgleichungen() {
    // Each row triggers one further query for its sections, so n calibrations cost n + 1 queries.
    return queryList(connection, "select * from am_eichgleichung order by id", this::eichgleichung);
  }

  @Override
  public List<Flufcgelkuf6rper> flügelkörper() {
    return queryList(connection, "select * from am_fluegelkoerper order by id", this::flügelkörper);
  }

  @Override
  public List<Schaufel> schaufeln() {
    return queryList(connection, "select * from am_schaufel order by id", this::schaufel);
  }

  @Override
  public List<Sonde> sonden() {
    return queryList(connection, SONDE + " order by s.id", this::sonde);
  }

  @Override
  public List<Zue4hlgerue4t> zählgeräte() {
    return queryList(connection, ZÄHLGERÄT + " order by z.id", this::zählgerät);
  }

  @Override
  public List<Bediengerue4t> bediengeräte() {
    return queryList(connection, BEDIENGERÄT + " order by g.id", this::bediengerät);
  }

  @Override
  public Optional<Messflufcgel> messflügel(long messflügelId) {
    // queryFirst returns empty when no row has this id.
    return queryFirst(connection, MESSFLÜGEL + " where m.id=?", this::messflügel, messflügelId);
  }

  @Override
  public Optional<Flufcgelkuf6rper> flügelkörper(long flügelkörperId) {
    return queryFirst(connection, "select * from am_fluegelkoerper where id=?", this::flügelkörper, flügelkörperId);
  }

  @Override
  public Optional<Schaufel> schaufel(long schaufelId) {
    return queryFirst(connection, "select * from am_schaufel where id=?", this::schaufel, schaufelId);
  }

  @Override
  public Optional<Zue4hlgerue4t> zählgerät(long zählgerätId) {
    return queryFirst(connection, ZÄHLGERÄT + " where z.id=?", this::zählgerät, zählgerätId);
  }

  @Override
  public Optional<Bediengerue4t> bediengerät(long bediengerätId) {
    return queryFirst(connection, BEDIENGERÄT + " where g.id=?", this::bediengerät, bediengerätId);
  }

  @Override
  public Optional<Sonde> sonde(long sondenId) {
    return queryFirst(connection, SONDE + " where s.id=?", this::sonde, sondenId);
  }

  @Override
  public Optional<Eichgleichung> eichgleichungFürMessflügel(long messflügelId) {
    // If the device is missing or its eichgleichung_id is NULL, the subquery yields no usable
    // value and the result is empty.
    return queryFirst(connection, "select * from am_eichgleichung where id=(select eichgleichung_id from am_messfluegel where id=?)",
        this::eichgleichung, messflügelId);
  }

  @Override
  public Optional<Eichgleichung> eichgleichungFürEichnummer(String eichnummer) {
    // Several calibrations can share an eichnummer; ordering by id returns the oldest row.
    return queryFirst(connection, "select * from am_eichgleichung where eichnummer=? order by id", this::eichgleichung, eichnummer);
  }

  @Override
  public Optional<Messflufcgel> messflügelFürEichgleichung(long eichgleichungsId) {
    // Several devices may share one calibration; the one with the lowest id is returned.
    return queryFirst(connection, MESSFLÜGEL + " where m.eichgleichung_id=? order by m.id", this::messflügel, eichgleichungsId);
  }

  @Override
  public Optional<Messflufcgel> messflügelFürEichnummer(String eichnummer) {
    // The inner join drops devices without a matching calibration, so they can never be found by
    // number.
    return queryFirst(connection, MESSFLÜGEL + " join am_eichgleichung e on e.id=m.eichgleichung_id where e.eichnummer=? order by m.id",
        this::messflügel, eichnummer);
  }

  @Override
  public Optional<Zue4hlgerue4t> zählgerätFürZählgeräteNummer(String zählgeräteNummer) {
    return queryFirst(connection, ZÄHLGERÄT + " where z.zaehlgeraet_nr=? order by z.id", this::zählgerät, zählgeräteNummer);
  }

  @Override
  public Optional<Sonde> sondeFürSondenNummer(String sondenNummer) {
    return queryFirst(connection, SONDE + " where s.sonde_nr=? order by s.id", this::sonde, sondenNummer);
  }

  @Override
  public List<Eichgleichung> verwendeteEichgleichungen(MessstellenVerweis messstellenVerweis) {
    // The in (...) subquery collapses duplicates: a calibration used by many Lotrechte of the
    // station appears once. Parameters bind in placeholder order, station number first and
    // namespace id second.
    return queryList(connection, "select * from am_eichgleichung where id in ("
            + "select m.eichgleichung_id from am_lotrechte l "
            + "join am_abflussmessung a on a.id=l.abflussmessung_id "
            + "join am_messfluegel m on m.id=l.messfluegel_id "
            + "where a.messtellen_nr=? and a.messtellen_namensraum_id=?) order by eichnummer",
        this::eichgleichung, messstellenVerweis.messstellenNummer(), messstellenVerweis.lokaleDatenbankId());
  }

  /**
   * getLong and getDouble return 0 for SQL NULL, so a missing fluegelkoerper_id, schaufel_id or
   * eichgleichung_id becomes 0, and a missing resttiefe becomes 0 m.
   */
  private Messflufcgel messflügel(ResultSet rs) throws SQLException {
    // Imported rows may lack the calibration date; it then stays null, as the JSON serializer allows.
    return new Messflufcgel(Optional.of(rs.getLong("id")), rs.getLong("fluegelkoerper_id"), rs.getLong("schaufel_id"),
        befestigung(rs),
        getDateTime(rs, "eichdatum"), getNullableDateTime(rs, "gueltig_von"), getNullableDateTime(rs, "gueltig_bis"),
        Quantities.getQuantity(rs.getDouble("resttiefe"), Units.METRE), getNullSafeString(rs, "bemerkung"),
        rs.getLong("eichgleichung_id"));
  }

  private Eichgleichung eichgleichung(ResultSet rs) throws SQLException {
    // The id is read before the nested query so the sections can be bound to it while rs stays on
    // this row.
    long id = rs.getLong("id");
    // "offset" is a keyword in H2, so the sections are read with select *.
    List<EichgleichungsAbschnitt> abschnitte = queryList(connection,
        "select * from am_eichgleichung_abschnitt where eichgleichung_id=? order by id",
        it -> new EichgleichungsAbschnitt(Optional.of(it.getLong("id")), getNullableDouble(it, "ende"),
            it.getDouble("gradient"), it.getDouble("offset")),
        id);
    // Sections come in id order; a NULL ende stays empty and a NULL gradient or offset reads as 0.
    return new Eichgleichung(Optional.of(id), getNullSafeString(rs, "eichnummer"),
        Quantities.getQuantity(rs.getDouble("resttiefe"), Units.METRE), abschnitte, getNullSafeString(rs, "bemerkung"));
  }

  /**
   * Text columns never come back null: SQL NULL becomes the empty string, while both dates stay
   * empty.
   */
  private Flufcgelkuf6rper flügelkörper(ResultSet rs) throws SQLException {
    return new Flufcgelkuf6rper(Optional.of(rs.getLong("id")), getNullSafeString(rs, "fluegelkoerper_nr"),
        getNullSafeString(rs, "aufbewahrungsort"), getNullSafeString(rs, "hersteller"), getNullSafeString(rs, "typ"),
        getNullSafeString(rs, "bezeichnung"), getNullableDateTime(rs, "baujahr"),
        getNullableDateTime(rs, "ausscheidedatum"), getNullSafeString(rs, "bemerkung"));
  }

  private Schaufel schaufel(ResultSet rs) throws SQLException {
    // vmin and vmax stay empty on NULL; NULL pulse count, diameter or pitch read as 0 (0 m).
    return new Schaufel(Optional.of(rs.getLong("id")), getNullSafeString(rs, "schaufel_nr"),
        getNullSafeString(rs, "hersteller"), getNullSafeString(rs, "aufbewahrungsort"),
        getNullableAmount(rs, "vmin", Units.METRE_PER_SECOND), getNullableAmount(rs, "vmax", Units.METRE_PER_SECOND),
        rs.getInt("impulse_pro_umdrehung"), Quantities.getQuantity(rs.getDouble("schaufeldurchmesser"), Units.METRE),
        Quantities.getQuantity(rs.getDouble("schaufelsteigung"), Units.METRE), getNullableDateTime(rs, "baujahr"),
        getNullableDateTime(rs, "ausscheidedatum"), getNullSafeString(rs, "bemerkung"));
  }

  private Sonde sonde(ResultSet rs) throws SQLException {
    // am_sonde stores resttiefe in centimetres, so a column value of 5 becomes 5 cm, i.e. 0.05 m,
    // unlike the metre columns of the other tables.
    return new Sonde(Optional.of(rs.getLong("id")), getNullSafeString(rs, "sonde_nr"), getNullSafeString(rs, "hersteller"),
        getNullSafeString(rs, "bezeichnung"), getNullSafeString(rs, "aufbewahrungsort"), getNullSafeString(rs, "typ"),
        rs.getObject("befestigung") == null ? Optional.empty() : Optional.of(befestigung(rs)),
        Quantities.getQuantity(rs.getDouble("resttiefe"), MetricPrefix.CENTI(Units.METRE)),
        getNullableAmount(rs, "vmin", Units.METRE_PER_SECOND), getNullableAmount(rs, "vmax", Units.METRE_PER_SECOND),
        getNullableDateTime(rs, "pruefdatum"), getNullableDateTime(rs, "gueltig_bis"), getNullableDateTime(rs, "baujahr"),
        getNullableDateTime(rs, "ausscheidedatum"), getNullSafeString(rs, "bemerkung"));
  }

  /**
   * Differs from bediengerät only in the number column zaehlgeraet_nr and in the domain type.
   */
  private Zue4hlgerue4t zählgerät(ResultSet rs) throws SQLException {
    return new Zue4hlgerue4t(Optional.of(rs.getLong("id")), getNullSafeString(rs, "zaehlgeraet_nr"),
        getNullSafeString(rs, "hersteller"), getNullSafeString(rs, "bezeichnung"),
        getNullSafeString(rs, "aufbewahrungsort"), automatischeErfassung(rs), getNullSafeString(rs, "bemerkung"));
  }

  private Bediengerue4t bediengerät(ResultSet rs) throws SQLException {
    return new Bediengerue4t(Optional.of(rs.getLong("id")), getNullSafeString(rs, "geraete_nr"),
        getNullSafeString(rs, "hersteller"), getNullSafeString(rs, "bezeichnung"),
        getNullSafeString(rs, "aufbewahrungsort"), automatischeErfassung(rs), getNullSafeString(rs, "bemerkung"));
  }

  /**
   * Expects befestigung_name and messrichtung_vorauswahl in the row, so it works only on the
   * results of the MESSFLÜGEL and SONDE queries.
   */
  private static Befestigung befestigung(ResultSet rs) throws SQLException {
    return new Befestigung(rs.getInt("befestigung"), rs.getString("befestigung_name"),
        Messrichtung.fromDb(rs.getInt("messrichtung_vorauswahl")));
  }

  /**
   * Needs auto_erfassung_name from the join; rows from ZÄHLGERÄT and BEDIENGERÄT both provide it.
   */
  private static AutomatischeErfassung automatischeErfassung(ResultSet rs) throws SQLException {
    return new AutomatischeErfassung(rs.getInt("auto_erfassung"), rs.getString("auto_erfassung_name"));
  }
}
