/*
 * Writes computed results into the shared measurement map. One method replaces the whole stored
 * measurement; the other attaches results through mitErgebnissen. Both use computeIfPresent, so
 * neither creates an entry.
 */
package luwa.marlin.qmeasurement.plugin.repository.fake;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.repository.ErgebnisseSpeichernRepository;

/**
 * Results are stored with the measurement itself; a measurement not stored before is ignored.
 */
public class FakeErgebnisseSpeichernRepository implements ErgebnisseSpeichernRepository {

  private final FakeDatabase db;

  public FakeErgebnisseSpeichernRepository(FakeDatabase db) {
    this.db = db;
  }

  @Override
  public void speichereErgebnisse(Abflussmessung berechneteAbflussmessung) {
    // A measurement without an id does nothing. Otherwise the stored record is swapped wholesale
    // for the computed one, so all of its fields win, not just the results.
    berechneteAbflussmessung.id().ifPresent(id -> db.abflussmessungen().computeIfPresent(id, (key, bisher) -> berechneteAbflussmessung));
  }

  @Override
  public void speichereAbflussmessungsErgebnisse(long abflussmessungsId, AbflussmessungErgebnisse ergebnisse) {
    db.abflussmessungen().computeIfPresent(abflussmessungsId, (id, abflussmessung) -> abflussmessung.mitErgebnissen(ergebnisse));
  }
}
