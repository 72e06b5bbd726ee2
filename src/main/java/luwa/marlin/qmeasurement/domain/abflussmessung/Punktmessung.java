/*
 * Common part of probe and current-meter points: it holds the id, the entered height H, the
 * optional omega angle and the change date, while subclasses decide where h(), the velocity, the
 * measuring time and the results come from. Equality here uses only these four shared fields, and
 * subclasses extend it with their own inputs.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;
import javax.measure.quantity.Time;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;

/**
 * Point measurement of a vertical at the entered height H. Results, where a kind has them, are
 * left out of equals and hashCode.
 */
public abstract class Punktmessung implements ReduziertePunktmessung {

  private final Optional<Long> id;

  private final ComparableQuantity<Length> eingegebenesH;

  private final Optional<Quantity<Angle>> omegaWinkel;

  private final ZonedDateTime datumLetzteÄnderung;

  protected Punktmessung(Optional<Long> id, Quantity<Length> eingegebenesH, Optional<Quantity<Angle>> omegaWinkel,
      ZonedDateTime datumLetzteÄnderung) {
    this.id = id;
    // Rebuilt from value and unit into a ComparableQuantity with the entered unit unchanged, so
    // the point keeps H exactly as entered.
    this.eingegebenesH = Quantities.getQuantity(eingegebenesH.getValue(), eingegebenesH.getUnit());
    this.omegaWinkel = omegaWinkel;
    this.datumLetzteÄnderung = datumLetzteÄnderung;
  }

  public abstract Quantity<Time> messdauer();

  public abstract Optional<PunktmessungErgebnisse> ergebnisse();

  public Optional<Long> id() {
    return id;
  }

  public ComparableQuantity<Length> eingegebenesH() {
    return eingegebenesH;
  }

  public Optional<Quantity<Angle>> omegaWinkel() {
    return omegaWinkel;
  }

  public ZonedDateTime datumLetzteÄnderung() {
    return datumLetzteÄnderung;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // getClass rather than instanceof, so a probe point never equals a current-meter point even
    // with identical shared fields; the subclass equals methods rely on this before casting.
    if (o == null || getClass() != o.getClass())
      return false;
    Punktmessung that = (Punktmessung) o;
    return Objects.equals(id, that.id) && Objects.equals(eingegebenesH, that.eingegebenesH)
        && Objects.equals(omegaWinkel, that.omegaWinkel) && Objects.equals(datumLetzteÄnderung, that.datumLetzteÄnderung);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, eingegebenesH, omegaWinkel, datumLetzteÄnderung);
  }
}
