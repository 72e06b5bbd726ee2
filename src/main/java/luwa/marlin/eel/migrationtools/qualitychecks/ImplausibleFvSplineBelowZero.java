/*
 * Quality check that fails a discharge measurement whose fv spline dips below zero although none
 * of its measured point velocities is negative. check builds the spline with
 * AbflussmessungsBerechnung and splits it with Integral into parts below and above zero. It
 * measures both areas in cubic metres per second and returns them, together with the verdict, in
 * an FvSplineCheckResult. isOk just reads that verdict.
 */
package luwa.marlin.eel.migrationtools.qualitychecks;

import java.util.List;

import javax.measure.Quantity;
import javax.measure.quantity.Dimensionless;

import luwa.marlin.eel.domain.berechnung.berechner.AbflussmessungsBerechnung;
import luwa.marlin.eel.plugin.math.Integral;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.units.Abfluss;
import luwa.marlin.qmeasurement.domain.units.Units;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;

public class ImplausibleFvSplineBelowZero implements QualityCheck {

    @Override
    public String name() {
        return "Wenn alle Fließgeschwindigkeiten positiv sind, sollte der Fv-Spline nicht unter Null laufen";
    }

    @Override
    public boolean isOk(Abflussmessung abflussmessung) {
        // Recomputes the whole spline on every call, so isOk and check each pay for the
        // calculation.
        return !check(abflussmessung).belowZeroDespitePositiveVerticalVs;
    }

    public FvSplineCheckResult check(Abflussmessung abflussmessung) {
        final var fvSpline = new AbflussmessungsBerechnung(false).fvSpline(abflussmessung);
        final var belowZero = Integral.allBelow(0.0, fvSpline);
        final var aboveZero = Integral.allAboveZero(fvSpline);
        // Math.abs turns the area of the below-zero part into a magnitude, so any dip at all makes
        // it greater than zero.
        final ComparableQuantity<Abfluss> areaBelowZero = Quantities.getQuantity(Math.abs(Integral.areaBeneathCurve(belowZero)), Units.CUBIC_METRE_PER_SECOND);
        final ComparableQuantity<Abfluss> areaAboveZero = Quantities.getQuantity(Integral.areaBeneathCurve(aboveZero), Units.CUBIC_METRE_PER_SECOND);
        final boolean hasAreaBelowZero = isPositive(areaBelowZero);
        // The && skips the velocity scan when the spline never dips below zero.
        final boolean belowZeroDespitePositiveVerticalVs = hasAreaBelowZero && allVsPositive(abflussmessung.lotrechten());
        return new FvSplineCheckResult(belowZeroDespitePositiveVerticalVs, areaBelowZero, areaAboveZero);
    }

    /**
     * Immutable holder for the verdict and both areas.
     */
    public class FvSplineCheckResult {

        private final boolean belowZeroDespitePositiveVerticalVs;
        private final Quantity<Abfluss> areaBelowZero;
        private final Quantity<Abfluss> areaAboveZero;

        public FvSplineCheckResult(boolean belowZeroDespitePositiveVerticalVs, Quantity<Abfluss> areaBelowZero, Quantity<Abfluss> areaAboveZero) {
            this.belowZeroDespitePositiveVerticalVs = belowZeroDespitePositiveVerticalVs;
            this.areaBelowZero = areaBelowZero;
            this.areaAboveZero = areaAboveZero;
        }

        public boolean belowZeroDespitePositiveVerticalVs() {
            return belowZeroDespitePositiveVerticalVs;
        }

        public Quantity<Abfluss> areaBelowZero() {
            return areaBelowZero;
        }

        public Quantity<Abfluss> areaAboveZero() {
            return areaAboveZero;
        }

        /**
         * Gives a plain ratio, not scaled by 100: 0.5 m³/s below against 10 m³/s above yields
         * 0.05.
         */
        public Quantity<Dimensionless> areaBelowZeroPercentage() {
            return areaBelowZero().divide(areaAboveZero()).asType(Dimensionless.class);
        }
    }

    private boolean isPositive(Quantity<Abfluss> d) {
        return d.to(Units.CUBIC_METRE_PER_SECOND).getValue().doubleValue() > 0;
    }

    /**
     * Only verticals with results count, and all their point measurements are pooled. Zero counts
     * as positive, and if no point is left, allMatch returns true.
     */
    private boolean allVsPositive(List<Lotrechte<?>> verticals) {
        return verticals.stream()
                .filter(v -> v.ergebnisse().isPresent())
                .flatMap(v -> v.punktmessungen().stream())
                .allMatch(o -> o.fließgeschwindigkeit().to(tech.units.indriya.unit.Units.METRE_PER_SECOND).getValue().doubleValue() >= 0);
    }
}
