package luwa.marlin.eel.plugin.math;

/**
 * Immutable point with value equality (Double.compare semantics, like Punkt1D).
 */
public record Punkt2D(double x, double y) {
    /**
     * The midpoint between this point and the other.
     */
    public Punkt2D average(final Punkt2D other) {
        // Example: (0, 2) and (4, 6) give (2, 4).
        return new Punkt2D((x + other.x) / 2, (y + other.y) / 2);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
