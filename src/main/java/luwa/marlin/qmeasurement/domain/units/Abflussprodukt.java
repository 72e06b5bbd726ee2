package luwa.marlin.qmeasurement.domain.units;

import javax.measure.Quantity;

/**
 * Produkt aus Wasserstand und Abfluss W·Q, in m⁴/s.
 */
public interface Abflussprodukt extends Quantity<Abflussprodukt> {
}
