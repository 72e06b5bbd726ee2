/*
 * Persists discharge measurements over one JDBC Connection: the main row, its verticals with their
 * point measurements, the protocol row, and optionally results handed to an
 * ErgebnisseSpeichernRepository. A save from entered data either inserts a new measurement with
 * its verticals, or updates an existing one, deletes its verticals and points, and inserts them
 * again; the protocol is then written by update-or-insert. MESSUNG_SPALTEN and PROTOKOLL_SPALTEN
 * fix the placeholder order that setzeMessungswerte and setzeProtokollwerte fill one by one, so a
 * column added to a list needs a setter at the same position. Every SQLException is rethrown
 * wrapped in a RuntimeException.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLErgebnisseSpeichernRepository.wert;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.setNullableAmount;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.setNullableInt;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.setNullableLong;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.timestamp;
import static tech.units.indriya.unit.Units.CELSIUS;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SECOND;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungBewertenDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.Punktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.WeitereAngaben;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.ErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.domain.units.Units;
import luwa.marlin.qmeasurement.technical.time.Clock;

import tech.units.indriya.quantity.Quantities;

/**
 * Writes measurements with their verticals, points and protocol into am_abflussmessung,
 * am_lotrechte, am_lotrechte_messpunkt and am_protokoll, in the columns and units the Importer
 * uses. It never commits, rolls back or closes the connection.
 */
public class SQLAbflussmessungSpeichernRepository implements AbflussmessungSpeichernRepository {

  /** Written on insert and update alike. */
  private static final List<String> MESSUNG_SPALTEN = List.of("messtellen_nr", "messtellen_namensraum_id", "datum",
      "pruefstatus", "qualitaet", "brueckenkorrektur_winkel", "bemerkung", "incl_resttiefe", "datum_bearbeitet",
      "messart", "vertikal_verdichtung", "horizontal_verdichtung");

  /**
   * The order must match setzeProtokollwerte. abflussmessung_id is last in both, so the update's
   * where-clause placeholder comes right after it.
   */
  private static final List<String> PROTOKOLL_SPALTEN = List.of("dienststelle", "messbeginn", "messende", "messtrupp",
      "messtellen_nr", "messtellen_namensraum_id", "messquerschnitt_id", "andere_stelle", "messart", "messdauer_s",
      "verkrautung", "entkrautet_bis_m_oberhalb", "entkrautet_bis_m_unterhalb", "wasserstand", "niederschlag",
      "vereisung_m_oberhalb", "vereisung_m_unterhalb", "eisdicke_cm", "windrichtung", "windgeschwindigkeit_m_pro_s",
      "temperatur_luft_celsius", "temperatur_wasser_celsius", "ufer_sohl_eigenschaften", "messrichtung_von_ufer",
      "wassertiefe_tiefenzaehlwerk", "messfluegel_id", "zaehlgeraet_id", "sonde_id", "bediengeraet_id",
      "abflussmessung_id");

  /**
   * Supplied by the caller and used by every statement this class prepares, so all of them run in
   * whatever transaction state the caller has set.
   */
  private final Connection connection;

  /**
   * Receives directly entered results only after the measurement and protocol rows exist, so the
   * id it gets is already valid.
   */
  private final ErgebnisseSpeichernRepository ergebnisseSpeichernRepository;

  public SQLAbflussmessungSpeichernRepository(Connection connection,
      ErgebnisseSpeichernRepository ergebnisseSpeichernRepository) {
    this.connection = connection;
    this.ergebnisseSpeichernRepository = ergebnisseSpeichernRepository;
  }

  /**
   * A protocol with a measurement id updates that measurement and replaces its verticals. Every
   * save starts unchecked and unrated; stored results are dropped, and directly entered results
   * take their place.
   */
  @Override
  public long speichereAbflussmessung(AbflussmessungSpeichernDaten daten) {
    Erfassungsprotokoll protokoll = daten.erfassungsprotokoll();
    // Built from the entry data with a zero point shift of 0 m, no import protocol id and no
    // results. Its id is the protocol's, which is empty for a new measurement.
    Abflussmessung abflussmessung = new Abflussmessung(protokoll.abflussmessungsId(),
        protokoll.messstelle().messstellenVerweis(), protokoll.kopfinformationen().zeitpunktMessbeginn(),
        daten.brückenkorrekturwinkel(), Prufcfstatus.ungeprüft, Qualitue4t.bewertungNochNichtVergeben,
        protokoll.messart(), daten.lotrechten(), Optional.empty(), Clock.now(), Quantities.getQuantity(0, METRE),
        daten.inklusiveResttiefe(), daten.vertikalVerdichtungMitAuflösung(),
        daten.horizontalVerdichtungMitAuflösung(), daten.bemerkung(), Optional.empty());
    try {
      long abflussmessungsId;
      // An id in the protocol means the measurement row already exists and is updated rather than
      // inserted.
      if (protokoll.abflussmessungsId().isPresent()) {
        abflussmessungsId = protokoll.abflussmessungsId().get();
        // The row keeps its id, so the protocol row that points to it stays linked.
        aktualisiereAbflussmessung(abflussmessungsId, abflussmessung);
        // Old points and verticals are removed before the new ones are inserted, so the stored
        // verticals are exactly those of the entry and are not mixed with earlier ones.
        löscheLotrechten(abflussmessungsId);
        speichereLotrechten(abflussmessungsId, abflussmessung.lotrechten());
      } else {
        // This branch also writes the verticals, inside legeAbflussmessungAn, once the new id is
        // known.
        abflussmessungsId = legeAbflussmessungAn(abflussmessung);
      }
      // Runs in both branches only after the measurement row exists, because the protocol row
      // carries its id.
      schreibeProtokoll(abflussmessungsId, protokoll);
      // Without directly entered results nothing is written here; after an update datum_berechnet
      // stays null, so a reader sees no results.
      if (daten.direktEingegebeneErgebnisse().isPresent()) {
        ergebnisseSpeichernRepository.speichereAbflussmessungsErgebnisse(abflussmessungsId,
            direktEingegebeneErgebnisse(daten.direktEingegebeneErgebnisse().get()));
      }
      return abflussmessungsId;
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Abflussmessung nicht speichern", e);
    }
  }

  @Override
  public long speichereAbflussmessung(Abflussmessung abflussmessung) {
    try {
      // The given values, including status, quality, import id and shift, are written unchanged.
      // No protocol row is written on this path.
      return legeAbflussmessungAn(abflussmessung);
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Abflussmessung nicht speichern", e);
    }
  }

  @Override
  public void speichereErfassungsprotokoll(Erfassungsprotokoll erfassungsprotokoll) {
    try {
      // The protocol must carry a measurement id. An empty one throws NoSuchElementException from
      // Optional.get before any SQL runs.
      schreibeProtokoll(erfassungsprotokoll.abflussmessungsId().get(), erfassungsprotokoll);
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Erfassungsprotokoll nicht speichern", e);
    }
  }

  @Override
  public void bewerteAbflussmessung(AbflussmessungBewertenDaten bewertung) {
    // Only status, quality, remark and edit time change; verticals, results and the protocol stay
    // as they are.
    try (PreparedStatement st = connection.prepareStatement(
        "update am_abflussmessung set pruefstatus=?, qualitaet=?, bemerkung=?, datum_bearbeitet=? where id=?")) {
      st.setInt(1, bewertung.prüfstatus().id());
      st.setInt(2, bewertung.qualität().id());
      st.setString(3, bewertung.bemerkung());
      st.setTimestamp(4, timestamp(Clock.now()));
      st.setLong(5, bewertung.abflussmessungsId());
      // An unknown id updates no row and raises no error.
      st.executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Abflussmessung " + bewertung.abflussmessungsId() + " nicht bewerten", e);
    }
  }

  @Override
  public void verschiebeAbflussmessungsUfernullpunkt(long abflussmessungsId, Quantity<Length> verschiebung) {
    try (PreparedStatement st = connection.prepareStatement(
        "update am_abflussmessung set nullpunktsverschiebung=? where id=?")) {
      // Stored in metres, so a shift of 25 cm is written as 0.25.
      st.setDouble(1, wert(verschiebung, METRE));
      st.setLong(2, abflussmessungsId);
      st.executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Abflussmessung " + abflussmessungsId + " nicht verschieben", e);
    }
  }

  @Override
  public void löscheAbflussmessung(long abflussmessungsId) {
    try {
      // Deletes children before parents: points, verticals, protocol, then the measurement row, so
      // no child row is left referring to a removed parent.
      löscheLotrechten(abflussmessungsId);
      löscheZuAbflussmessung("delete from am_protokoll where abflussmessung_id=?", abflussmessungsId);
      löscheZuAbflussmessung("delete from am_abflussmessung where id=?", abflussmessungsId);
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Abflussmessung " + abflussmessungsId + " nicht löschen", e);
    }
  }

  private long legeAbflussmessungAn(Abflussmessung abflussmessung) throws SQLException {
    // Two columns are added to the 12 in MESSUNG_SPALTEN, so 12 + 2 = 14 placeholders.
    String sql = "insert into am_abflussmessung (" + String.join(", ", MESSUNG_SPALTEN)
        + ", import_messprotokoll_id, nullpunktsverschiebung) values ("
        + SQLHelpers.listPlaceholders(MESSUNG_SPALTEN.size() + 2) + ")";
    // Requesting the id column lets neueId read the new key after the insert.
    try (PreparedStatement st = connection.prepareStatement(sql, new String[] {"id"})) {
      // setzeMessungswerte returns 13, the first free index, so the import id goes to 13 and the
      // shift, after index++, to 14.
      int index = setzeMessungswerte(st, abflussmessung);
      setNullableLong(st, index++, abflussmessung.hyapMessprotokollId());
      st.setDouble(index, wert(abflussmessung.nullpunktsverschiebung(), METRE));
      long abflussmessungsId = neueId(st, "eine Abflussmessung");
      // Verticals are inserted only once the id exists, since each vertical row refers to it.
      speichereLotrechten(abflussmessungsId, abflussmessung.lotrechten());
      return abflussmessungsId;
    }
  }

  /**
   * The protocol id, the zero point shift and the imported results flag stay; the results are
   * reset, since the verticals they belong to are replaced.
   */
  private void aktualisiereAbflussmessung(long abflussmessungsId, Abflussmessung abflussmessung) throws SQLException {
    // Clearing datum_berechnet makes readers return no results for this measurement until new ones
    // are stored.
    String sql = "update am_abflussmessung set " + zuweisungen(MESSUNG_SPALTEN)
        + ", datum_berechnet=null, ergebnisse_importiert=0 where id=?";
    try (PreparedStatement st = connection.prepareStatement(sql)) {
      int index = setzeMessungswerte(st, abflussmessung);
      // Index 13 is the where-clause id, right after the 12 assigned columns.
      st.setLong(index, abflussmessungsId);
      st.executeUpdate();
    }
  }

  /**
   * Fills placeholders 1 to 12 in MESSUNG_SPALTEN order and returns 13, the next free index, for
   * the caller's remaining parameters.
   */
  private static int setzeMessungswerte(PreparedStatement st, Abflussmessung a) throws SQLException {
    int index = 1;
    st.setLong(index++, a.messstellenVerweis().messstellenNummer());
    st.setLong(index++, a.messstellenVerweis().lokaleDatenbankId());
    st.setTimestamp(index++, timestamp(a.messzeitpunkt()));
    st.setInt(index++, a.prüfstatus().id());
    st.setInt(index++, a.qualität().id());
    st.setDouble(index++, wert(a.brückenkorrekturwinkel(), Units.DEGREE_ANGLE));
    st.setString(index++, a.bemerkung());
    st.setBoolean(index++, a.inklusiveResttiefe());
    st.setTimestamp(index++, timestamp(a.datumLetzteÄnderung()));
    st.setInt(index++, a.messart().databaseId());
    // Densification amounts are passed with centimetres as the target unit, not metres.
    setNullableAmount(st, index++, a.vertikalVerdichtungMitAuflösung(), MetricPrefix.CENTI(METRE));
    setNullableAmount(st, index++, a.horizontalVerdichtungMitAuflösung(), MetricPrefix.CENTI(METRE));
    return index;
  }

  /**
   * A vertical with a current meter keeps messfluegel_id set (also -1 for an unknown meter), which
   * is how the reader tells the two kinds apart.
   */
  private void speichereLotrechten(long abflussmessungsId, List<Lotrechte<?>> lotrechten) throws SQLException {
    // Both statements are prepared once and reused for every vertical. Each vertical is executed
    // at once because its generated id is needed for its points, while the points are only
    // batched.
    try (PreparedStatement lotrechteSt = connection.prepareStatement("insert into am_lotrechte (abflussmessung_id, "
        + "lfd_nr, typ, messrichtung, d, w, h_eingegeben, rauheit, ausgeschlossen, datum_bearbeitet, messart, "
        + "messfluegel_id, zaehlgeraet_id, sonde_id, bediengeraet_id, aufhaengungsabstand, abtriftwinkel_alpha, "
        + "abtriftwinkel_beta) values (" + SQLHelpers.listPlaceholders(18) + ")", new String[] {"id"});
        PreparedStatement punktSt = connection.prepareStatement("insert into am_lotrechte_messpunkt (lotrechte_id, "
            + "tiefe_eingegeben, dauer, impulse, omega_winkel, v, datum_bearbeitet) values (?, ?, ?, ?, ?, ?, ?)")) {
      for (Lotrechte<?> lotrechte : lotrechten) {
        lotrechteSt.setLong(1, abflussmessungsId);
        lotrechteSt.setInt(2, lotrechte.laufendeNummer());
        lotrechteSt.setString(3, lotrechte.typ().dbValue());
        lotrechteSt.setInt(4, lotrechte.messrichtung().dbValue());
        lotrechteSt.setDouble(5, wert(lotrechte.eingegebenerAbstand(), METRE));
        lotrechteSt.setDouble(6, wert(lotrechte.wasserstandAnPegellatte(), METRE));
        lotrechteSt.setDouble(7, wert(lotrechte.eingegebeneWassertiefe(), METRE));
        lotrechteSt.setDouble(8, lotrechte.rauheit());
        lotrechteSt.setBoolean(9, lotrechte.ausgeschlossen());
        lotrechteSt.setTimestamp(10, timestamp(lotrechte.datumLetzteÄnderung()));
        lotrechteSt.setInt(11, lotrechte.messart().databaseId());
        // The two kinds fill separate device columns: current-meter verticals set 12 and 13, probe
        // verticals set 14 and 15, and the other pair is NULL.
        if (lotrechte instanceof FlufcgelLotrechte flügelLotrechte) {
          lotrechteSt.setLong(12, flügelLotrechte.messflügelId());
          lotrechteSt.setLong(13, flügelLotrechte.zählgerätId());
          lotrechteSt.setNull(14, Types.BIGINT);
          lotrechteSt.setNull(15, Types.BIGINT);
        } else {
          // Any vertical that is not a FlufcgelLotrechte is cast to SondenLotrechte, so a vertical
          // of another subtype would throw ClassCastException.
          SondenLotrechte sondenLotrechte = (SondenLotrechte) lotrechte;
          lotrechteSt.setNull(12, Types.BIGINT);
          lotrechteSt.setNull(13, Types.BIGINT);
          lotrechteSt.setLong(14, sondenLotrechte.sondenId());
          // A probe vertical may lack an operating device; the column then holds NULL.
          setNullableLong(lotrechteSt, 15, sondenLotrechte.bediengerätId());
        }
        // Each absent part of the drift correction is stored as NULL; the angles are stored in
        // degrees.
        setNullableAmount(lotrechteSt, 16, lotrechte.abtriftkorrektur().aufhängungsabstand(), METRE);
        setNullableAmount(lotrechteSt, 17, lotrechte.abtriftkorrektur().alphaWinkel(), Units.DEGREE_ANGLE);
        setNullableAmount(lotrechteSt, 18, lotrechte.abtriftkorrektur().betaWinkel(), Units.DEGREE_ANGLE);
        // Executes this vertical's insert now and reads its key, which the points below need.
        long lotrechteId = neueId(lotrechteSt, "eine Lotrechte");
        for (Punktmessung punkt : lotrechte.punktmessungen()) {
          setzePunktwerte(punktSt, lotrechteId, punkt);
          punktSt.addBatch();
        }
      }
      // The points of all verticals go out in one batch after the loop; with no points the batch
      // is empty.
      punktSt.executeBatch();
    }
  }

  /** Current-meter points carry impulses, probe points the measured velocity v. */
  private static void setzePunktwerte(PreparedStatement st, long lotrechteId, Punktmessung punkt) throws SQLException {
    // Parameter order follows the column list of the point insert in speichereLotrechten.
    st.setLong(1, lotrechteId);
    st.setDouble(2, wert(punkt.eingegebenesH(), METRE));
    st.setDouble(3, wert(punkt.messdauer(), SECOND));
    // A point that is of neither kind gets NULL in both impulses and v.
    if (punkt instanceof FlufcgelPunktmessung flügelPunkt) {
      st.setInt(4, flügelPunkt.impulse());
    } else {
      st.setNull(4, Types.INTEGER);
    }
    setNullableAmount(st, 5, punkt.omegaWinkel(), Units.DEGREE_ANGLE);
    if (punkt instanceof SondenPunktmessung sondenPunkt) {
      st.setDouble(6, wert(sondenPunkt.fließgeschwindigkeit(), METRE_PER_SECOND));
    } else {
      st.setNull(6, Types.DOUBLE);
    }
    st.setTimestamp(7, timestamp(punkt.datumLetzteÄnderung()));
  }

  /**
   * Updates the protocol of the measurement in place, so columns the domain does not know (import
   * id, stelle, messort, gewaesser) keep their values; inserts it if there is none yet.
   */
  private void schreibeProtokoll(long abflussmessungsId, Erfassungsprotokoll protokoll) throws SQLException {
    // The update runs first and reports its row count; the insert below runs only when no protocol
    // row exists for this measurement.
    String update = "update am_protokoll set " + zuweisungen(PROTOKOLL_SPALTEN) + " where abflussmessung_id=?";
    try (PreparedStatement st = connection.prepareStatement(update)) {
      // Fills the 30 listed columns and returns 31, the index of the where-clause id.
      int index = setzeProtokollwerte(st, abflussmessungsId, protokoll);
      st.setLong(index, abflussmessungsId);
      // If several protocol rows share the measurement id, all of them are updated with the same
      // values.
      if (st.executeUpdate() > 0) {
        return;
      }
    }
    String insert = "insert into am_protokoll (" + String.join(", ", PROTOKOLL_SPALTEN) + ") values ("
        + SQLHelpers.listPlaceholders(PROTOKOLL_SPALTEN.size()) + ")";
    try (PreparedStatement st = connection.prepareStatement(insert)) {
      // The returned index is not needed here, because abflussmessung_id is already the last
      // listed column.
      setzeProtokollwerte(st, abflussmessungsId, protokoll);
      st.executeUpdate();
    }
  }

  /**
   * The wind direction is stored as the text of its id; the Importer's texts are read as well.
   */
  private static int setzeProtokollwerte(PreparedStatement st, long abflussmessungsId, Erfassungsprotokoll p)
      throws SQLException {
    WeitereAngaben angaben = p.weitereAngaben();
    // Fills indexes 1 to 30 in PROTOKOLL_SPALTEN order and returns 31.
    int index = 1;
    st.setString(index++, p.kopfinformationen().dienststelle());
    st.setTimestamp(index++, timestamp(p.kopfinformationen().zeitpunktMessbeginn()));
    st.setTimestamp(index++, timestamp(p.kopfinformationen().zeitpunktMessende()));
    st.setString(index++, p.messtrupp());
    st.setLong(index++, p.messstelle().messstellenVerweis().messstellenNummer());
    st.setLong(index++, p.messstelle().messstellenVerweis().lokaleDatenbankId());
    // The cross-section id is NULL when there is no cross-section or when it has no id yet.
    setNullableLong(st, index++, p.messstelle().messquerschnitt().flatMap(Messquerschnitt::id));
    st.setString(index++, p.messstelle().beschreibungAndereStelle());
    st.setInt(index++, p.messart().databaseId());
    setNullableAmount(st, index++, p.messdauerProPunktmessung(), SECOND);
    // Absent optional lookup values pass through datenbankId as an empty OptionalInt, so
    // setNullableInt can write NULL for them.
    setNullableInt(st, index++, datenbankId(angaben.verkrautung().zustand().map(z -> z.databaseId())));
    setNullableAmount(st, index++, angaben.verkrautung().entkrautetBisOberhalb(), METRE);
    setNullableAmount(st, index++, angaben.verkrautung().entkrautetBisUnterhalb(), METRE);
    setNullableInt(st, index++, datenbankId(angaben.wasserstand().map(w -> w.id())));
    setNullableInt(st, index++, datenbankId(angaben.niederschlag().map(n -> n.databaseId())));
    setNullableAmount(st, index++, angaben.vereisung().oberhalb(), METRE);
    setNullableAmount(st, index++, angaben.vereisung().unterhalb(), METRE);
    // Ice thickness is passed in centimetres, matching the eisdicke_cm column; the other lengths
    // are in metres.
    setNullableAmount(st, index++, angaben.vereisung().eisdicke(), MetricPrefix.CENTI(METRE));
    // A direction with id 3 is written as the text "3"; no direction gives NULL.
    st.setString(index++, angaben.wind().richtung().map(r -> String.valueOf(r.id())).orElse(null));
    setNullableAmount(st, index++, angaben.wind().geschwindigkeit(), METRE_PER_SECOND);
    setNullableAmount(st, index++, angaben.temperatur().lufttemeratur(), CELSIUS);
    setNullableAmount(st, index++, angaben.temperatur().wassertemperatur(), CELSIUS);
    st.setString(index++, angaben.besondereUferOderSohleigenschaften());
    st.setInt(index++, p.messrichtungVonUfer().databaseId());
    st.setInt(index++, p.wassertiefe().databaseId());
    setNullableLong(st, index++, p.messflügelId());
    setNullableLong(st, index++, p.zählgerätId());
    setNullableLong(st, index++, p.sondenId());
    setNullableLong(st, index++, p.bediengerätId());
    // abflussmessung_id is always set from the parameter, not from the protocol, so insert and
    // update link the row to the measurement being saved.
    st.setLong(index++, abflussmessungsId);
    return index;
  }

  /**
   * Directly entered results are marked as imported. Values that cannot be entered are stored as
   * 0, as for results imported from HYAP.
   */
  private static AbflussmessungErgebnisse direktEingegebeneErgebnisse(AbflussmessungSpeichernDaten.Ergebnisse e) {
    // Discharge, area, mean velocity, surface width, mean water level and the two coverage shares
    // come from the entry. The true flag and Clock.now() fill ergebnisse_importiert and the
    // calculation time; abflussspende is left empty and the three method texts are empty strings.
    var nullGeschwindigkeit = Quantities.getQuantity(0, METRE_PER_SECOND);
    var nullLänge = Quantities.getQuantity(0, METRE);
    var nullWasserstand = Quantities.getQuantity(0, MetricPrefix.CENTI(METRE));
    return new AbflussmessungErgebnisse(e.abfluss(), e.durchflussquerschnitt(), e.mittlereFließgeschwindigkeit(),
        nullGeschwindigkeit, nullGeschwindigkeit, e.wasserspiegelbreite(), e.mittlererWasserstand(), nullWasserstand,
        nullWasserstand, Optional.empty(), nullLänge, nullLänge, nullLänge,
        Quantities.getQuantity(0, Units.METRE_POW_8_DIV_3), "", "", "", true, Clock.now(), e.anteilFlächeErfasst(),
        e.anteilÜberSohleNichtErfasst());
  }

  /**
   * Points are found through a subquery on their verticals, so they must be deleted before the
   * verticals; otherwise the subquery would find nothing and the points would remain.
   */
  private void löscheLotrechten(long abflussmessungsId) throws SQLException {
    löscheZuAbflussmessung("delete from am_lotrechte_messpunkt where lotrechte_id in "
        + "(select id from am_lotrechte where abflussmessung_id=?)", abflussmessungsId);
    löscheZuAbflussmessung("delete from am_lotrechte where abflussmessung_id=?", abflussmessungsId);
  }

  private void löscheZuAbflussmessung(String sql, long abflussmessungsId) throws SQLException {
    try (PreparedStatement st = connection.prepareStatement(sql)) {
      st.setLong(1, abflussmessungsId);
      st.executeUpdate();
    }
  }

  /**
   * Both callers prepare their statement with the id column requested, so the first key is the new
   * row's id. An empty key set raises SQLException naming what was being inserted.
   */
  private static long neueId(PreparedStatement st, String was) throws SQLException {
    st.executeUpdate();
    try (ResultSet keys = st.getGeneratedKeys()) {
      if (!keys.next()) {
        throw new SQLException("Für " + was + " konnte keine Datenbank-ID generiert werden");
      }
      return keys.getLong(1);
    }
  }

  /**
   * For the list [a, b] it gives "a=?, b=?", a set clause in list order.
   */
  private static String zuweisungen(List<String> spalten) {
    return spalten.stream().map(spalte -> spalte + "=?").collect(Collectors.joining(", "));
  }

  /**
   * Turns an empty Optional into an empty OptionalInt, and a present value into the same int.
   */
  private static OptionalInt datenbankId(Optional<Integer> id) {
    return id.map(OptionalInt::of).orElse(OptionalInt.empty());
  }
}
