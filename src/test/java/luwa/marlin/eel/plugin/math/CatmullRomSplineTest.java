/*
 * Checks that CatmullRomSpline.fromPoints with 8 points per segment and parameter 0.5 yields 3 · 8
 * + 1 = 25 points for 4 support points, hits each support point at index 8 · i, and ends exactly
 * at y = 0.
 */
package luwa.marlin.eel.plugin.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CatmullRomSplineTest {

    @Test
    void verläuftDurchAlleStützpunkteUndEndetExaktAnDenEnden() {
        List<Punkt2D> stützpunkte = List.of(new Punkt2D(0, 1.2), new Punkt2D(0.31, 1.0), new Punkt2D(0.52, 0.55), new Punkt2D(0.47, 0));
        List<Punkt2D> spline = CatmullRomSpline.fromPoints(stützpunkte, 8, 0.5).interpolatedPoints();
        assertEquals(3 * 8 + 1, spline.size());
        for (int i = 0; i < stützpunkte.size(); i++) {
            assertEquals(stützpunkte.get(i), spline.get(8 * i));
        }
        // Exact comparison: the water surface check relies on y == 0 at the last point.
        assertEquals(0.0, spline.get(spline.size() - 1).y());
    }
}
