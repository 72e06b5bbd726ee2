package luwa.marlin.qmeasurement.plugin.repository.fake;

import java.util.Collection;
import java.util.Map;

import luwa.marlin.qmeasurement.domain.abflussmessung.DeltaQ;
import luwa.marlin.qmeasurement.domain.repository.DeltaQRepository;

/**
 * Knows no rating curves, so no measurement has a deviation.
 */
public class FakeDeltaQRepository implements DeltaQRepository {

  @Override
  public Map<Long, DeltaQ> abflussmessungsAbweichungenZuKurve(Collection<Long> abflussmessungsIds) {
    // Empty for any input, including ids of stored measurements. Callers find no entry rather than
    // a zero deviation.
    return Map.of();
  }
}
