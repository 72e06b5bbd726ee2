/*
 * Loads discharge measurements and capture protocols over one JDBC Connection. Every measurement
 * lookup, whether by id, station, start time, device or import protocol id, only supplies a
 * where-condition on alias am and its parameters to lade. lade runs three queries under that
 * condition: points first, grouped by vertical id; then verticals, which take their points and are
 * grouped by measurement id; then measurement rows, which take their verticals. Protocols are
 * loaded separately by measurement ids, reading wind directions once per call and caching
 * cross-sections within the call. Any SQLException surfaces as a RuntimeException.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getDateTime;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullSafeString;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableAmount;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableDateTime;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableDouble;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableInt;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getOptionalLong;
import static tech.units.indriya.unit.Units.CELSIUS;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.ToIntFunction;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abtriftkorrektur;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteVerwendung;
import luwa.marlin.qmeasurement.domain.abflussmessung.PunktmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Kopfinformationen;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Temperatur;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Vereisung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Verkrautung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.WeitereAngaben;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Wind;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Niederschlag;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.VerkrautungsZustand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wassertiefe;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Windrichtung;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.units.Units;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;

/**
 * Reads measurements with their verticals, points and stored results, and their protocols, from
 * the tables the Importer and SQLAbflussmessungSpeichernRepository write. Times come back in
 * TimeZone.timeZoneMEZ. It never commits, rolls back or closes the connection.
 */
public class SQLAbflussmessungsRepository implements AbflussmessungsRepository {

  /** Verticals whose device matches; the condition is completed with the device column. */
  private static final String LOTRECHTE_MIT = "am.id in (select gl.abflussmessung_id from am_lotrechte gl where ";

  /**
   * Used by every query here; the caller owns it.
   */
  private final Connection connection;

  public SQLAbflussmessungsRepository(Connection connection) {
    this.connection = connection;
  }

  @Override
  public Optional<Abflussmessung> abflussmessung(long abflussmessungsId) {
    // The condition uses alias am, which each of the three queries in lade either defines or
    // embeds in a subquery on am_abflussmessung am.
    return lade("am.id=?", abflussmessungsId).stream().findFirst();
  }

  @Override
  public Optional<Abflussmessung> abflussmessungFürZeitpunkt(MessstellenVerweis messstellenVerweis,
      ZonedDateTime messbeginn) {
    // Matches the start time exactly as stored. With several matches the result is the one with
    // the lowest id, given the ordering in lade.
    return lade("am.messtellen_nr=? and am.messtellen_namensraum_id=? and am.datum=?",
        messstellenVerweis.messstellenNummer(), messstellenVerweis.lokaleDatenbankId(), SQLHelpers.timestamp(messbeginn))
        .stream().findFirst();
  }

  /** Reads am_abflussmessung alone, so it works after the station itself is deleted. */
  @Override
  public List<Abflussmessung> abflussmessungenFürMessstelle(MessstellenVerweis messstellenVerweis) {
    return lade("am.messtellen_nr=? and am.messtellen_namensraum_id=?", messstellenVerweis.messstellenNummer(),
        messstellenVerweis.lokaleDatenbankId());
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürMessflügel(long messflügelId) {
    // The subquery yields each measurement once, even when many of its verticals use the device.
    return lade(LOTRECHTE_MIT + "gl.messfluegel_id=?)", messflügelId);
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürFlügelkörper(long flügelkörperId) {
    // Goes through the current meters that use this body, so verticals without a current meter
    // never match.
    return lade(LOTRECHTE_MIT + "gl.messfluegel_id in (select mf.id from am_messfluegel mf where mf.fluegelkoerper_id=?))",
        flügelkörperId);
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürSchaufel(long schaufelId) {
    // Same path through am_messfluegel, matched on the blade instead of the body.
    return lade(LOTRECHTE_MIT + "gl.messfluegel_id in (select mf.id from am_messfluegel mf where mf.schaufel_id=?))",
        schaufelId);
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürZählgerät(long zählgerätId) {
    // Devices are matched on the vertical rows, not on the protocol's device columns.
    return lade(LOTRECHTE_MIT + "gl.zaehlgeraet_id=?)", zählgerätId);
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürBediengerät(long bediengerätId) {
    return lade(LOTRECHTE_MIT + "gl.bediengeraet_id=?)", bediengerätId);
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürSonde(long sondenId) {
    return lade(LOTRECHTE_MIT + "gl.sonde_id=?)", sondenId);
  }

  /** The measurement imported from the HYAP protocol with this id. */
  public Optional<Abflussmessung> measurementForOldProtocolId(long protocolId) {
    // With several matches the earliest by datum and id is returned.
    return lade("am.import_messprotokoll_id=?", protocolId).stream().findFirst();
  }

  @Override
  public Optional<Erfassungsprotokoll> erfassungsprotokollFürAbflussmessung(long abflussmessungsId) {
    // If a measurement has several protocol rows, the one with the lowest row id is returned.
    return ladeProtokolle("p.abflussmessung_id=?", List.of(abflussmessungsId)).stream().findFirst();
  }

  @Override
  public List<Erfassungsprotokoll> erfassungsprotokolleFürAbflussmessungen(Collection<Long> abflussmessungsIds) {
    // An empty collection would produce "in ()", so the method returns an empty list before any
    // query.
    if (abflussmessungsIds.isEmpty()) {
      return new ArrayList<>();
    }
    // One placeholder per id; the ids are bound in the collection's iteration order.
    return ladeProtokolle("p.abflussmessung_id in (" + SQLHelpers.listPlaceholders(abflussmessungsIds.size()) + ")",
        List.copyOf(abflussmessungsIds));
  }

  /**
   * The measurements matching the condition on am_abflussmessung am, ordered by time. Points,
   * verticals and measurements are read with one query each, under the same condition.
   */
  private List<Abflussmessung> lade(String bedingung, Object... werte) {
    // The condition is embedded as a subquery in the first two queries and used directly in the
    // third, so its parameters are bound again for each of the three statements.
    String messungen = "select am.id from am_abflussmessung am where " + bedingung;
    try {
      Map<Long, List<FlufcgelPunktmessung>> flügelPunkte = new HashMap<>();
      Map<Long, List<SondenPunktmessung>> sondenPunkte = new HashMap<>();
      // The vertical's messfluegel_id is selected under an alias so it cannot be confused with
      // point columns; it decides which kind of point each row becomes.
      try (PreparedStatement st = connection.prepareStatement("select mp.*, lr.messfluegel_id as lr_messfluegel_id "
          + "from am_lotrechte_messpunkt mp join am_lotrechte lr on lr.id=mp.lotrechte_id "
          + "where lr.abflussmessung_id in (" + messungen + ") order by mp.lotrechte_id, mp.id");
          ResultSet rs = abfrage(st, werte)) {
        while (rs.next()) {
          long lotrechteId = rs.getLong("lotrechte_id");
          // Uses the same rule as lotrechte, so a vertical and its points always agree on their
          // kind.
          if (getOptionalLong(rs, "lr_messfluegel_id").isPresent()) {
            flügelPunkte.computeIfAbsent(lotrechteId, id -> new ArrayList<>()).add(flügelPunkt(rs));
          } else {
            sondenPunkte.computeIfAbsent(lotrechteId, id -> new ArrayList<>()).add(sondenPunkt(rs));
          }
        }
      }
      Map<Long, List<Lotrechte<?>>> lotrechten = new HashMap<>();
      // Left joins keep verticals without a current meter, calibration equation or probe;
      // eichnummer and sonde_nr are then NULL.
      try (PreparedStatement st = connection.prepareStatement("select lr.*, eg.eichnummer, s.sonde_nr "
          + "from am_lotrechte lr left outer join am_messfluegel mf on mf.id=lr.messfluegel_id "
          + "left outer join am_eichgleichung eg on eg.id=mf.eichgleichung_id "
          + "left outer join am_sonde s on s.id=lr.sonde_id "
          + "where lr.abflussmessung_id in (" + messungen + ") order by lr.abflussmessung_id, lr.lfd_nr, lr.id");
          ResultSet rs = abfrage(st, werte)) {
        while (rs.next()) {
          // Rows are ordered by lfd_nr, so each measurement's list is in running-number order.
          lotrechten.computeIfAbsent(rs.getLong("abflussmessung_id"), id -> new ArrayList<>())
              .add(lotrechte(rs, flügelPunkte, sondenPunkte));
        }
      }
      List<Abflussmessung> abflussmessungen = new ArrayList<>();
      // protokoll_messart takes the highest messart among the measurement's protocol rows, or NULL
      // when it has no protocol.
      try (PreparedStatement st = connection.prepareStatement("select am.*, ps.name as pruefstatus_name, "
          + "ql.name as qualitaet_name, "
          + "(select max(p.messart) from am_protokoll p where p.abflussmessung_id=am.id) as protokoll_messart "
          + "from am_abflussmessung am left outer join sl_am_pruefstatus ps on ps.id=am.pruefstatus "
          + "left outer join sl_am_qualitaet ql on ql.id=am.qualitaet "
          + "where " + bedingung + " order by am.datum, am.id");
          ResultSet rs = abfrage(st, werte)) {
        while (rs.next()) {
          // A measurement without verticals gets an empty list.
          abflussmessungen.add(abflussmessung(rs, lotrechten.getOrDefault(rs.getLong("id"), List.of())));
        }
      }
      return abflussmessungen;
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Abflussmessungen nicht laden (" + bedingung + ")", e);
    }
  }

  /**
   * Binds the values as objects from index 1 onward; the condition's placeholders must match them
   * in count and order.
   */
  private static ResultSet abfrage(PreparedStatement st, Object... werte) throws SQLException {
    for (int i = 0; i < werte.length; i++) {
      st.setObject(i + 1, werte[i]);
    }
    return st.executeQuery();
  }

  /** The messart of the measurement, else that of its protocol, else undefiniert. */
  private static Abflussmessung abflussmessung(ResultSet rs, List<Lotrechte<?>> lotrechten) throws SQLException {
    // For example, NULL in the measurement and 2 in the protocol gives Messart.fromDb(2); when
    // both are NULL, fromDb(0) is used.
    OptionalInt messart = getNullableInt(rs, "messart");
    if (messart.isEmpty()) {
      messart = getNullableInt(rs, "protokoll_messart");
    }
    // Status and quality names come from left joins and may be NULL when no lookup row exists;
    // fromId receives them as they are.
    return new Abflussmessung(Optional.of(rs.getLong("id")),
        new MessstellenVerweis(rs.getLong("messtellen_nr"), rs.getLong("messtellen_namensraum_id")),
        getDateTime(rs, "datum"), menge(rs, "brueckenkorrektur_winkel", Units.DEGREE_ANGLE),
        Prufcfstatus.fromId(rs.getInt("pruefstatus"), rs.getString("pruefstatus_name")),
        Qualitue4t.fromId(rs.getInt("qualitaet"), rs.getString("qualitaet_name")), Messart.fromDb(messart.orElse(0)),
        lotrechten, getOptionalLong(rs, "import_messprotokoll_id"), getDateTime(rs, "datum_bearbeitet"),
        menge(rs, "nullpunktsverschiebung", METRE), rs.getBoolean("incl_resttiefe"),
        getNullableAmount(rs, "vertikal_verdichtung", MetricPrefix.CENTI(METRE)),
        getNullableAmount(rs, "horizontal_verdichtung", MetricPrefix.CENTI(METRE)), getNullSafeString(rs, "bemerkung"),
        abflussmessungErgebnisse(rs));
  }

  /**
   * Results exist once datum_berechnet is set. Imported rows fill only w_m, q, a, v_m and b; the
   * other values then read as 0.
   */
  private static Optional<AbflussmessungErgebnisse> abflussmessungErgebnisse(ResultSet rs) throws SQLException {
    Optional<ZonedDateTime> berechnet = getNullableDateTime(rs, "datum_berechnet");
    if (berechnet.isEmpty()) {
      return Optional.empty();
    }
    // The water levels w_m, w_min and w_max are stored in centimetres, while u, r_hy, h_max and b
    // are in metres.
    Unit<Length> zentimeter = MetricPrefix.CENTI(METRE);
    return Optional.of(new AbflussmessungErgebnisse(menge(rs, "q", Units.CUBIC_METRE_PER_SECOND),
        menge(rs, "a", SQUARE_METRE), menge(rs, "v_m", METRE_PER_SECOND), menge(rs, "vo_max", METRE_PER_SECOND),
        menge(rs, "vo_m", METRE_PER_SECOND), menge(rs, "b", METRE), menge(rs, "w_m", zentimeter),
        menge(rs, "w_min", zentimeter), menge(rs, "w_max", zentimeter),
        getNullableAmount(rs, "abflussspende", Units.LITRE_PER_SECOND_PER_SQUARE_KILOMETRE), menge(rs, "u", METRE),
        menge(rs, "r_hy", METRE), menge(rs, "h_max", METRE),
        menge(rs, "p_manning_strickler", Units.METRE_POW_8_DIV_3), getNullSafeString(rs, "berechnungsverfahren"),
        getNullSafeString(rs, "methode_einpunkt"), getNullSafeString(rs, "methode_zweipunkt"),
        rs.getBoolean("ergebnisse_importiert"), berechnet.get(), getNullableDouble(rs, "anteil_flaeche_erfasst"),
        getNullableDouble(rs, "anteil_ueber_sohle_nicht_erfasst")));
  }

  /**
   * A vertical with messfluegel_id is a current-meter vertical, any other a probe vertical (the
   * Importer leaves messfluegel_id empty for devices without a current meter).
   */
  private static Lotrechte<?> lotrechte(ResultSet rs, Map<Long, List<FlufcgelPunktmessung>> flügelPunkte,
      Map<Long, List<SondenPunktmessung>> sondenPunkte) throws SQLException {
    // Reads the shared columns first, then chooses the subtype from messfluegel_id.
    long id = rs.getLong("id");
    int laufendeNummer = rs.getInt("lfd_nr");
    LotrechtenTyp typ = LotrechtenTyp.fromDb(rs.getString("typ"));
    Messrichtung messrichtung = Messrichtung.fromDb(rs.getInt("messrichtung"));
    ComparableQuantity<Length> d = menge(rs, "d", METRE);
    ComparableQuantity<Length> w = menge(rs, "w", METRE);
    ComparableQuantity<Length> h = menge(rs, "h_eingegeben", METRE);
    double rauheit = rs.getDouble("rauheit");
    // getBoolean reads NULL as false, so a vertical with no value is used for the calculation.
    LotrechteVerwendung verwendung = rs.getBoolean("ausgeschlossen") ? LotrechteVerwendung.ausgeschlossen
        : LotrechteVerwendung.zurBerechnung;
    ZonedDateTime bearbeitet = getDateTime(rs, "datum_bearbeitet");
    Messart messart = Messart.fromDb(rs.getInt("messart"));
    Abtriftkorrektur abtriftkorrektur = new Abtriftkorrektur(getNullableAmount(rs, "aufhaengungsabstand", METRE),
        getNullableAmount(rs, "abtriftwinkel_alpha", Units.DEGREE_ANGLE),
        getNullableAmount(rs, "abtriftwinkel_beta", Units.DEGREE_ANGLE));
    Optional<LotrechteErgebnisse> ergebnisse = lotrechteErgebnisse(rs);
    Optional<Long> messflügelId = getOptionalLong(rs, "messfluegel_id");
    if (messflügelId.isPresent()) {
      // A missing counter id becomes -1. Points come from the map built in lade, or an empty list
      // if the vertical has none.
      return new FlufcgelLotrechte(Optional.of(id), laufendeNummer, typ, messrichtung, d, w, h, rauheit, verwendung,
          bearbeitet, messflügelId.get(), getOptionalLong(rs, "zaehlgeraet_id").orElse(-1L),
          Optional.ofNullable(rs.getString("eichnummer")), flügelPunkte.getOrDefault(id, List.of()), messart,
          abtriftkorrektur, ergebnisse);
    }
    // A missing probe id also becomes -1, while the operating device stays optional.
    return new SondenLotrechte(Optional.of(id), laufendeNummer, typ, messrichtung, d, w, h, rauheit, verwendung,
        bearbeitet, getOptionalLong(rs, "sonde_id").orElse(-1L), Optional.ofNullable(rs.getString("sonde_nr")),
        getOptionalLong(rs, "bediengeraet_id"), sondenPunkte.getOrDefault(id, List.of()), messart, abtriftkorrektur,
        ergebnisse);
  }

  private static Optional<LotrechteErgebnisse> lotrechteErgebnisse(ResultSet rs) throws SQLException {
    Optional<ZonedDateTime> berechnet = getNullableDateTime(rs, "datum_berechnet");
    if (berechnet.isEmpty()) {
      return Optional.empty();
    }
    // vo is read through getNullableDouble, so NULL gives an empty Optional instead of 0 m/s; vu
    // is likewise optional.
    return Optional.of(new LotrechteErgebnisse(menge(rs, "h_korrigiert", METRE),
        menge(rs, "fv", Units.SQUARE_METRE_PER_SECOND), menge(rs, "d_korrigiert", METRE),
        getNullableDouble(rs, "vo").map(vo -> Quantities.getQuantity(vo, METRE_PER_SECOND)),
        getNullableAmount(rs, "vu", METRE_PER_SECOND), menge(rs, "vm", METRE_PER_SECOND), berechnet.get()));
  }

  private static FlufcgelPunktmessung flügelPunkt(ResultSet rs) throws SQLException {
    // A point's results depend on datum_berechnet in the point row itself, independent of its
    // vertical.
    Optional<ZonedDateTime> berechnet = getNullableDateTime(rs, "datum_berechnet");
    Optional<PunktmessungErgebnisse> ergebnisse = berechnet.isEmpty() ? Optional.empty()
        : Optional.of(new PunktmessungErgebnisse(menge(rs, "h_korrigiert", METRE),
            menge(rs, "v_berechnet", METRE_PER_SECOND), berechnet.get()));
    // NULL impulses read as 0 through getInt.
    return new FlufcgelPunktmessung(Optional.of(rs.getLong("id")), menge(rs, "tiefe_eingegeben", METRE),
        menge(rs, "dauer", SECOND), rs.getInt("impulse"), getNullableAmount(rs, "omega_winkel", Units.DEGREE_ANGLE),
        getDateTime(rs, "datum_bearbeitet"), ergebnisse);
  }

  /** The Importer copies HYAP's v into v for points of verticals without a current meter. */
  private static SondenPunktmessung sondenPunkt(ResultSet rs) throws SQLException {
    // The duration may be NULL for probe points, while a NULL depth or v reads as 0.
    return new SondenPunktmessung(Optional.of(rs.getLong("id")), menge(rs, "tiefe_eingegeben", METRE),
        getNullableAmount(rs, "dauer", SECOND), menge(rs, "v", METRE_PER_SECOND),
        getNullableAmount(rs, "omega_winkel", Units.DEGREE_ANGLE), getDateTime(rs, "datum_bearbeitet"));
  }

  private List<Erfassungsprotokoll> ladeProtokolle(String bedingung, List<Long> abflussmessungsIds) {
    try {
      // Read once per call and used to match the wind direction text of every row.
      List<Windrichtung> windrichtungen = windrichtungen();
      // Caches each cross-section by id for this call, including a missing one as empty, so
      // protocols that share a cross-section query it once.
      Map<Long, Optional<Messquerschnitt>> messquerschnitte = new HashMap<>();
      List<Erfassungsprotokoll> protokolle = new ArrayList<>();
      try (PreparedStatement st = connection.prepareStatement("select p.*, ws.name as wasserstand_name "
          + "from am_protokoll p left outer join sl_am_wasserstand ws on ws.id=p.wasserstand where " + bedingung
          + " order by p.abflussmessung_id, p.id");
          ResultSet rs = abfrage(st, abflussmessungsIds.toArray())) {
        while (rs.next()) {
          Optional<Long> messquerschnittId = getOptionalLong(rs, "messquerschnitt_id");
          Optional<Messquerschnitt> messquerschnitt = Optional.empty();
          if (messquerschnittId.isPresent()) {
            if (!messquerschnitte.containsKey(messquerschnittId.get())) {
              messquerschnitte.put(messquerschnittId.get(), messquerschnitt(messquerschnittId.get()));
            }
            messquerschnitt = messquerschnitte.get(messquerschnittId.get());
          }
          protokolle.add(erfassungsprotokoll(rs, messquerschnitt, windrichtungen));
        }
      }
      return protokolle;
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Erfassungsprotokolle nicht laden", e);
    }
  }

  /**
   * An empty messrichtung_von_ufer or wassertiefe_tiefenzaehlwerk gets the Importer's default.
   */
  private static Erfassungsprotokoll erfassungsprotokoll(ResultSet rs, Optional<Messquerschnitt> messquerschnitt,
      List<Windrichtung> windrichtungen) throws SQLException {
    MessstellenVerweis verweis = new MessstellenVerweis(rs.getLong("messtellen_nr"),
        rs.getLong("messtellen_namensraum_id"));
    // A NULL level gives no Wasserstand; otherwise it keeps the lookup name from the join.
    OptionalInt wasserstand = getNullableInt(rs, "wasserstand");
    WeitereAngaben weitereAngaben = new WeitereAngaben(
        new Verkrautung(ausDb(VerkrautungsZustand.values(), VerkrautungsZustand::databaseId, rs, "verkrautung"),
            getNullableAmount(rs, "entkrautet_bis_m_oberhalb", METRE),
            getNullableAmount(rs, "entkrautet_bis_m_unterhalb", METRE)),
        wasserstand.isPresent()
            ? Optional.of(new Wasserstand(wasserstand.getAsInt(), rs.getString("wasserstand_name")))
            : Optional.empty(),
        ausDb(Niederschlag.values(), Niederschlag::databaseId, rs, "niederschlag"),
        new Vereisung(getNullableAmount(rs, "vereisung_m_oberhalb", METRE),
            getNullableAmount(rs, "vereisung_m_unterhalb", METRE),
            getNullableAmount(rs, "eisdicke_cm", MetricPrefix.CENTI(METRE))),
        new Wind(windrichtung(rs.getString("windrichtung"), windrichtungen),
            getNullableAmount(rs, "windgeschwindigkeit_m_pro_s", METRE_PER_SECOND)),
        new Temperatur(getNullableAmount(rs, "temperatur_luft_celsius", CELSIUS),
            getNullableAmount(rs, "temperatur_wasser_celsius", CELSIUS)),
        getNullSafeString(rs, "ufer_sohl_eigenschaften"));
    // Device ids stay optional here, unlike on verticals, where a missing id becomes -1.
    return new Erfassungsprotokoll(getOptionalLong(rs, "abflussmessung_id"),
        new Kopfinformationen(getNullSafeString(rs, "dienststelle"), getDateTime(rs, "messbeginn"),
            getDateTime(rs, "messende")),
        getNullSafeString(rs, "messtrupp"),
        new Messstelle(verweis, messquerschnitt, getNullSafeString(rs, "andere_stelle")),
        getOptionalLong(rs, "messfluegel_id"), getOptionalLong(rs, "zaehlgeraet_id"), getOptionalLong(rs, "sonde_id"),
        getOptionalLong(rs, "bediengeraet_id"), Messart.fromDb(rs.getInt("messart")),
        getNullableAmount(rs, "messdauer_s", SECOND), weitereAngaben,
        ausDb(MessrichtungVonUfer.values(), MessrichtungVonUfer::databaseId, rs, "messrichtung_von_ufer")
            .orElse(MessrichtungVonUfer.vomLinkenZumRechtenUfer),
        ausDb(Wassertiefe.values(), Wassertiefe::databaseId, rs, "wassertiefe_tiefenzaehlwerk")
            .orElse(Wassertiefe.wassertiefe));
  }

  /**
   * eel stores the id as text, the Importer the name ("in Fließrichtung", …). A text found in
   * neither way keeps its text under id 0.
   */
  private static Optional<Windrichtung> windrichtung(String text, List<Windrichtung> windrichtungen) {
    // Checks run in this order: the text against ids or names of the table rows, then any integer
    // text as a bare id, and finally the text kept under id 0. For example, "7" with no row 7
    // becomes id 7 with no name.
    if (text == null || text.isEmpty()) {
      return Optional.empty();
    }
    for (Windrichtung windrichtung : windrichtungen) {
      if (text.equals(String.valueOf(windrichtung.id())) || text.equals(windrichtung.nameOrEmpty())) {
        return Optional.of(windrichtung);
      }
    }
    if (text.matches("-?\\d+")) {
      return Optional.of(new Windrichtung(Integer.parseInt(text), Optional.empty()));
    }
    return Optional.of(new Windrichtung(0, Optional.of(text)));
  }

  /**
   * Ordered by id, so when a text matches several rows in windrichtung, the lowest id wins.
   */
  private List<Windrichtung> windrichtungen() throws SQLException {
    try (PreparedStatement st = connection.prepareStatement("select id, name from sl_am_windrichtung order by id");
        ResultSet rs = st.executeQuery()) {
      List<Windrichtung> windrichtungen = new ArrayList<>();
      while (rs.next()) {
        windrichtungen.add(new Windrichtung(rs.getInt("id"), rs.getString("name")));
      }
      return windrichtungen;
    }
  }

  /**
   * Fully loaded with its dry profile validities; it is in use, since a protocol refers to it.
   */
  private Optional<Messquerschnitt> messquerschnitt(long messquerschnittId) throws SQLException {
    // No row for the id gives an empty cross-section, which the caller caches as well.
    try (PreparedStatement st = connection.prepareStatement("select name, stelle from am_messquerschnitt where id=?")) {
      st.setLong(1, messquerschnittId);
      try (ResultSet rs = st.executeQuery()) {
        if (!rs.next()) {
          return Optional.empty();
        }
        return Optional.of(new Messquerschnitt(Optional.of(messquerschnittId), getNullSafeString(rs, "name"),
            getOptionalLong(rs, "stelle"), SQLMessstellenRepository.trockenprofilGültigkeiten(connection, messquerschnittId),
            true));
      }
    }
  }

  private static <E> Optional<E> ausDb(E[] werte, ToIntFunction<E> databaseId, ResultSet rs, String spalte)
      throws SQLException {
    // NULL gives empty, and so does a value with no matching constant, so the defaults in
    // erfassungsprotokoll apply in both cases.
    OptionalInt wert = getNullableInt(rs, spalte);
    if (wert.isEmpty()) {
      return Optional.empty();
    }
    return Arrays.stream(werte).filter(it -> databaseId.applyAsInt(it) == wert.getAsInt()).findFirst();
  }

  /** SQL NULL reads as 0. */
  private static <Q extends Quantity<Q>> ComparableQuantity<Q> menge(ResultSet rs, String spalte, Unit<Q> einheit)
      throws SQLException {
    // Callers that must tell absence apart from 0 use getNullableAmount instead.
    return Quantities.getQuantity(rs.getDouble(spalte), einheit);
  }
}
