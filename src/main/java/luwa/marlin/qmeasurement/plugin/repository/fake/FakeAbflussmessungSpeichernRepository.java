/*
 * Writes measurements and their capture protocols into the shared FakeDatabase, with both maps
 * keyed by the measurement id. New ids come from db.nextId(). Changes rebuild the Abflussmessung
 * record through its full constructor, copying the untouched fields and stamping Clock.now().
 * Methods that target an existing id go through computeIfPresent, so they never create an entry.
 */
package luwa.marlin.qmeasurement.plugin.repository.fake;

import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungBewertenDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungSpeichernRepository;
import luwa.marlin.qmeasurement.technical.time.Clock;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Stores measurements for real, because callers read them back by the returned id. Directly
 * entered results are not kept. Unknown ids are ignored.
 */
public class FakeAbflussmessungSpeichernRepository implements AbflussmessungSpeichernRepository {

  private final FakeDatabase db;

  public FakeAbflussmessungSpeichernRepository(FakeDatabase db) {
    this.db = db;
  }

  /**
   * A protocol with a measurement id updates that measurement, keeping its rating, zero point
   * shift and HYAP id; otherwise a new measurement is stored as ungeprüft.
   */
  @Override
  public long speichereAbflussmessung(AbflussmessungSpeichernDaten daten) {
    Erfassungsprotokoll protokoll = daten.erfassungsprotokoll();
    // A protocol that carries an id is an update. Without one, a fresh id is drawn, the lookup on
    // the next line finds nothing, and every bisher.map(...) falls back to its default.
    long id = protokoll.abflussmessungsId().orElseGet(db::nextId);
    Optional<Abflussmessung> bisher = Optional.ofNullable(db.abflussmessungen().get(id));

    // On update, the rating, quality, HYAP id and zero point shift are taken over from the stored
    // measurement. Everything else comes from the new data. A null Messart becomes undefiniert and
    // a missing shift becomes 0 m. The last argument is the results slot, and it is always empty
    // here, so results stored earlier for this id are dropped on every save.
    db.abflussmessungen().put(id, new Abflussmessung(Optional.of(id), protokoll.messstelle().messstellenVerweis(),
        protokoll.kopfinformationen().zeitpunktMessbeginn(), daten.brückenkorrekturwinkel(),
        bisher.map(Abflussmessung::prüfstatus).orElse(Prufcfstatus.ungeprüft),
        bisher.map(Abflussmessung::qualität).orElse(Qualitue4t.bewertungNochNichtVergeben),
        Optional.ofNullable(protokoll.messart()).orElse(Messart.undefiniert), daten.lotrechten(),
        bisher.flatMap(Abflussmessung::hyapMessprotokollId), Clock.now(),
        bisher.map(Abflussmessung::nullpunktsverschiebung).orElse(Quantities.getQuantity(0, Units.METRE)),
        daten.inklusiveResttiefe(), daten.vertikalVerdichtungMitAuflösung(), daten.horizontalVerdichtungMitAuflösung(),
        daten.bemerkung(), Optional.empty()));
    // The protocol is stored as a copy that carries the id, so it sits under the same key as its
    // measurement, and erfassungsprotokollFürAbflussmessung can find it.
    db.erfassungsprotokolle().put(id, protokoll.kopieMit(id, protokoll.messstelle().messstellenVerweis(),
        protokoll.kopfinformationen().zeitpunktMessbeginn(), protokoll.kopfinformationen().zeitpunktMessende(),
        protokoll.messstelle().messquerschnitt()));
    return id;
  }

  @Override
  public long speichereAbflussmessung(Abflussmessung abflussmessung) {
    // Any id the given measurement already carries is ignored. It is always stored under a newly
    // drawn id through mitNeuerId.
    long id = db.nextId();
    db.abflussmessungen().put(id, abflussmessung.mitNeuerId(id));
    return id;
  }

  @Override
  public void speichereErfassungsprotokoll(Erfassungsprotokoll erfassungsprotokoll) {
    // Precondition: the protocol must carry a measurement id, otherwise Optional.get throws
    // NoSuchElementException. A protocol already stored under that id is replaced.
    db.erfassungsprotokolle().put(erfassungsprotokoll.abflussmessungsId().get(), erfassungsprotokoll);
  }

  @Override
  public void bewerteAbflussmessung(AbflussmessungBewertenDaten bewertung) {
    // Only the Prüfstatus, the Qualität and the Bemerkung come from the rating. The stored results
    // and every other field are kept.
    db.abflussmessungen().computeIfPresent(bewertung.abflussmessungsId(), (id, a) -> new Abflussmessung(a.id(),
        a.messstellenVerweis(), a.messzeitpunkt(), a.brückenkorrekturwinkel(), bewertung.prüfstatus(),
        bewertung.qualität(), a.messart(), a.lotrechten(), a.hyapMessprotokollId(), Clock.now(),
        a.nullpunktsverschiebung(), a.inklusiveResttiefe(), a.vertikalVerdichtungMitAuflösung(),
        a.horizontalVerdichtungMitAuflösung(), bewertung.bemerkung(), a.ergebnisse()));
  }

  @Override
  public void verschiebeAbflussmessungsUfernullpunkt(long abflussmessungsId, Quantity<Length> verschiebung) {
    // The given value replaces the stored shift. It is not added to it, so calling twice with 0.1
    // m leaves 0.1 m and not 0.2 m.
    db.abflussmessungen().computeIfPresent(abflussmessungsId, (id, a) -> new Abflussmessung(a.id(),
        a.messstellenVerweis(), a.messzeitpunkt(), a.brückenkorrekturwinkel(), a.prüfstatus(), a.qualität(),
        a.messart(), a.lotrechten(), a.hyapMessprotokollId(), Clock.now(), verschiebung, a.inklusiveResttiefe(),
        a.vertikalVerdichtungMitAuflösung(), a.horizontalVerdichtungMitAuflösung(), a.bemerkung(), a.ergebnisse()));
  }

  @Override
  public void löscheAbflussmessung(long abflussmessungsId) {
    // Both maps share the measurement id as key, so one id removes the measurement and its
    // protocol together. Missing keys are no-ops.
    db.abflussmessungen().remove(abflussmessungsId);
    db.erfassungsprotokolle().remove(abflussmessungsId);
  }
}
