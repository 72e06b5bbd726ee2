/*
 * Vertical for current-meter measurements: it passes all shared values to Lotrechte and adds the
 * ids of the meter and the counter. Equality and hashing extend the base versions with these two
 * ids, so two verticals that differ only in their devices are not equal.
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
 * Vertical measured with a current meter and a counter; -1 stands for an unknown device.
 */
public class FlufcgelLotrechte extends Lotrechte<FlufcgelPunktmessung> {

  /**
   * Id of the current meter, a primitive long, so it can never be absent the way an Optional
   * could.
   */
  private final long messflügelId;

  private final long zählgerätId;

  public FlufcgelLotrechte(Optional<Long> id, int laufendeNummer, LotrechtenTyp typ, Messrichtung messrichtung,
      Quantity<Length> eingegebenerAbstand, Quantity<Length> wasserstandAnPegellatte,
      Quantity<Length> eingegebeneWassertiefe, double rauheit, LotrechteVerwendung verwendung,
      ZonedDateTime datumLetzteÄnderung, long messflügelId, long zählgerätId, Optional<String> gerätenummer,
      List<FlufcgelPunktmessung> punktmessungen, Messart messart, Abtriftkorrektur abtriftkorrektur,
      Optional<LotrechteErgebnisse> ergebnisse) {
    super(id, laufendeNummer, typ, messrichtung, eingegebenerAbstand, wasserstandAnPegellatte, eingegebeneWassertiefe,
        rauheit, verwendung, datumLetzteÄnderung, gerätenummer, punktmessungen, messart, abtriftkorrektur, ergebnisse);
    this.messflügelId = messflügelId;
    this.zählgerätId = zählgerätId;
  }

  public long messflügelId() {
    return messflügelId;
  }

  public long zählgerätId() {
    return zählgerätId;
  }

  @Override
  public boolean equals(Object o) {
    // The casts are reached only when super.equals returned true, and that already required o to
    // be of exactly this class, so they cannot fail.
    return super.equals(o) && messflügelId == ((FlufcgelLotrechte) o).messflügelId
        && zählgerätId == ((FlufcgelLotrechte) o).zählgerätId;
  }

  @Override
  public int hashCode() {
    // Folds the base hash, which leaves out the results, together with both ids, matching the
    // fields equals compares.
    return Objects.hash(super.hashCode(), messflügelId, zählgerätId);
  }
}
