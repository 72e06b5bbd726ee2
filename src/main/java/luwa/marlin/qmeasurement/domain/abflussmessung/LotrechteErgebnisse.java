package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.qmeasurement.domain.units.Geschwindigkeitsflue4che;

import tech.units.indriya.ComparableQuantity;

/**
 * Calculated values of a vertical: corrected depth h, velocity area fv, corrected distance d,
 * surface velocity vo, velocity near the bed vu and mean velocity vm.
 */
public record LotrechteErgebnisse(Quantity<Length> korrigierteWassertiefe,
    Quantity<Geschwindigkeitsflue4che> geschwindigkeitsfläche, Quantity<Length> korrigierterAbstand,
    Optional<ComparableQuantity<Speed>> oberflächengeschwindigkeit, Optional<Quantity<Speed>> sohlgeschwindigkeit,
    Quantity<Speed> mittlereFließgeschwindigkeit, ZonedDateTime berechnungszeitpunkt) {
}
