package luwa.marlin.eel.plugin.math;

/**
 * Immutable point with value equality; in the 3D view x is the distance d, y the height W and z
 * the velocity v.
 */
public record Punkt3D(double x, double y, double z) {
    /**
     * Sum of the squared coordinate differences, taken over the coordinates as they are.
     */
    public static double squaredDistance(final Punkt3D a, final Punkt3D b) {
        final double dx = a.x - b.x;
        final double dy = a.y - b.y;
        final double dz = a.z - b.z;
        // There is no square root, so compare against squared limits. Example: (0,0,0) to (1,2,2)
        // gives 9.
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
