/*
 * Measures the absolute area between two polylines over the x span they share. The constructor
 * resamples both lines at the same sorted x positions, which are the vertices of either line
 * inside the common range. absArea can then subtract them index by index and pass the difference
 * to Integral.absAreaBeneathPolyline.
 */
package luwa.marlin.eel.plugin.math;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PolylineDifference {

    private final List<Punkt2D> line1;
    private final List<Punkt2D> line2;
    private final Range range;

    public PolylineDifference(List<Punkt2D> line1, List<Punkt2D> line2) {
        this.range = commonRange(line1, line2);

        // A position present in both lines appears twice, and the resulting zero-width segment is
        // skipped by the integral. If the ranges do not overlap, no positions remain and absArea
        // returns 0.
        final ArrayList<Double> stützstellen = new ArrayList<>();
        line1.stream().map(Punkt2D::x).filter(range::isContained).forEach(stützstellen::add);
        line2.stream().map(Punkt2D::x).filter(range::isContained).forEach(stützstellen::add);

        this.line1 = interpolateForValues(line1, stützstellen);
        this.line2 = interpolateForValues(line2, stützstellen);
    }

    private Range commonRange(List<Punkt2D> line1, List<Punkt2D> line2) {
        Range range1 = new Range();
        line1.stream().forEach(punkt -> range1.add(punkt.x()));
        Range range2 = new Range();
        line2.stream().forEach(punkt -> range2.add(punkt.x()));
        return range1.intersection(range2);
    }

    private static List<Punkt2D> interpolateForValues(final List<Punkt2D> line, final List<Double> values) {
        final ArrayList<Punkt2D> interpolated = new ArrayList<>();
        values.stream().forEach(value -> interpolated.add(new Punkt2D(value, interpolateAt(line, value))));
        interpolated.sort(Comparator.comparingDouble(Punkt2D::x));
        return interpolated;
    }

    private static double interpolateAt(final List<Punkt2D> line, final Double value) {
        final ArrayList<Punkt2D> copyList = new ArrayList<>(line);
        Punkt2D left = line.get(0);
        Punkt2D right = line.get(line.size() - 1);
        // For a line sorted by x, left ends as the last point with x at or below value, and right
        // ends as the first point at or above it.
        for (int i = 0; i < line.size(); i++) {
            if (line.get(i).x() <= value && line.get(i).x() >= left.x()) {
                left = line.get(i);
            }
            if (line.get(i).x() >= value && line.get(i).x() <= right.x()) {
                right = line.get(i);
            }
        }
        // Interpolates linearly, so value 2 between (1,2) and (3,6) gives 4. If the two points
        // nearly share x or y, left's y is returned as is.
        if (Math.abs(right.x() - left.x()) > 0.001 && Math.abs(right.y() - left.y()) > 0.001) {
            return (left.y() + (right.y() - left.y()) * (value - left.x())/ (right.x() - left.x()));
        }
        return (left.y());
    }

    public double absArea() {
        final ArrayList<Punkt2D> difference = new ArrayList<>();
        for (int i=0; i< line1.size(); i++) {
            // Each entry is line2 minus line1 at the shared x, which relies on both lists being
            // built from the same positions.
            difference.add(new Punkt2D(line1.get(i).x(), line2.get(i).y() - line1.get(i).y()));
        }

        return Integral.absAreaBeneathPolyline(difference);
    }
}
