package luwa.marlin.eel.plugin.math;

/**
 * A range whose two ends are known.
 */
public record FixedRange(double min, double max) {
    /**
     * The span from min to max.
     */
    public double absoluteRange() {
        // abs keeps the span non-negative even when min exceeds max.
        return Math.abs(max - min);
    }
}
