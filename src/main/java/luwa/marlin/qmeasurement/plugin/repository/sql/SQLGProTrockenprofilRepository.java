/*
 * Turns GPRO survey points into profile parts for one gauge. The join with the gauge-zero view
 * subtracts the zero valid on the survey date, so a depth is height minus gauge zero. The ordered
 * rows are then cut into a new part wherever the part number changes. A profile's shift is read
 * and written by name in the local table, with an update tried before an insert. Two more queries
 * list the existing validity ids of a cross-section and propose profiles per gauge, newest survey
 * first.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getDateTime;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullSafeString;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableAmount;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableInt;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.queryFirst;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.queryList;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.timestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.profil.Profilpunkt;
import luwa.marlin.qmeasurement.domain.profil.TrockenprofilVorschlag;
import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;
import luwa.marlin.qmeasurement.domain.repository.TrockenprofilRepository;
import luwa.marlin.qmeasurement.technical.time.Clock;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Reads the dry profiles surveyed in GPRO (points with distance in m and height in m NN) and
 * gives the depths relative to the gauge zero valid at the survey date. The GPRO view is read
 * only, so the profile shifts are kept in the local table am_trockenprofil_verschiebung.
 */
public class SQLGProTrockenprofilRepository implements TrockenprofilRepository {

  private final Connection connection;

  /**
   * Name of the GPRO table or view; it is spliced into the SQL text rather than bound as a
   * parameter.
   */
  private final String gproTabellenname;

  /**
   * Name of the view holding gauge zeros per station with validity bounds, joined on
   * messtellen_nr.
   */
  private final String pegelnullpunktView;

  public SQLGProTrockenprofilRepository(Connection connection, String gproTabellenname, String pegelnullpunktView) {
    this.connection = connection;
    this.gproTabellenname = gproTabellenname;
    this.pegelnullpunktView = pegelnullpunktView;
  }

  @Override
  public List<Trockenprofilteil> trockenprofil(long messstellenNummer, String trockenprofilName) {
    // Validity is half-open. A zero valid from the survey date counts, one ending on it does not,
    // and a null bound is unlimited. For example, a height of 312.40 m NN with a gauge zero of
    // 311.90 gives a depth of 0.50 m. A point whose date no zero range covers drops out of the
    // inner join.
    List<Zeile> zeilen = queryList(connection, "select g.teilprofil_nr, g.trockenprofil_id, g.messquerschnitt, g.punkt_nr, "
            + "g.punkt_typ, g.abstand, g.hoehe - pnp.pegelnullpunkt tiefe from " + gproTabellenname + " g "
            + "join " + pegelnullpunktView + " pnp on pnp.messtellen_nr=g.messtellen_nr "
            + "and (pnp.gueltig_von is null or pnp.gueltig_von<=g.aufnahmedatum) "
            + "and (pnp.gueltig_bis is null or pnp.gueltig_bis>g.aufnahmedatum) "
            + "where g.messtellen_nr=? and g.trockenprofil_id=? order by g.teilprofil_nr, g.punkt_nr",
        rs -> new Zeile(getNullableInt(rs, "teilprofil_nr"), getNullSafeString(rs, "trockenprofil_id"),
            getNullSafeString(rs, "messquerschnitt"), new Profilpunkt(rs.getInt("punkt_nr"), getNullSafeString(rs, "punkt_typ"),
                Quantities.getQuantity(rs.getDouble("abstand"), Units.METRE),
                Quantities.getQuantity(rs.getDouble("tiefe"), Units.METRE))),
        messstellenNummer, trockenprofilName);

    // The rows come ordered by part, so each change of the part number starts a new part.
    List<Trockenprofilteil> teile = new ArrayList<>();
    List<Profilpunkt> punkte = new ArrayList<>();
    for (int i = 0; i < zeilen.size(); i++) {
      Zeile zeile = zeilen.get(i);
      punkte.add(zeile.punkt());
      // The last row always closes a part, and otherwise a part ends when the next row's number
      // differs. For example, part numbers 1, 1, 2 give parts of two points and one point.
      // OptionalInt.equals treats two empties as equal, so adjacent rows without a number form one
      // part.
      if (i == zeilen.size() - 1 || !zeilen.get(i + 1).teilprofilNr().equals(zeile.teilprofilNr())) {
        teile.add(new Trockenprofilteil(zeile.teilprofilNr(), zeile.trockenprofilId(), zeile.messquerschnitt(), punkte));
        // A new list is made here, because clearing the old one would empty the part that just
        // received it.
        punkte = new ArrayList<>();
      }
    }
    return teile;
  }

  @Override
  public Optional<Quantity<Length>> trockenprofilVerschiebung(String trockenprofilName) {
    // queryFirst gives empty for a missing row, and the mapper gives an empty amount for a null
    // column. flatMap folds both into one empty result.
    return queryFirst(connection, "select verschiebung from am_trockenprofil_verschiebung where trockenprofil_name=?",
        rs -> getNullableAmount(rs, "verschiebung", Units.METRE), trockenprofilName)
        .flatMap(it -> it);
  }

  @Override
  public void updateTrockenprofilVerschiebung(String trockenprofilName, Quantity<Length> verschiebung) {
    // The shift is always stored in metres, so 25 cm becomes 0.25.
    double meter = verschiebung.to(Units.METRE).getValue().doubleValue();
    try (PreparedStatement update = connection.prepareStatement(
        "update am_trockenprofil_verschiebung set verschiebung=?, datum_bearbeitet=? where trockenprofil_name=?")) {
      update.setDouble(1, meter);
      update.setTimestamp(2, timestamp(Clock.now()));
      update.setString(3, trockenprofilName);
      // A row is inserted only when the update matched no row with that name. Both branches stamp
      // the edit time from Clock.now().
      if (update.executeUpdate() > 0) {
        return;
      }
      try (PreparedStatement insert = connection.prepareStatement(
          "insert into am_trockenprofil_verschiebung (trockenprofil_name, verschiebung, datum_bearbeitet) values (?, ?, ?)")) {
        insert.setString(1, trockenprofilName);
        insert.setDouble(2, meter);
        insert.setTimestamp(3, timestamp(Clock.now()));
        insert.execute();
      }
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Verschiebung des Trockenprofils '" + trockenprofilName + "' nicht speichern", e);
    }
  }

  @Override
  public List<Long> idsVorhandenerTrockenprofilgültigkeiten(long messquerschnittId) {
    return queryList(connection, "select id from am_trockenprofil_gueltigkeit where messquerschnitt_id=? order by id",
        rs -> rs.getLong("id"), messquerschnittId);
  }

  @Override
  public List<TrockenprofilVorschlag> trockenprofilVorschläge(long messstellenNummer) {
    // There is one proposal per profile id. max() picks a single description and the latest survey
    // date among that profile's points, and ties on the date are ordered by profile id.
    return queryList(connection, "select trockenprofil_id, max(beschreibung) beschreibung, max(aufnahmedatum) aufnahmedatum "
            + "from " + gproTabellenname + " where messtellen_nr=? group by trockenprofil_id "
            + "order by max(aufnahmedatum) desc, trockenprofil_id",
        rs -> new TrockenprofilVorschlag(getNullSafeString(rs, "trockenprofil_id"), getNullSafeString(rs, "beschreibung"),
            getDateTime(rs, "aufnahmedatum")),
        messstellenNummer);
  }

  /**
   * Holds the part fields next to each point only until the rows are grouped into parts.
   */
  private record Zeile(OptionalInt teilprofilNr, String trockenprofilId, String messquerschnitt, Profilpunkt punkt) {
  }
}
