/*
 * Loads every filter group in its configured order and builds each group's conditions. These are
 * the linked check-status ids, the link mode matched against the enum keys, and the linked quality
 * ids. Each group row triggers two more queries on the same connection, one per link table.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.getNullSafeString;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.queryList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import luwa.marlin.qmeasurement.domain.filter.Bedingungen;
import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;
import luwa.marlin.qmeasurement.domain.filter.Verknufcpfung;
import luwa.marlin.qmeasurement.domain.repository.FilterRepository;

/**
 * Reads the filter groups from am_filtergruppe, with their check status and quality ids from the
 * two link tables.
 */
public class SQLFilterRepository implements FilterRepository {

  private final Connection connection;

  public SQLFilterRepository(Connection connection) {
    this.connection = connection;
  }

  @Override
  public List<Filtergruppe> filtergruppen() {
    // Rows with equal reihenfolge fall back to id, so the list order stays the same between calls.
    return queryList(connection, "select * from am_filtergruppe order by reihenfolge, id", this::filtergruppe);
  }

  private Filtergruppe filtergruppe(ResultSet rs) throws SQLException {
    int id = rs.getInt("id");
    String verknüpfung = getNullSafeString(rs, "verknuepfung");
    // A stored link mode that matches no enum key aborts the whole load with an SQLException
    // naming the group. It does not yield a group without a mode.
    Bedingungen bedingungen = new Bedingungen(
        ids("select pruefstatus_id from am_filtergruppe_pruefstatus where filtergruppe_id=? order by pruefstatus_id", id),
        Arrays.stream(Verknufcpfung.values())
            .filter(it -> it.key().equals(verknüpfung))
            .findFirst()
            .orElseThrow(() -> new SQLException("Unbekannte Verknüpfung '" + verknüpfung + "' in Filtergruppe " + id)),
        ids("select qualitaet_id from am_filtergruppe_qualitaet where filtergruppe_id=? order by qualitaet_id", id));
    return new Filtergruppe(id, getNullSafeString(rs, "name"), getNullSafeString(rs, "farbe"), bedingungen,
        getNullSafeString(rs, "beschreibung"));
  }

  /**
   * Reads the first column as an int, so each link query must select the wanted id first.
   */
  private List<Integer> ids(String sql, int filtergruppeId) {
    return queryList(connection, sql, rs -> rs.getInt(1), filtergruppeId);
  }
}
