package luwa.marlin.qmeasurement.domain.units;

import javax.measure.Quantity;

/**
 * Abfluss Q, in m³/s.
 */
public interface Abfluss extends Quantity<Abfluss> {
}
