/*
 * Triangulates the strip between two point curves by walking both from their first point and
 * advancing one side at a time, like a zipper. Each triangle is stored as three indices looked up
 * in the given point-to-index map, so every curve point must be a key there.
 */
package luwa.marlin.eel.plugin.darstellung;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import luwa.marlin.eel.plugin.math.Dreieck;
import luwa.marlin.eel.plugin.math.Punkt3D;

public class DreieckeZwischenStufctzkurven {
    private final Map<Punkt3D, Integer> indexNachPunkt;
    private final List<Punkt3D> kurveLinks;
    private final List<Punkt3D> kurveRechts;
    private final Comparator<Punkt3D> order;

    public DreieckeZwischenStufctzkurven(List<Punkt3D> kurveLinks, List<Punkt3D> kurveRechts, Map<Punkt3D, Integer> indexNachPunkt, Comparator<Punkt3D> order) {
        this.indexNachPunkt = indexNachPunkt;
        this.kurveLinks = kurveLinks;
        this.kurveRechts = kurveRechts;
        this.order = order;
    }

    /**
     * Trianguliert die Fläche zwischen den beiden Kurven, indem entlang der Ordnung jeweils der nächste Punkt
     * der linken oder rechten Kurve hinzugenommen wird.
     *
     * @return Liste der Dreiecke zwischen allen Punkten auf den beiden Kurven
     */
    public List<Dreieck> berechne() {
        // Working on copies keeps the caller's lists intact, because the walk removes points from
        // the front as it advances.
        ArrayList<Punkt3D> verbleibendLinks = new ArrayList<>(kurveLinks);
        ArrayList<Punkt3D> verbleibendRechts = new ArrayList<>(kurveRechts);
        return dreiecke(verbleibendLinks, verbleibendRechts);
    }

    private List<Dreieck> dreiecke(ArrayList<Punkt3D> verbleibendLinks, ArrayList<Punkt3D> verbleibendRechts) {
        ArrayList<Dreieck> result = new ArrayList<>();
        // Every pass removes one point from one list, so curves with n and m points give
        // (n-1)+(m-1) triangles; for example, 3 and 2 points give 3. If either curve is empty, no
        // triangle is made.
        while ((verbleibendLinks.size() > 1 || verbleibendRechts.size() > 1)
                && !verbleibendLinks.isEmpty()
                && !verbleibendRechts.isEmpty()) {
            final Punkt3D L = verbleibendLinks.get(0);
            final Punkt3D R = verbleibendRechts.get(0);
            if (verbleibendLinks.size() > 1) {
                final Punkt3D L2 = verbleibendLinks.get(1);
                if (verbleibendRechts.size() == 1) {
                    verbleibendLinks.remove(0);
                    result.add(dreieckFrom(L, L2, R));
                } else {
                    final Punkt3D R2 = verbleibendRechts.get(1);
                    // The side whose next point comes first in the order advances, forming a
                    // triangle with the current point of the other side; on a tie the left side
                    // advances. Example: if L2 sorts before R2, the triangle is L, L2, R and L is
                    // dropped.
                    if (order.compare(L2, R2) == 0 || order.compare(L2, R2) < 0) {
                        result.add(dreieckFrom(L, L2, R));
                        verbleibendLinks.remove(0);
                    } else {
                        result.add(dreieckFrom(L, R2, R));
                        verbleibendRechts.remove(0);
                    }
                }
            } else if (verbleibendRechts.size() > 1) {
                final Punkt3D R2 = verbleibendRechts.get(1);
                result.add(dreieckFrom(L, R2, R));
                verbleibendRechts.remove(0);
            }
        }
        return result;
    }

    private Dreieck dreieckFrom(Punkt3D P1, Punkt3D P2, Punkt3D P3) {
        // A point missing from the map gives a null index, which fails when it is unboxed for Dreieck.
        Integer index1 = indexNachPunkt.get(P1);
        Integer index2 = indexNachPunkt.get(P2);
        Integer index3 = indexNachPunkt.get(P3);
        return new Dreieck(index1, index2, index3);
    }
}
