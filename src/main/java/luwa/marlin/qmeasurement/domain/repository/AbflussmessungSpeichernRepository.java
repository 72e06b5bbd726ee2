package luwa.marlin.qmeasurement.domain.repository;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungBewertenDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;

/**
 * Writes discharge measurements with their verticals, point measurements and protocol.
 */
public interface AbflussmessungSpeichernRepository {
  /** Inserts or updates (by the protocol's measurement id), stores the protocol too and returns the id. */
  long speichereAbflussmessung(AbflussmessungSpeichernDaten daten);

  /** Inserts a copy and returns its new id. */
  long speichereAbflussmessung(Abflussmessung abflussmessung);

  /**
   * Writes only the protocol. The overload taking AbflussmessungSpeichernDaten already stores one
   * itself.
   */
  void speichereErfassungsprotokoll(Erfassungsprotokoll erfassungsprotokoll);

  void bewerteAbflussmessung(AbflussmessungBewertenDaten bewertung);

  /** Sets the zero point shift to the given value (absolute, not added). */
  void verschiebeAbflussmessungsUfernullpunkt(long abflussmessungsId, Quantity<Length> verschiebung);

  /**
   * Takes an id as returned by speichereAbflussmessung.
   */
  void löscheAbflussmessung(long abflussmessungsId);
}
