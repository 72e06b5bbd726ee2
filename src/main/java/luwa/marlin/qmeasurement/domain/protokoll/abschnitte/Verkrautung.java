/*
 * Immutable weed observation: an optional VerkrautungsZustand and two optional lengths for the
 * cleared distance on each side. ErfassungsprotokollBuilder passes all three empty. WeitereAngaben
 * holds it as a plain field, not an Optional, so an unrecorded observation is this object with
 * empty fields.
 */
package luwa.marlin.qmeasurement.domain.protokoll.abschnitte;

import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.VerkrautungsZustand;

/**
 * Weed state and how far weeds were cleared above and below.
 */
public class Verkrautung {

  private final Optional<VerkrautungsZustand> zustand;

  private final Optional<Quantity<Length>> entkrautetBisOberhalb;

  private final Optional<Quantity<Length>> entkrautetBisUnterhalb;

  public Verkrautung(Optional<VerkrautungsZustand> zustand, Optional<Quantity<Length>> entkrautetBisOberhalb,
      Optional<Quantity<Length>> entkrautetBisUnterhalb) {
    this.zustand = zustand;
    this.entkrautetBisOberhalb = entkrautetBisOberhalb;
    this.entkrautetBisUnterhalb = entkrautetBisUnterhalb;
  }

  public Optional<VerkrautungsZustand> zustand() {
    return zustand;
  }

  public Optional<Quantity<Length>> entkrautetBisOberhalb() {
    return entkrautetBisOberhalb;
  }

  public Optional<Quantity<Length>> entkrautetBisUnterhalb() {
    return entkrautetBisUnterhalb;
  }
}
