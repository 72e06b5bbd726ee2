/*
 * Immutable pair of optional air and water temperatures, each a quantity that carries its own
 * unit. ErfassungsprotokollBuilder creates it with both empty, and WeitereAngaben holds it as a
 * plain field.
 */
package luwa.marlin.qmeasurement.domain.protokoll.abschnitte;

import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Temperature;

public class Temperatur {

  private final Optional<Quantity<Temperature>> lufttemperatur;

  private final Optional<Quantity<Temperature>> wassertemperatur;

  public Temperatur(Optional<Quantity<Temperature>> lufttemperatur, Optional<Quantity<Temperature>> wassertemperatur) {
    this.lufttemperatur = lufttemperatur;
    this.wassertemperatur = wassertemperatur;
  }

  public Optional<Quantity<Temperature>> lufttemeratur() {
    return lufttemperatur;
  }

  public Optional<Quantity<Temperature>> wassertemperatur() {
    return wassertemperatur;
  }
}
