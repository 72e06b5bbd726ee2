package luwa.marlin.qmeasurement.domain.units;

import javax.measure.Quantity;

/**
 * Geschwindigkeitsfläche fv = ∫v dh einer Lotrechten, in m²/s.
 */
public interface Geschwindigkeitsflue4che extends Quantity<Geschwindigkeitsflue4che> {
}
