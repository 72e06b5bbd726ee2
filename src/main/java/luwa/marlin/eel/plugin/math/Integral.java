/*
 * Numeric helpers over x/y point lists: a piecewise-quadratic area under a curve, an absolute
 * trapezoid area under a polyline, the quadratic area taken with x and y swapped, and clamping of
 * y values.
 */
package luwa.marlin.eel.plugin.math;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

public class Integral {

    public static double areaBeneathCurve(List<Punkt2D> points) {
        double sum = 0;
        // Takes overlapping triples (0,1,2), (2,3,4) and so on, with a parabola through each. With
        // an even number of points the final interval is left out, and fewer than three points
        // give 0.
        for (int i = 0; i < points.size() - 2; i += 2) {
            final double x1 = points.get(i).x();
            final double fx1 = points.get(i).y();
            final double x2 = points.get(i + 1).x();
            final double fx2 = points.get(i + 1).y();
            final double x3 = points.get(i + 2).x();
            final double fx3 = points.get(i + 2).y();

            double x3x1 = x3 - x1;
            double x3x2 = x3 - x2;
            double x2x1 = x2 - x1;
            if (DoubleStream.of(x3x1, x3x2, x2x1).noneMatch(Integral::isPracticalZero)) {
                // This is the exact integral of the parabola through the three points for uneven
                // spacing. For (0,0), (1,1), (2,4) it gives 2/6*(0+4+4) = 8/3. A triple with any
                // two x values practically equal is skipped.
                sum += x3x1 / 6
                        * ((2 - x3x2 / x2x1) * fx1
                        + Math.pow(x3x1, 2) / (x3x2 * x2x1) * fx2
                        + (2 - x2x1 / x3x2) * fx3);
            }
        }
        return sum;
    }

    public static double absAreaBeneathPolyline(List<Punkt2D> points) {
        double sum = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            final double x1 = points.get(i).x();
            final double fx1 = points.get(i).y();
            final double x2 = points.get(i + 1).x();
            final double fx2 = points.get(i + 1).y();

            if (!isPracticalZero(x2 - x1)) {
                if (!isPracticalZero(fx2 - fx1)) {
                    // Trapezoid area (x2-x1)*(fx1+fx2)/2 is taken absolute per segment, so (0,1)
                    // to (2,3) adds 4, and segments below zero add to the sum rather than cancel
                    // it.
                    sum += Math.abs((x2 - x1) * fx1 + 0.5 * (x2 - x1) * (fx2 - fx1));
                } else {
                    sum += Math.abs((x2 - x1) * fx1);
                }
            }
        }
        return sum;
    }

    private static boolean isPracticalZero(double d) {
        return Math.abs(d) < 0.000001;
    }

    public static double areaAboveCurve(List<Punkt2D> points) {
        // Swapping x and y integrates along the y axis. Triples are still formed in the given list
        // order, with y acting as the abscissa.
        return areaBeneathCurve(transpose(points));
    }

    private static List<Punkt2D> transpose(List<Punkt2D> points) {
        return points.stream().map(point -> new Punkt2D(point.y(), point.x())).collect(Collectors.toList());
    }

    public static List<Punkt2D> allAboveZero(List<Punkt2D> points) {
        // Negative y values become 0, and x is kept.
        return points.stream().map(p -> new Punkt2D(p.x(), Math.max(0., p.y()))).collect(Collectors.toList());
    }

    public static List<Punkt2D> allBelow(final double threshold, List<Punkt2D> points) {
        return points.stream().map(p -> new Punkt2D(p.x(), Math.min(threshold, p.y()))).collect(Collectors.toList());
    }
}
