package luwa.marlin.qmeasurement.domain.units;

import javax.measure.Quantity;

/**
 * Profilwert nach Manning-Strickler A·R^(2/3), in m^(8/3).
 */
public interface ProfilwertNachManningStrickler extends Quantity<ProfilwertNachManningStrickler> {
}
