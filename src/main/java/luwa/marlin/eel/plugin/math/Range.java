/*
 * Tracks the smallest and largest of the values added, starting empty. The first add sets both
 * bounds, and later adds only widen them. ofLine builds one from a line's x values, and the
 * remaining methods test containment, length and overlap.
 */
package luwa.marlin.eel.plugin.math;

import java.util.List;
import java.util.Optional;

public class Range {
    public Optional<Double> min() {
        return min;
    }

    public Optional<Double> max() {
        return max;
    }

    /**
     * Falls back to the given defaults when nothing has been added.
     */
    public FixedRange fixedRange(final double defaultMin, final double defaultMax) {
        if (this.min.isPresent() && this.max.isPresent()) {
            return new FixedRange(this.min.get(), this.max.get());
        } else {
            return new FixedRange(defaultMin, defaultMax);
        }
    }

    public static Range ofLine(final List<Punkt2D> line) {
        final Range range = new Range();
        line.stream().forEach(p -> range.add(p.x()));
        return range;
    }

    public double length() {
        // An empty range has length 0, the same as a range holding a single value.
        if (isEmpty()) return 0.0;
        return this.max.get() - this.min.get();
    }

    private Optional<Double> min = Optional.empty();
    private Optional<Double> max = Optional.empty();

    public void add(double value) {
        if (this.min.isPresent()) {
            if (value < this.min.get()) {
                this.min = Optional.of(value);
            }
        } else {
            this.min = Optional.of(value);
        }
        if (this.max.isPresent()) {
            if (value > this.max.get()) {
                this.max = Optional.of(value);
            }
        } else {
            this.max = Optional.of(value);
        }
    }


    public boolean isEmpty() {
        return this.min().isEmpty() || this.max().isEmpty();
    }

    public boolean isContained(final double x) {
        // Both ends are inclusive, and an empty range contains nothing.
        if (isEmpty()) return false;
        return this.min.get() <= x && x <= this.max.get();
    }

    public Range intersection(final Range otherRange) {
        Range intersection = new Range();
        // Non-overlapping ranges have an empty intersection.
        if (this.isEmpty() || otherRange.isEmpty()
                || this.max().get() < otherRange.min().get() || otherRange.max().get() < this.min().get()) {
            return intersection;
        }

        // The overlap runs from the larger minimum to the smaller maximum, so [0,5] and [3,8] give
        // [3,5]. Ranges that touch at one value give a single-point range of length 0 that is not
        // empty.
        intersection.add(Math.max(this.min().get(), otherRange.min().get()));
        intersection.add(Math.min(this.max().get(), otherRange.max().get()));
        return intersection;
    }
}
