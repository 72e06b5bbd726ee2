/*
 * Looks up, for a set of measurement ids, each measurement's stored percentage deviation from the
 * rating curve and returns it keyed by measurement id. One query covers the whole set, and an id
 * with no row or a null percentage is simply absent from the map.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.listPlaceholders;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.queryList;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import luwa.marlin.qmeasurement.domain.abflussmessung.DeltaQ;
import luwa.marlin.qmeasurement.domain.repository.DeltaQRepository;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Reads the deviations of measurements from the rating curve, stored in percent in am_delta_q.
 */
public class SQLDeltaQRepository implements DeltaQRepository {

  private final Connection connection;

  public SQLDeltaQRepository(Connection connection) {
    this.connection = connection;
  }

  @Override
  public Map<Long, DeltaQ> abflussmessungsAbweichungenZuKurve(Collection<Long> abflussmessungsIds) {
    // The map is created before the empty check, so an empty id collection yields an empty map and
    // not null.
    Map<Long, DeltaQ> abweichungen = new HashMap<>();
    // "in ()" is no valid SQL.
    if (abflussmessungsIds.isEmpty()) {
      return abweichungen;
    }
    // listPlaceholders gets the id count, so the ids array binds one value per placeholder in
    // collection order. If several rows share an id, the row put last replaces the earlier one in
    // the map.
    queryList(connection, "select abflussmessung_id, abweichung_prozent from am_delta_q where abweichung_prozent is not null "
            + "and abflussmessung_id in (" + listPlaceholders(abflussmessungsIds.size()) + ")",
        rs -> Map.entry(rs.getLong("abflussmessung_id"),
            new DeltaQ(Quantities.getQuantity(rs.getDouble("abweichung_prozent"), Units.PERCENT))),
        abflussmessungsIds.toArray())
        .forEach(it -> abweichungen.put(it.getKey(), it.getValue()));
    return abweichungen;
  }
}
