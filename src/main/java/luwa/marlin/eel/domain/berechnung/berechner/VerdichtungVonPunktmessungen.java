/*
 * Densifies the point measurements of one vertical along its height. With a vertical resolution,
 * Unterteilung splits the measurements by height in metres; without one, a discrete split is used.
 * When the split is valid, berechne fits a linear regression of velocity on height per chunk and
 * keeps the predicted values at the chunk's first and last height. Adjacent chunk ends are then
 * averaged into single points. When the split is not valid, the measurements are returned only
 * converted to metres and m/s.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduziertePunktmessung;

import tech.units.indriya.unit.Units;

public class VerdichtungVonPunktmessungen {
    /**
     * Empty when no vertical resolution was given, which selects the discrete split.
     */
    private final Optional<Double> auflösungInMeter;
    private final Unterteilung<? extends ReduziertePunktmessung> unterteilung;

    public VerdichtungVonPunktmessungen(Collection<? extends ReduziertePunktmessung> punktmessungen, Optional<Quantity<Length>> auflösung) {
        this.auflösungInMeter = auflösung.map(wert -> wert.to(Units.METRE).getValue().doubleValue());

        if (auflösungInMeter.isPresent()) {
            unterteilung = new Unterteilung<>(punktmessungen, VerdichtungVonPunktmessungen::höheInMeter, auflösungInMeter.get());
        }
        else {
            unterteilung = Unterteilung.discrete(new ArrayList<>(punktmessungen));
        }
    }

    public VerdichtungVonPunktmessungen(Collection<? extends ReduziertePunktmessung> punktmessungen, Quantity<Length> auflösung) {
        this(punktmessungen, Optional.of(auflösung));
    }

    public List<VerdichtetePunktmessung> berechne() {
        if (unterteilung.isValid()) {
            return berechnenVerdichtetePunktmessungen();
        }

        // Without a valid split no regression is done; each measurement is kept as it is.
        return unterteilung.data().stream().map(VerdichtungVonPunktmessungen::AlsVerdichtetePunktmessung).collect(Collectors.toList());
    }

    private List<VerdichtetePunktmessung> berechnenVerdichtetePunktmessungen() {
        if (unterteilung.isEmpty()) {
            return new ArrayList<>();
        }

        final List<List<Punkt2D>> pointsFromLinearRegression = PiecewiseLinearRegression();
        final List<Punkt2D> verdichtetePunktmessungen = averagePointsWithTwoPredictions(pointsFromLinearRegression);

        return verdichtetePunktmessungen.stream().map(punkt -> new VerdichtetePunktmessung(punkt.x(), punkt.y())).collect(Collectors.toList());
    }

    /**
     * Expects at least one chunk result and two points per result. For [P0,P1], [P2,P3] it returns
     * [P0, P1 averaged with P2, P3].
     */
    private static List<Punkt2D> averagePointsWithTwoPredictions(List<List<Punkt2D>> pointsFromLinearRegression) {
        final Punkt2D first = pointsFromLinearRegression.get(0).get(0);
        final Punkt2D last = pointsFromLinearRegression.get(pointsFromLinearRegression.size() - 1).get(1);
        final ArrayList<Punkt2D> result = new ArrayList<>(List.of(first));

        IntStream.range(0, pointsFromLinearRegression.size() - 1)
                .forEach(i -> result.add(pointsFromLinearRegression.get(i).get(1).average(pointsFromLinearRegression.get(i + 1).get(0))));

        result.add(last);

        return result;
    }

    /**
     * Each chunk becomes points with x = height in metres and y = velocity in m/s before the
     * regression.
     */
    private List<List<Punkt2D>> PiecewiseLinearRegression() {
        return unterteilung.apply(chunk ->
                StartAndEndByLinearRegression(chunk.stream().map(VerdichtungVonPunktmessungen::höheUndFließgeschwindigkeitAlsPunkt).collect(Collectors.toList())));
    }

    /**
     * Predicts at the x of the chunk's first and last points in their given order, not at the
     * minimum and maximum.
     */
    private List<Punkt2D> StartAndEndByLinearRegression(List<Punkt2D> chunk) {
        final LinearRegression regression = new LinearRegression(chunk);

        final double x0 = chunk.get(0).x();
        final double x1 = chunk.get(chunk.size() - 1).x();
        final double y0 = regression.predict(x0);
        final double y1 = regression.predict(x1);

        return List.of(new Punkt2D(x0, y0), new Punkt2D(x1, y1));
    }

    private static Punkt2D höheUndFließgeschwindigkeitAlsPunkt(ReduziertePunktmessung punktmessung) {
        return new Punkt2D(punktmessung.h().to(Units.METRE).getValue().doubleValue(),
                           punktmessung.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue());
    }

    private static VerdichtetePunktmessung AlsVerdichtetePunktmessung(ReduziertePunktmessung punktmessung) {
        return new VerdichtetePunktmessung(punktmessung.h().to(Units.METRE).getValue().doubleValue(),
                                           punktmessung.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue());
    }

    private static double höheInMeter(ReduziertePunktmessung punktmessung) {
        return punktmessung.h().to(Units.METRE).getValue().doubleValue();
    }
}
