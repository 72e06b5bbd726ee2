package luwa.marlin.qmeasurement.domain.repository;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;

/**
 * Writes calculated results of already stored discharge measurements.
 */
public interface ErgebnisseSpeichernRepository {
  /** Results of the measurement and of every vertical and point that has an id and results. */
  void speichereErgebnisse(Abflussmessung berechneteAbflussmessung);

  /** Only the measurement-level results. */
  void speichereAbflussmessungsErgebnisse(long abflussmessungsId, AbflussmessungErgebnisse ergebnisse);
}
