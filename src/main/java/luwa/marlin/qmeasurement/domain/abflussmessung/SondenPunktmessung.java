/*
 * Point of a probe vertical: velocity and height are taken as entered, so h() and
 * fließgeschwindigkeit() return fixed values and there are never any results.
 */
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
 * Probe point: the velocity is measured directly, so there is nothing to calculate.
 */
public class SondenPunktmessung extends Punktmessung {

  private final Optional<Quantity<Time>> messdauer;

  private final ComparableQuantity<Speed> fließgeschwindigkeit;

  public SondenPunktmessung(Optional<Long> id, Quantity<Length> eingegebenesH, Optional<Quantity<Time>> messdauer,
      Quantity<Speed> fließgeschwindigkeit, Optional<Quantity<Angle>> omegaWinkel, ZonedDateTime datumLetzteÄnderung) {
    super(id, eingegebenesH, omegaWinkel, datumLetzteÄnderung);
    this.messdauer = messdauer;
    // Rebuilt from value and unit so any speed Quantity becomes a ComparableQuantity; the unit
    // stays as entered.
    this.fließgeschwindigkeit = Quantities.getQuantity(fließgeschwindigkeit.getValue(), fließgeschwindigkeit.getUnit());
  }

  @Override
  public ComparableQuantity<Length> h() {
    // No drift correction applies here, so the height is always the entered H.
    return eingegebenesH();
  }

  @Override
  public ComparableQuantity<Speed> fließgeschwindigkeit() {
    return fließgeschwindigkeit;
  }

  /**
   * 0 s when no duration was recorded.
   */
  @Override
  public Quantity<Time> messdauer() {
    return messdauer.orElse(Quantities.getQuantity(0, Units.SECOND));
  }

  @Override
  public Optional<PunktmessungErgebnisse> ergebnisse() {
    // Always empty, so code that reads results never finds any for a probe point.
    return Optional.empty();
  }

  @Override
  public boolean equals(Object o) {
    // Compares the stored Optional, not messdauer(): a point without a duration and one with an
    // explicit 0 s both report 0 s but are not equal.
    return super.equals(o) && Objects.equals(messdauer, ((SondenPunktmessung) o).messdauer)
        && Objects.equals(fließgeschwindigkeit, ((SondenPunktmessung) o).fließgeschwindigkeit);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), messdauer, fließgeschwindigkeit);
  }
}
