package luwa.marlin.eel.plugin.math;

/**
 * A triangle given by the indices of its three corners in a list of points.
 */
public record Dreieck(int index1, int index2, int index3) {
}
