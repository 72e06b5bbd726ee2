package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;

import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import tech.units.indriya.ComparableQuantity;

/**
 * Calculated values of a current-meter point: the drift-corrected height H and the velocity.
 */
public record PunktmessungErgebnisse(ComparableQuantity<Length> wassertiefe,
    ComparableQuantity<Speed> fließgeschwindigkeit, ZonedDateTime berechnungszeitpunkt) {
}
