package luwa.marlin.qmeasurement.domain.abflussmessung;

import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import tech.units.indriya.ComparableQuantity;

/**
 * What the spline calculation needs of a point: its height (above the bed for überSohle, depth
 * below the surface for unterWasserspiegel) and its flow velocity.
 */
public interface ReduziertePunktmessung {

  /**
   * Lotrechte compares this height in metres when ordering the points.
   */
  ComparableQuantity<Length> h();

  ComparableQuantity<Speed> fließgeschwindigkeit();
}
