/*
 * Vertical for probe measurements: it passes all shared values to Lotrechte and adds the probe id
 * and an optional control-unit id. Its equality and hash extend the base versions with these two
 * ids.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;

/**
 * Vertical measured with a probe and, if any, its control unit; -1 stands for an unknown probe.
 */
public class SondenLotrechte extends Lotrechte<SondenPunktmessung> {

  private final long sondenId;

  /**
   * Empty when the probe was used without a control unit; unlike the probe id it needs no sentinel
   * value.
   */
  private final Optional<Long> bediengerätId;

  public SondenLotrechte(Optional<Long> id, int laufendeNummer, LotrechtenTyp typ, Messrichtung messrichtung,
      Quantity<Length> eingegebenerAbstand, Quantity<Length> wasserstandAnPegellatte,
      Quantity<Length> eingegebeneWassertiefe, double rauheit, LotrechteVerwendung verwendung,
      ZonedDateTime datumLetzteÄnderung, long sondenId, Optional<String> gerätenummer, Optional<Long> bediengerätId,
      List<SondenPunktmessung> punktmessungen, Messart messart, Abtriftkorrektur abtriftkorrektur,
      Optional<LotrechteErgebnisse> ergebnisse) {
    super(id, laufendeNummer, typ, messrichtung, eingegebenerAbstand, wasserstandAnPegellatte, eingegebeneWassertiefe,
        rauheit, verwendung, datumLetzteÄnderung, gerätenummer, punktmessungen, messart, abtriftkorrektur, ergebnisse);
    this.sondenId = sondenId;
    this.bediengerätId = bediengerätId;
  }

  public long sondenId() {
    return sondenId;
  }

  public Optional<Long> bediengerätId() {
    return bediengerätId;
  }

  @Override
  public boolean equals(Object o) {
    // The casts run only after super.equals has confirmed o is exactly this class; Objects.equals
    // on the Optional makes two empty control-unit ids equal.
    return super.equals(o) && sondenId == ((SondenLotrechte) o).sondenId
        && Objects.equals(bediengerätId, ((SondenLotrechte) o).bediengerätId);
  }

  @Override
  public int hashCode() {
    // Combines the base hash, which excludes results, with both ids, in step with equals.
    return Objects.hash(super.hashCode(), sondenId, bediengerätId);
  }
}
