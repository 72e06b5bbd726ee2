package luwa.marlin.qmeasurement.domain.units;

import javax.measure.Quantity;

/**
 * Abflussspende q = Q / Einzugsgebiet, in l/(s·km²).
 */
public interface Abflussspende extends Quantity<Abflussspende> {
}
