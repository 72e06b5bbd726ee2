/*
 * Turns one discharge measurement into flat arrays and index maps for a 3D view of the
 * cross-section. The constructor first builds the wetted profile, the water-level line and the
 * vertical information. It derives the vertical point plot and the support curves from them, then
 * flattens both point sets into arrays. Ranges, layout and intensities are computed from those
 * arrays, and only afterwards are the point-to-position maps filled. alleDreiecke relies on the
 * surface-point map, so its triangles hold positions into flächenunkte and match the intensities
 * array entry for entry.
 */
package luwa.marlin.eel.plugin.darstellung;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import luwa.marlin.eel.plugin.math.Dreieck;
import luwa.marlin.eel.plugin.math.FixedRange;
import luwa.marlin.eel.plugin.math.Punkt3D;
import luwa.marlin.eel.plugin.math.Range;
import luwa.marlin.eel.plugin.util.ConsecutiveStream;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;

/**
 * Speichert alle notwendigen Informationen zur 3D-Darstellung des Messquerschnitts in schlichter Form ab.
 */
public class Darstellung3D {
    private final Punkt3D[] lotrechtenpunkte;
    private final Punkt3D[] flächenunkte;
    private final LotrechtenInformation lotrechtenInformation;
    private final Stufctzkurven stützkurven;
    private double[] intensities;
    /**
     * Maps each point to its position in the array; if two entries are equal keys, the later
     * position overwrites the earlier one.
     */
    private final Map<Punkt3D, Integer> indexDesLotrechtenpunkts = new HashMap<>();
    private final Map<Punkt3D, Integer> indexDesFlächenpunkts = new HashMap<>();
    private final Feuchtprofil feuchtprofil;
    private final WasserstandsLinie wasserstand;
    private Darstellung3DLayout layout;
    private final LotrechtenDarstellung lotrechtenDarstellung;
    private final MessrichtungVonUfer messrichtungVonUfer;

    public Darstellung3D(Abflussmessung messung, MessrichtungVonUfer messrichtungVonUfer) {
        this.messrichtungVonUfer = messrichtungVonUfer;
        this.feuchtprofil = new Feuchtprofil(messung);
        this.wasserstand = new WasserstandsLinie(messung);
        lotrechtenInformation = new LotrechtenInformation(messung);
        lotrechtenDarstellung = new LotrechtenDarstellung(lotrechtenInformation);
        stützkurven = new Stufctzkurven(lotrechtenInformation, feuchtprofil, wasserstand,
                new Zusue4tzlicheStufctzstellen(messung, lotrechtenInformation).fvStützstellen());
        // Both arrays must exist before buildRanges and buildIndex run, since those two read them;
        // with the order swapped the final fields would still be null there.
        lotrechtenpunkte = alleLotrechtenpunkteAlsArray();
        flächenunkte = alleFlächenpunkteAlsArray();
        buildRanges();
        buildIndex();
    }

    private void buildIndex() {
        for (int i = 0; i < lotrechtenpunkte.length; i++) {
            final Punkt3D punkt = lotrechtenpunkte[i];
            indexDesLotrechtenpunkts.put(punkt, i);
        }
        for (int i = 0; i < flächenunkte.length; i++) {
            final Punkt3D punkt = flächenunkte[i];
            indexDesFlächenpunkts.put(punkt, i);
        }
    }

    /**
     * Takes the vertical numbers of the surface in windows of two, passed as left and right
     * number, and looks up each pair's support-curve points. It triangulates the strip between
     * them in the order LotrechtenInformation.nachWassertiefe. The triangles of all strips form
     * one list whose indices point into flächenunkte.
     */
    public List<Dreieck> alleDreiecke() {
        Stream<Dreieck> result = ConsecutiveStream.from(stützkurven.lotrechtennummernFürFläche(), 2)
                .flatMap(ConsecutiveStream.unlist((nrLinks, nrRechts) -> {
                    final List<Punkt3D> punkteLinks = stützkurven.punkteNachLotrechte().get(nrLinks);
                    final List<Punkt3D> punkteRechts = stützkurven.punkteNachLotrechte().get(nrRechts);
                    final DreieckeZwischenStufctzkurven dreieckeDerEinsäule = new DreieckeZwischenStufctzkurven(punkteLinks, punkteRechts, indexDesFlächenpunkts, LotrechtenInformation.nachWassertiefe);
                    return dreieckeDerEinsäule.berechne().stream();
                }));
        return result.collect(Collectors.toList());
    }

    private void buildRanges() {
        Range d = new Range();
        Range W = new Range();
        Range v = new Range();
        // All four sources widen the same Range objects, so each range covers surface points,
        // vertical points, profile and water-level line together; only the two point arrays
        // contribute to the velocity range.
        rangeAllerFlächenpunkteErfassen(d, W, v);
        rangeAllerPunkteAufLotrechtenErfassen(d, W, v);
        rangeDesFeuchtprofilsErfassen(d, W);
        rangeDerWasserstandslinieErfassen(d, W);
        // The water-level range is handed to the layout as its first range, hRange, and the
        // distance range as dRange.
        FixedRange WRange = W.fixedRange(0, 1);
        FixedRange dRange = d.fixedRange(0, 1);
        FixedRange vRange = v.fixedRange(0, 1);
        // dFlip is true only when measuring runs from the left to the right bank.
        this.layout = new Darstellung3DLayout(WRange, dRange, vRange, messrichtungVonUfer == MessrichtungVonUfer.vomLinkenZumRechtenUfer);
        // Each surface point gets an intensity centred on 0.5 and scaled by the velocity range:
        // with an absolute range of 2, a point with z 1 gets 0.5 + 1 / 4 = 0.75 and one with z 0
        // gets 0.5.
        this.intensities = new double[flächenunkte.length];
        for (int i = 0; i < flächenunkte.length; i++) {
            intensities[i] = 0.5 + flächenunkte[i].z() / (2 * vRange.absoluteRange());
        }
    }

    private void rangeDesFeuchtprofilsErfassen(Range d, Range W) {
        feuchtprofil.punkte().values().stream().forEach(point -> {
            d.add(point.x());
            W.add(point.y());
        });
    }

    private void rangeDerWasserstandslinieErfassen(Range d, Range W) {
        wasserstand.punkte().values().stream().forEach(point -> {
            d.add(point.x());
            W.add(point.y());
        });
    }

    private void rangeAllerFlächenpunkteErfassen(Range d, Range W, Range v) {
        for (int i = 0; i < flächenunkte.length; i++) {
            final Punkt3D punkt = flächenunkte[i];
            d.add(punkt.x());
            W.add(punkt.y());
            v.add(punkt.z());
        }
    }

    private void rangeAllerPunkteAufLotrechtenErfassen(Range d, Range W, Range v) {
        for (int i = 0; i < lotrechtenpunkte.length; i++) {
            final Punkt3D punkt = lotrechtenpunkte[i];
            d.add(punkt.x());
            W.add(punkt.y());
            v.add(punkt.z());
        }
    }

    private boolean hatLinkeNachbarlotrechte(int lotrechtennummer) {
        return lotrechtennummer >= 1;
    }

    /**
     * Returns a new list sorted by distance x, since the map's value order says nothing about
     * position across the section; callers may add or remove entries without touching the
     * profile's map.
     */
    public List<Punkt3D> feuchtprofil() {
        final List<Punkt3D> punkte = new ArrayList<>(feuchtprofil.punkte().values());
        sortiereNachAbstandZumUfer(punkte);
        return punkte;
    }

    public List<Punkt3D> wasserstandsLinie() {
        final List<Punkt3D> punkte = new ArrayList<>(wasserstand.punkte().values());
        sortiereNachAbstandZumUfer(punkte);
        return punkte;
    }

    private void sortiereNachAbstandZumUfer(List<Punkt3D> punkte) {
        punkte.sort(Comparator.comparingDouble(Punkt3D::x));
    }

    private Punkt3D[] alleLotrechtenpunkteAlsArray() {
        return lotrechtenDarstellung.punkteNachLotrechte().values().stream()
                .flatMap(Collection::stream).toArray(Punkt3D[]::new);
    }

    private Punkt3D[] alleFlächenpunkteAlsArray() {
        return stützkurven.punkteNachLotrechte().values().stream()
                .flatMap(Collection::stream).toArray(Punkt3D[]::new);
    }

    public LotrechtenInformation lotrechtenInformation() {
        return lotrechtenInformation;
    }

    public Stufctzkurven stützkurven() {
        return stützkurven;
    }

    public double[] intensities() {
        return intensities;
    }

    /**
     * The arrays are returned as they are, not copied, so writes by a caller change the data this
     * object and the triangle indices refer to.
     */
    public Punkt3D[] lotrechtenpunkte() {
        return lotrechtenpunkte;
    }

    public Punkt3D[] flächenunkte() {
        return flächenunkte;
    }

    public Darstellung3DLayout layout() {
        return layout;
    }

    public LotrechtenDarstellung lotrechtenPlot() {
        return lotrechtenDarstellung;
    }
}
