/*
 * Immutable wind observation with an optional Windrichtung and an optional speed quantity.
 * ErfassungsprotokollBuilder leaves both empty, and the type adds no checks of its own.
 */
package luwa.marlin.qmeasurement.domain.protokoll.abschnitte;

import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Speed;

import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Windrichtung;

public class Wind {

  private final Optional<Windrichtung> richtung;

  private final Optional<Quantity<Speed>> geschwindigkeit;

  public Wind(Optional<Windrichtung> richtung, Optional<Quantity<Speed>> geschwindigkeit) {
    this.richtung = richtung;
    this.geschwindigkeit = geschwindigkeit;
  }

  public Optional<Windrichtung> richtung() {
    return richtung;
  }

  public Optional<Quantity<Speed>> geschwindigkeit() {
    return geschwindigkeit;
  }
}
