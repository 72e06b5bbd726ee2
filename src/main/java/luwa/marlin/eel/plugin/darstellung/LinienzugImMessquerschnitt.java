/*
 * Builds a polyline across the measuring section from a list of verticals, using three
 * caller-supplied functions for the display point, the distance d and the height W. Display points
 * go into a map keyed by each vertical's running number. Unit-carrying (d, W) pairs are kept
 * sorted by d, so InterpolateW can treat the first and last as the outer bounds and interpolate
 * linearly between neighbours.
 */
package luwa.marlin.eel.plugin.darstellung;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.plugin.math.Punkt3D;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class LinienzugImMessquerschnitt {
    private final Map<Integer, Punkt3D> pointsWithIndex = new HashMap<>();
    private final List<PunktImQuerschnitt> sortiertMitEinheiten = new ArrayList<>();

    private class PunktImQuerschnitt {
        public ComparableQuantity<Length> d;
        public ComparableQuantity<Length> W;

        public PunktImQuerschnitt(ComparableQuantity<Length> d, ComparableQuantity<Length> w) {
            this.d = d;
            W = w;
        }
    }

    public LinienzugImMessquerschnitt(List<Lotrechte<?>> lotrechten,
                                      Function<Lotrechte<?>, Punkt3D> pointExtractor,
                                      Function<Lotrechte<?>, Quantity<Length>> d,
                                      Function<Lotrechte<?>, Quantity<Length>> W) {
        lotrechten.forEach(lotrechte -> {
            // A running number that occurs twice keeps only the later point in the map, while both
            // pairs stay in the sorted list.
            pointsWithIndex.put(lotrechte.laufendeNummer(), pointExtractor.apply(lotrechte));
            sortiertMitEinheiten.add(new PunktImQuerschnitt(from(d.apply(lotrechte)), from(W.apply(lotrechte))));
        });
        sortiertMitEinheiten.sort(Comparator.comparing((P) -> P.d));
    }

    /**
     * Interpoliert W linear zwischen zwei Lotrechten
     *
     * @param d Querschnittsabstand
     * @return W Querschnitts-Höhe, linear interpoliert oder der Messwert einer Lotrechten bei exaktem Messwert
     */
    public ComparableQuantity<Length> InterpolateW(ComparableQuantity<Length> d) {
        if (sortiertMitEinheiten.isEmpty()) throw new IllegalArgumentException("dInMeter muss zwischen bekannten Peilungen liegen.");
        // A local holder class is used because the lambda below cannot reassign local variables;
        // it starts with the outermost pair on each side.
        class Eingrenzung {
            PunktImQuerschnitt links = sortiertMitEinheiten.get(0);
            PunktImQuerschnitt rechts = sortiertMitEinheiten.get(sortiertMitEinheiten.size() - 1);
        }
        Eingrenzung besteEingrenzung = new Eingrenzung();
        if (d.isLessThan(besteEingrenzung.links.d) || d.isGreaterThan(besteEingrenzung.rechts.d))
            throw new IllegalArgumentException("dInMeter muss zwischen bekannten Peilungen liegen.");
        sortiertMitEinheiten.stream().forEach(P -> {
            // The strict comparisons move each bound inward only, so left ends on the nearest pair
            // at or below the target and right on the nearest at or above it. When the target
            // matches a measured distance, both land on pairs with that distance, which the
            // zero-width check below returns directly.
            if (P.d.isLessThanOrEqualTo(d) && P.d.isGreaterThan(besteEingrenzung.links.d)) besteEingrenzung.links = P;
            if (P.d.isGreaterThanOrEqualTo(d) && P.d.isLessThan(besteEingrenzung.rechts.d))
                besteEingrenzung.rechts = P;
        });
        final ComparableQuantity<Length> dDelta = besteEingrenzung.rechts.d.subtract(besteEingrenzung.links.d);
        final ComparableQuantity<Length> WDelta = besteEingrenzung.rechts.W.subtract(besteEingrenzung.links.W);
        if (dDelta.isEquivalentTo(Quantities.getQuantity(0, Units.METRE)))
            return besteEingrenzung.links.W;
        else {
            // Example: pairs at 2 m with 100 cm and 4 m with 140 cm give for d = 3 m a factor of
            // 0.5 and W = 40 cm × 0.5 + 100 cm = 120 cm.
            double faktor = d.subtract(besteEingrenzung.links.d).divide(dDelta).getValue().doubleValue();
            return WDelta.multiply(faktor).add(besteEingrenzung.links.W);
        }
    }

    /**
     * Rebuilds the quantity as a ComparableQuantity with the same value and unit, so the
     * comparison methods used above are available.
     */
    private static ComparableQuantity<Length> from(Quantity<Length> quantity) {
        return Quantities.getQuantity(quantity.getValue(), quantity.getUnit());
    }

    public Map<Integer, Punkt3D> pointsWithIndex() {
        return pointsWithIndex;
    }
}
