/*
 * Holds the results of one discharge measurement as quantities with units. It derives two values
 * from them after converting to SI units, so results stored in other units give the same numbers.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.qmeasurement.domain.units.Abfluss;
import luwa.marlin.qmeasurement.domain.units.Abflussspende;
import luwa.marlin.qmeasurement.domain.units.ProfilwertNachManningStrickler;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Results of a discharge measurement. mittlererWasserstand is the discharge-weighted reference
 * water level W_m. importiert marks results taken over from HYAP or entered directly.
 */
public record AbflussmessungErgebnisse(Quantity<Abfluss> abfluss, Quantity<Area> durchflussquerschnitt,
    Quantity<Speed> mittlereFließgeschwindigkeit, Quantity<Speed> maximaleOberflächengeschwindigkeit,
    Quantity<Speed> mittlereOberflächengeschwindigkeit, Quantity<Length> wasserspiegelbreite,
    Quantity<Length> mittlererWasserstand, Quantity<Length> minimalerWasserstand,
    Quantity<Length> maximalerWasserstand, Optional<Quantity<Abflussspende>> abflussspende,
    Quantity<Length> benetzterUmfang, Quantity<Length> hydraulischerRadius, Quantity<Length> maximaleTiefe,
    Quantity<ProfilwertNachManningStrickler> profilwertNachManningStrickler, String berechnungsverfahren,
    String methodeFürEinpunktmessungen, String methodeFürZweipunktmessungen, boolean importiert,
    ZonedDateTime berechnungszeitpunkt, Optional<Double> anteilFlächeErfasst,
    Optional<Double> anteilÜberSohleNichtErfasst) {

  /**
   * v_m / vo_m; not finite when the mean surface velocity is 0.
   */
  public double verhältnisMittlereFließgeschwindigkeitZuMittlereOberflächengeschwindigkeit() {
    // Both speeds are converted to metres per second before dividing, so the ratio has no unit.
    // For example, v_m 0.8 m/s and vo_m 1.0 m/s give 0.8. A zero surface velocity gives infinity
    // or NaN, as double division does.
    return mittlereFließgeschwindigkeit.to(Units.METRE_PER_SECOND).getValue().doubleValue()
        / mittlereOberflächengeschwindigkeit.to(Units.METRE_PER_SECOND).getValue().doubleValue();
  }

  /**
   * A / b, empty when the water surface width is 0.
   */
  public Optional<Quantity<Length>> mittlereGerinnetiefe() {
    // The width is converted to metres first, so the zero check and the division both work in the
    // same unit.
    double b = wasserspiegelbreite.to(Units.METRE).getValue().doubleValue();
    if (b == 0) {
      return Optional.empty();
    }
    double a = durchflussquerschnitt.to(Units.SQUARE_METRE).getValue().doubleValue();
    // A is converted to square metres so that A / b comes out in metres. For example, A = 12 m²
    // and b = 8 m give a mean depth of 1.5 m.
    return Optional.of(Quantities.getQuantity(a / b, Units.METRE));
  }
}
