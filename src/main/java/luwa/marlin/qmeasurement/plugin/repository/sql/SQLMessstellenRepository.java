/*
 * Serves gauging stations from two sources: the main database through a configurable view joined
 * to an operator view, and local stations grouped by namespace in am_messtellen_lokal. A
 * MessstellenVerweis routes each lookup: stations of the main database are found by number alone,
 * local ones by number and namespace id together. Namespaces are read with their operator rights,
 * and cross sections with their dry-profile validities, each through a nested query per row on the
 * same connection. All SQL runs through SQLHelpers, so failures come as RuntimeException.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.domain.units.Units.SQUARE_KILOMETRE;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullSafeString;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullableDateTime;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getOptionalLong;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.queryFirst;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.queryList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.TrockenprofilGufcltigkeit;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessquerschnittAlt;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;

import tech.units.indriya.quantity.Quantities;

/**
 * Reads the gauging stations of the main database from the master-data view and the local stations
 * and namespaces from the am_messtellen_* tables, together with their cross sections.
 */
public class SQLMessstellenRepository implements MessstellenRepository {

  /**
   * No messnetz column is selected here; lokaleMessstelle therefore passes an empty network.
   */
  private static final String LOKALE_MESSSTELLE = "select id, messtellen_namensraum_id, name, standort, gewaesser, "
      + "betreiber, einzugsgebiet_oberirdisch from am_messtellen_lokal";

  private final Connection connection;

  /**
   * Built once in the constructor and reused by every main-database query.
   */
  private final String pegelMessstellen;

  public SQLMessstellenRepository(Connection connection, String pegeldatenView) {
    this.connection = connection;
    // The view name is spliced into the SQL text because a table name cannot be a bind parameter;
    // it must name a view with these columns. The left join keeps stations without an operator,
    // whose gwb_langname then reads as "".
    this.pegelMessstellen = "select pd.messtellen_nr, pd.name, pd.standort, pd.gewaesser, pd.einzugsgebiet_oberirdisch, "
        + "pd.messnetz, b.gwb_langname from " + pegeldatenView + " pd left join v_pegeldaten_betreiber b on b.gwb_nr=pd.gwb_nr";
  }

  @Override
  public Optional<Messstelle> messstelle(MessstellenVerweis verweis) {
    // Only the station number is bound; the namespace id plays no part for the main database.
    if (verweis.inHauptDatenbank()) {
      return queryFirst(connection, pegelMessstellen + " where pd.messtellen_nr=?", this::pegelMessstelle,
          verweis.messstellenNummer());
    }
    // Both columns must match, so the same number in two namespaces gives two distinct stations.
    return queryFirst(connection, LOKALE_MESSSTELLE + " where id=? and messtellen_namensraum_id=?", this::lokaleMessstelle,
        verweis.messstellenNummer(), verweis.lokaleDatenbankId());
  }

  @Override
  public List<Messstelle> alleMessstellen() {
    // Main stations come first, ordered by number, followed by local ones ordered by namespace and
    // then id.
    List<Messstelle> messstellen = new ArrayList<>(pegelMessstellen());
    messstellen.addAll(queryList(connection, LOKALE_MESSSTELLE + " order by messtellen_namensraum_id, id", this::lokaleMessstelle));
    return messstellen;
  }

  /** Reads am_messtellen_lokal alone, so the stations are still found after their namespace row is deleted. */
  @Override
  public List<Messstelle> messstellenFürLokaleDatenbank(long lokaleDatenbankId) {
    // An id of 0 is treated as the main database and returns the view's stations instead of local
    // ones.
    if (lokaleDatenbankId == 0) {
      return pegelMessstellen();
    }
    return queryList(connection, LOKALE_MESSSTELLE + " where messtellen_namensraum_id=? order by id", this::lokaleMessstelle,
        lokaleDatenbankId);
  }

  @Override
  public Optional<LokaleDatenbank> lokaleDatenbank(long lokaleDatenbankId) {
    return queryFirst(connection, "select id, name, user_id from am_messtellen_namensraum where id=?", this::lokaleDatenbank,
        lokaleDatenbankId);
  }

  @Override
  public List<LokaleDatenbank> lokaleDatenbanken() {
    return queryList(connection, "select id, name, user_id from am_messtellen_namensraum order by id", this::lokaleDatenbank);
  }

  @Override
  public List<Messquerschnitt> messquerschnitte(MessstellenVerweis verweis) {
    // in_verwendung is 1 when at least one protocol references the cross section, else 0. Each row
    // then runs one more query for its validities.
    return queryList(connection, "select q.id, q.name, q.stelle, "
            + "case when exists (select 1 from am_protokoll p where p.messquerschnitt_id=q.id) then 1 else 0 end in_verwendung "
            + "from am_messquerschnitt q where q.messtellen_nr=? and q.messtellen_namensraum_id=? order by q.id",
        this::messquerschnitt, verweis.messstellenNummer(), verweis.lokaleDatenbankId());
  }

  /**
   * Derived from the protocols alone, because the migration calls it after emptying
   * am_messquerschnitt: one cross section per old place ("stelle"), named after MessquerschnittAlt.
   */
  @Override
  public List<Messquerschnitt> alteMessquerschnitte(MessstellenVerweis verweis) {
    // distinct gives one entry per stelle even when many protocols share it; rows with NULL stelle
    // are skipped.
    return queryList(connection, "select distinct stelle from am_protokoll "
            + "where messtellen_nr=? and messtellen_namensraum_id=? and stelle is not null order by stelle",
        rs -> {
          long stelle = rs.getLong("stelle");
          // A stelle equal to some constant's databaseId takes that constant's name; one that
          // matches none keeps its digits, so 7 becomes "7" if no constant has databaseId 7.
          String name = Arrays.stream(MessquerschnittAlt.values())
              .filter(it -> it.databaseId() == stelle)
              .map(MessquerschnittAlt::name)
              .findFirst()
              .orElse(String.valueOf(stelle));
          // No id and no validities, since nothing is stored; marked as in use because each entry
          // comes from at least one protocol.
          return new Messquerschnitt(Optional.empty(), name, Optional.of(stelle), List.of(), true);
        },
        verweis.messstellenNummer(), verweis.lokaleDatenbankId());
  }

  private List<Messstelle> pegelMessstellen() {
    return queryList(connection, pegelMessstellen + " order by pd.messtellen_nr", this::pegelMessstelle);
  }

  private Messstelle pegelMessstelle(ResultSet rs) throws SQLException {
    // A NULL catchment area reads as 0 km², because getDouble returns 0 for SQL NULL.
    return new Messstelle(MessstellenVerweis.inHauptDatenbank(rs.getLong("messtellen_nr")), getNullSafeString(rs, "name"),
        getNullSafeString(rs, "standort"), getNullSafeString(rs, "gewaesser"), getNullSafeString(rs, "gwb_langname"),
        Quantities.getQuantity(rs.getDouble("einzugsgebiet_oberirdisch"), SQUARE_KILOMETRE), getNullSafeString(rs, "messnetz"));
  }

  private Messstelle lokaleMessstelle(ResultSet rs) throws SQLException {
    return new Messstelle(new MessstellenVerweis(rs.getLong("id"), rs.getLong("messtellen_namensraum_id")),
        getNullSafeString(rs, "name"), getNullSafeString(rs, "standort"), getNullSafeString(rs, "gewaesser"),
        getNullSafeString(rs, "betreiber"),
        Quantities.getQuantity(rs.getDouble("einzugsgebiet_oberirdisch"), SQUARE_KILOMETRE), "");
  }

  private LokaleDatenbank lokaleDatenbank(ResultSet rs) throws SQLException {
    long id = rs.getLong("id");
    // The rights rows give the operator ids allowed for this namespace, in ascending order; a
    // namespace without rights gets an empty list.
    List<Long> organisationseinheiten = queryList(connection, "select betreiber_id from am_messtellen_namensraum_rechte "
        + "where messtellen_namensraum_id=? order by betreiber_id", it -> it.getLong("betreiber_id"), id);
    return new LokaleDatenbank(Optional.of(id), getNullSafeString(rs, "name"), rs.getLong("user_id"), organisationseinheiten);
  }

  private Messquerschnitt messquerschnitt(ResultSet rs) throws SQLException {
    long id = rs.getLong("id");
    // getOptionalLong keeps a NULL stelle as empty instead of 0.
    return new Messquerschnitt(Optional.of(id), getNullSafeString(rs, "name"), getOptionalLong(rs, "stelle"),
        trockenprofilGültigkeiten(connection, id), rs.getInt("in_verwendung") == 1);
  }

  /** The dry profile validities of a measurement place, in the order they were stored. */
  static List<TrockenprofilGufcltigkeit> trockenprofilGültigkeiten(Connection connection, long messquerschnittId) {
    // Package-private and static so other SQL classes can load the validities with their own
    // connection; each entry carries the cross-section id it was read for.
    return queryList(connection, "select id, trockenprofil_name, gueltig_von, gueltig_bis "
            + "from am_trockenprofil_gueltigkeit where messquerschnitt_id=? order by id",
        it -> new TrockenprofilGufcltigkeit(Optional.of(it.getLong("id")), getNullSafeString(it, "trockenprofil_name"),
            Optional.of(messquerschnittId), getNullableDateTime(it, "gueltig_von"), getNullableDateTime(it, "gueltig_bis")),
        messquerschnittId);
  }
}
