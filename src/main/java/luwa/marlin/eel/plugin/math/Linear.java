/*
 * Densifies a polyline by inserting stepsPerSegment - 1 evenly spaced points into each segment,
 * keeping every original point.
 */
package luwa.marlin.eel.plugin.math;

import java.util.ArrayList;
import java.util.List;

public class Linear {
    public static List<Punkt2D> create(final List<Punkt2D> points, final int stepsPerSegment) {
        List<Punkt2D> result = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            final Punkt2D prev = points.get(i-1);
            final Punkt2D current = points.get(i);
            result.add(prev);
            double x1 = prev.x();
            double y1 = prev.y();
            double x2 = current.x();
            double y2 = current.y();
            // For (0,0) to (2,4) with 4 steps this adds (0.5,1), (1,2) and (1.5,3). A step count
            // of 1 or less adds nothing.
            for (int j= 1; j<stepsPerSegment; j++) {
                result.add(new Punkt2D(
                        x1 + (x2 - x1) / stepsPerSegment * j,
                        y1 + (y2 - y1) / stepsPerSegment * j
                ));
            }
        }
        // The last point is appended separately, so the list needs at least one point or get
        // throws.
        result.add(points.get(points.size()-1));
        return result;
    }

}
