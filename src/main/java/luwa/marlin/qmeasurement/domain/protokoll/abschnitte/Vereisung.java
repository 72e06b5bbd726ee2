/*
 * Immutable holder of three optional lengths for the icing observation, each carrying its own
 * unit; an empty value means that reading was not recorded. ErfassungsprotokollBuilder creates it
 * with all three empty, and WeitereAngaben holds it.
 */
package luwa.marlin.qmeasurement.domain.protokoll.abschnitte;

import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

/**
 * Ice limits above and below the section and the ice thickness.
 */
public class Vereisung {

  private final Optional<Quantity<Length>> oberhalb;

  private final Optional<Quantity<Length>> unterhalb;

  private final Optional<Quantity<Length>> eisdicke;

  public Vereisung(Optional<Quantity<Length>> oberhalb, Optional<Quantity<Length>> unterhalb,
      Optional<Quantity<Length>> eisdicke) {
    this.oberhalb = oberhalb;
    this.unterhalb = unterhalb;
    this.eisdicke = eisdicke;
  }

  public Optional<Quantity<Length>> oberhalb() {
    return oberhalb;
  }

  public Optional<Quantity<Length>> unterhalb() {
    return unterhalb;
  }

  public Optional<Quantity<Length>> eisdicke() {
    return eisdicke;
  }
}
