package luwa.marlin.qmeasurement.domain.repository;

import java.util.Collection;
import java.util.Map;

import luwa.marlin.qmeasurement.domain.abflussmessung.DeltaQ;

/**
 * Callers must treat a missing key as no value for that measurement.
 */
public interface DeltaQRepository {
  /** Deviation from the rating curve by measurement id; measurements without one are absent. */
  Map<Long, DeltaQ> abflussmessungsAbweichungenZuKurve(Collection<Long> abflussmessungsIds);
}
