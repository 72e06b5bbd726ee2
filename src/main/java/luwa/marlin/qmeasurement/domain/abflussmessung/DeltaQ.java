package luwa.marlin.qmeasurement.domain.abflussmessung;

import javax.measure.Quantity;
import javax.measure.quantity.Dimensionless;

/**
 * Relative deviation of the measured discharge from the rating curve, (Q − Q_Kurve) / Q_Kurve as
 * a ratio.
 */
public record DeltaQ(Quantity<Dimensionless> abweichungZuKurve) {
}
