package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;
import javax.measure.quantity.Time;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Current-meter point: impulses counted over the measuring time. Height and velocity come from
 * the results, which the calculation sets afterwards.
 */
public class FlufcgelPunktmessung extends Punktmessung {

  private final Quantity<Time> messdauer;

  private final int impulse;

  /**
   * This field is not final because setErgebnisse replaces it after the calculation. It is left
   * out of equals and hashCode so that sets and maps holding the point stay valid.
   */
  private Optional<PunktmessungErgebnisse> ergebnisse;

  public FlufcgelPunktmessung(Optional<Long> id, Quantity<Length> eingegebenesH, Quantity<Time> messdauer, int impulse,
      Optional<Quantity<Angle>> omegaWinkel, ZonedDateTime datumLetzteÄnderung,
      Optional<PunktmessungErgebnisse> ergebnisse) {
    super(id, eingegebenesH, omegaWinkel, datumLetzteÄnderung);
    this.messdauer = messdauer;
    this.impulse = impulse;
    this.ergebnisse = ergebnisse;
  }

  /**
   * Without results the entered H, which is also the corrected H when there is no drift.
   */
  @Override
  public ComparableQuantity<Length> h() {
    return ergebnisse.map(PunktmessungErgebnisse::wassertiefe).orElse(eingegebenesH());
  }

  /**
   * Without results 0 m/s, as for a meter without calibration equation.
   */
  @Override
  public ComparableQuantity<Speed> fließgeschwindigkeit() {
    return ergebnisse.map(PunktmessungErgebnisse::fließgeschwindigkeit)
        .orElse(Quantities.getQuantity(0, Units.METRE_PER_SECOND));
  }

  @Override
  public Quantity<Time> messdauer() {
    return messdauer;
  }

  public int impulse() {
    return impulse;
  }

  @Override
  public Optional<PunktmessungErgebnisse> ergebnisse() {
    return ergebnisse;
  }

  /**
   * Replaces any earlier results. A null argument throws NullPointerException through Optional.of.
   */
  public void setErgebnisse(PunktmessungErgebnisse ergebnisse) {
    this.ergebnisse = Optional.of(ergebnisse);
  }

  @Override
  public boolean equals(Object o) {
    // The cast is safe because super.equals has already checked that the classes match. Results
    // are deliberately not compared.
    return super.equals(o) && Objects.equals(messdauer, ((FlufcgelPunktmessung) o).messdauer)
        && impulse == ((FlufcgelPunktmessung) o).impulse;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), messdauer, impulse);
  }
}
