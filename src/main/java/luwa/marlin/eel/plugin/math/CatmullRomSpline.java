package luwa.marlin.eel.plugin.math;

import java.util.ArrayList;
import java.util.List;

/**
 * Catmull-Rom spline with knot spacing |P(j+1) - P(j)|^alpha (0.5 = centripetal), evaluated by
 * Barry-Goldman. The curve runs through every control point; the ends use the mirrored phantom
 * points 2·P0 - P1 and 2·P(n-1) - P(n-2). Consecutive control points must differ.
 */
public class CatmullRomSpline {
    private final List<Punkt2D> controlPoints;
    private final int stepsPerSegment;
    private final double alpha;

    private CatmullRomSpline(final List<Punkt2D> controlPoints, final int stepsPerSegment, final double alpha) {
        // The copy keeps the spline apart from later changes to the caller's list; null points
        // throw here.
        this.controlPoints = List.copyOf(controlPoints);
        this.stepsPerSegment = stepsPerSegment;
        this.alpha = alpha;
    }

    public static CatmullRomSpline fromPoints(final List<Punkt2D> controlPoints, final int stepsPerSegment, final double alpha) {
        return new CatmullRomSpline(controlPoints, stepsPerSegment, alpha);
    }

    /**
     * Like Linear.create: per segment its start control point and stepsPerSegment-1 interpolated
     * points, then the last control point, so first and last point are exactly the control points.
     */
    public List<Punkt2D> interpolatedPoints() {
        final List<Punkt2D> result = new ArrayList<>();
        final int n = controlPoints.size();
        // No control points give an empty list.
        if (n == 0) return result;
        final List<Punkt2D> p = new ArrayList<>();
        // With a single control point there are no phantom points, the loop never runs and the
        // result is that one point.
        if (n > 1) p.add(mirror(controlPoints.get(0), controlPoints.get(1)));
        p.addAll(controlPoints);
        if (n > 1) p.add(mirror(controlPoints.get(n - 1), controlPoints.get(n - 2)));
        // Segment i runs from p(i+1) to p(i+2), with p(i) and p(i+3) as neighbours; n control
        // points give n-1 segments. Example: 3 points with stepsPerSegment 4 give 2·4+1 = 9
        // points.
        for (int i = 0; i + 3 < p.size(); i++) {
            result.add(p.get(i + 1));
            // Knots are relative to the segment's own first neighbour; only their differences
            // matter.
            final double t0 = 0;
            final double t1 = t0 + knotInterval(p.get(i), p.get(i + 1));
            final double t2 = t1 + knotInterval(p.get(i + 1), p.get(i + 2));
            final double t3 = t2 + knotInterval(p.get(i + 2), p.get(i + 3));
            // A stepsPerSegment of 1 or less adds no inner points, which leaves just the control
            // points.
            for (int k = 1; k < stepsPerSegment; k++) {
                // Example: stepsPerSegment 4 puts t at 1/4, 2/4 and 3/4 of the way from t1 to t2.
                final double t = t1 + k * (t2 - t1) / stepsPerSegment;
                final Punkt2D a1 = lerp(p.get(i), p.get(i + 1), t0, t1, t);
                final Punkt2D a2 = lerp(p.get(i + 1), p.get(i + 2), t1, t2, t);
                final Punkt2D a3 = lerp(p.get(i + 2), p.get(i + 3), t2, t3, t);
                final Punkt2D b1 = lerp(a1, a2, t0, t2, t);
                final Punkt2D b2 = lerp(a2, a3, t1, t3, t);
                result.add(lerp(b1, b2, t1, t2, t));
            }
        }
        result.add(controlPoints.get(n - 1));
        return result;
    }

    private double knotInterval(final Punkt2D a, final Punkt2D b) {
        // With alpha 0 every interval is 1 (uniform). With alpha > 0, equal consecutive points
        // give 0, and lerp then divides by zero and yields NaN.
        return Math.pow(Math.hypot(b.x() - a.x(), b.y() - a.y()), alpha);
    }

    /** The point at parameter t on the line through a (at ta) and b (at tb). */
    private static Punkt2D lerp(final Punkt2D a, final Punkt2D b, final double ta, final double tb, final double t) {
        final double wa = (tb - t) / (tb - ta);
        final double wb = (t - ta) / (tb - ta);
        return new Punkt2D(wa * a.x() + wb * b.x(), wa * a.y() + wb * b.y());
    }

    /** The reflection of neighbour at end. */
    private static Punkt2D mirror(final Punkt2D end, final Punkt2D neighbour) {
        // Example: end (1, 1) with neighbour (2, 3) gives (0, -1).
        return new Punkt2D(2 * end.x() - neighbour.x(), 2 * end.y() - neighbour.y());
    }
}
