/*
 * Immutable one-coordinate point with value equality. equals compares through Double.compare, so
 * NaN equals NaN and 0.0 differs from -0.0, which agrees with the hash from Objects.hash.
 */
package luwa.marlin.eel.plugin.math;

import java.util.Objects;

public class Punkt1D {
    private final double x;

    public Punkt1D(final double x) {
        this.x = x;
    }

    public double x() {
        return x;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Punkt1D point = (Punkt1D) o;
        return Double.compare(point.x, x) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x);
    }
    @Override
    public String toString() {
        return "(" + x + ")";
    }
}
