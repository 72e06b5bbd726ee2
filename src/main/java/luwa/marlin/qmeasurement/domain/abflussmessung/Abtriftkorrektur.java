package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;

/**
 * Drift correction of a vertical: mounting distance and the drift angles alpha and beta.
 */
public record Abtriftkorrektur(Optional<Quantity<Length>> aufhängungsabstand, Optional<Quantity<Angle>> alphaWinkel,
    Optional<Quantity<Angle>> betaWinkel) {

  /**
   * nichtVorhanden() is true for this value.
   */
  public static Abtriftkorrektur keine() {
    return new Abtriftkorrektur(Optional.empty(), Optional.empty(), Optional.empty());
  }

  /**
   * Without any angle there is nothing to correct. One angle alone stands in for the other, and a
   * missing mounting distance counts as 0.
   */
  public boolean nichtVorhanden() {
    // Only the angles decide here. A mounting distance given without any angle still counts as no
    // correction.
    return alphaWinkel.isEmpty() && betaWinkel.isEmpty();
  }
}
