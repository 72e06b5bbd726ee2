/*
 * Quality check that fails when a vertical used for the calculation reports a negative mean
 * velocity vm although every point velocity on it is zero or above.
 */
package luwa.marlin.eel.migrationtools.qualitychecks;

import java.util.List;

import javax.measure.Quantity;
import javax.measure.quantity.Speed;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.Punktmessung;

import tech.units.indriya.unit.Units;

public class ImplausibleNegativeVms implements QualityCheck {

    @Override
    public String name() {
        return "vm darf nicht negativ sein, wenn alle v positiv";
    }

    @Override
    public boolean isOk(Abflussmessung abflussmessung) {
        // Verticals without results or without point measurements are skipped. The emptiness test
        // matters because allMatch on an empty list is true. Example: points at 0.2, 0.0 and 0.4
        // m/s with vm −0.01 m/s fail the check.
        return abflussmessung.lotrechtenFürBerechnung().stream()
                .noneMatch(vertical -> vertical.ergebnisse().isPresent() && !vertical.punktmessungen().isEmpty() && allVsPositive(vertical) && isNegative(vertical.vm()));
    }

    private boolean isNegative(Quantity<Speed> v) {
        return v.to(Units.METRE_PER_SECOND).getValue().doubleValue() < 0;
    }

    private boolean allVsPositive(Lotrechte<?> vertical) {
        return allVsPositive(vertical.punktmessungen());
    }

    private boolean allVsPositive(List<? extends Punktmessung> observations) {
        return observations.stream()
                .allMatch(v -> v.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue() >= 0);
    }
}
