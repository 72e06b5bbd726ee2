/*
 * Quality check that requires the fv spline of every measured vertical to include a point with y
 * equal to zero. Only verticals of type Messung are examined, and those without results pass. The
 * spline comes from LotrechtenBerechnung, using the corrected water depth and the measurement's
 * vertical densification setting.
 */
package luwa.marlin.eel.migrationtools.qualitychecks;

import java.util.List;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.berechnung.berechner.LotrechtenBerechnung;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;

public class VerticalSplinesReachWaterSurface implements QualityCheck{

    @Override
    public String name() {
        return "fv-Splines von Messlotrechen erreichen Wasseroberfläche";
    }

    @Override
    public boolean isOk(Abflussmessung abflussmessung) {
        return fvSplinesReacheWaterSurface(abflussmessung);
    }


    private static boolean fvSplinesReacheWaterSurface(Abflussmessung abflussmessung) {
        // With no Messung verticals, allMatch yields true, so the measurement passes.
        return abflussmessung.lotrechtenFürBerechnung().stream()
                .filter(lotrechte -> lotrechte.typ() == LotrechtenTyp.Messung)
                .allMatch(lotrechte -> fvSplineReachesWaterSurface(lotrechte, abflussmessung.vertikalVerdichtungMitAuflösung()));
    }

    private static boolean fvSplineReachesWaterSurface(Lotrechte<?> lotrechten, Optional<Quantity<Length>> verdichtungMitAuflösung) {
        if (lotrechten.ergebnisse().isEmpty()) {
            return true;
        }
        return reachesWaterSurface(LotrechtenBerechnung.fvSpline(lotrechten, lotrechten.korrigierteWassertiefe(), verdichtungMitAuflösung, 32));
    }

    private static boolean reachesWaterSurface(List<Punkt2D> fvSpline) {
        // Uses an exact double comparison: a point must have y equal to 0 (−0.0 also matches), and
        // an empty spline fails.
        return fvSpline.stream().anyMatch(p -> p.y() == 0);
    }
}
