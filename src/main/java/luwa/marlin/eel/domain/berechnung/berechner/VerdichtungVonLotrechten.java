/*
 * Densifies the measured verticals of a flow cross-section. The constructor lets Unterteilung
 * split the verticals into chunks by horizontal distance in metres, and berechne passes every
 * chunk to verdichteLotrechtenBereich. For the first and last vertical of a chunk with several
 * verticals, velocities come from a surface regression over all point measurements of that chunk,
 * in distance–height coordinates. A chunk holding a single vertical is only densified vertically,
 * through VerdichtungVonPunktmessungen. The per-chunk results are then joined: the end of one
 * chunk and the start of the next are averaged into a single vertical.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.plugin.math.MultipleLinearRegression;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.eel.plugin.util.ConsecutiveStream;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduzierteLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduziertePunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;

import tech.units.indriya.unit.Units;

public class VerdichtungVonLotrechten<T extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> {
    /**
     * Gives a vertical's corrected distance in metres. It is used both to pick out the bank-point
     * and sounding distances and as the key by which Unterteilung orders and splits the verticals.
     */
    private final Function<T, Double> abstandEinerLotrechteInMeter = lotrechte ->
            lotrechte.korrigierterAbstand().to(Units.METRE).getValue().doubleValue();

    private final Unterteilung<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> unterteilung;

    /**
     * Passed unchanged to every VerdichtungVonPunktmessungen created here; when it is empty, the
     * point measurements are not resampled in height.
     */
    private final Optional<Quantity<Length>> auflösungVertikal;

    public VerdichtungVonLotrechten(Collection<T> lotrechten, Quantity<Length> auflösungHorizontal, Optional<Quantity<Length>> auflösungVertikal) {
        this.auflösungVertikal = auflösungVertikal;
        final double auflösungInMeter = auflösungHorizontal.to(Units.METRE).getValue().doubleValue();
        // Distances of Uferpunkt and Peilung verticals. The predicate handed to Unterteilung
        // matches a distance against this list with exact Double equality, so a distance only
        // counts if it equals one of these values exactly.
        final List<Double> abständeDerPseudolotrechten = lotrechten.stream()
                .filter(lotrechte -> lotrechte.typ().equals(LotrechtenTyp.Uferpunkt) || lotrechte.typ().equals(LotrechtenTyp.Peilung))
                .map(lotrechte -> abstandEinerLotrechteInMeter.apply(lotrechte))
                .collect(Collectors.toList());

        unterteilung = new Unterteilung<>(lotrechten, abstandEinerLotrechteInMeter, auflösungInMeter, abstand -> abständeDerPseudolotrechten.contains(abstand));
    }

    public List<VerdichteteLotrechte> berechne() {
        // If the split is not valid, the discretised form of the split is used instead, but chunks
        // are densified and merged the same way.
        if (!unterteilung.isValid()) {
            Logger.log().info("Lotrechtenverdichtung: Unterteilung ist ungültig! Das kann bedeuten, dass die Abstände der Lotrechten größer sind als die horizontale Auflösung.");
            final List<List<VerdichteteLotrechte>> paareVonVerdichtetenLotrechten = unterteilung.diskretisierung().apply(this::verdichteLotrechtenBereich);
            return averageLotrechtenWithTwoPredictions(paareVonVerdichtetenLotrechten);
        }

        final List<List<VerdichteteLotrechte>> paareVonVerdichtetenLotrechten = unterteilung.apply(this::verdichteLotrechtenBereich);
        return averageLotrechtenWithTwoPredictions(paareVonVerdichtetenLotrechten);
    }

    /**
     * Joins the per-chunk lists into one list of pairs plus one. For chunks [A,B], [C,D], [E,F]
     * the result is [A, B averaged with C, D averaged with E, F]. A single chunk [A,B] stays
     * [A,B].
     */
    private List<VerdichteteLotrechte> averageLotrechtenWithTwoPredictions(List<List<VerdichteteLotrechte>> verdichteteLotrechtenPaare) {
        final int anzahlDerPaare = verdichteteLotrechtenPaare.size();

        if (anzahlDerPaare == 0) {
            return List.of();
        }

        // A one-element list from verdichteLotrechtenBereich gives the same vertical as start and
        // end of its chunk.
        final VerdichteteLotrechte first = verdichteteLotrechtenPaare.get(0).get(0);
        final List<VerdichteteLotrechte> letztesPaar = verdichteteLotrechtenPaare.get(anzahlDerPaare - 1);
        final VerdichteteLotrechte last = letztesPaar.get(letztesPaar.size() - 1);
        final ArrayList<VerdichteteLotrechte> result = new ArrayList<>(List.of(first));

        // Each step averages the last vertical of chunk i with the first vertical of chunk i+1.
        IntStream.range(0, anzahlDerPaare - 1)
                 .forEach(i -> result.add(verdichteteLotrechtenPaare.get(i).get(verdichteteLotrechtenPaare.get(i).size() - 1).durchschnittMit(verdichteteLotrechtenPaare.get(i + 1).get(0))));

        result.add(last);

        return result;
    }

    /**
     * Returns one vertical when the chunk starts and ends with the same object, otherwise two: the
     * regressed first and last vertical. An empty chunk is rejected because first and last could
     * not be taken.
     */
    private List<VerdichteteLotrechte> verdichteLotrechtenBereich(List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> bereich) {
        if (bereich.isEmpty()) {
            throw new IllegalArgumentException("Zu verdichtender Lotrechtenbereich darf nicht leer sein!");
        }

        // Points and velocities are built by the same traversal, so index i in both lists refers
        // to the same point measurement; the index filter in verdichteMitFlächenregression relies
        // on this.
        final List<Punkt2D> punkteImQuerschnitt = punkteImQuerschnitt(bereich);
        final ArrayList<Double> geschwindigkeiten = geschwindigkeiten(bereich);
        final ReduzierteLotrechte<? extends ReduziertePunktmessung> first = bereich.get(0);
        final ReduzierteLotrechte<? extends ReduziertePunktmessung> last = bereich.get(bereich.size() - 1);

        // This is a reference comparison, normally true only for a chunk of one vertical; the
        // regression is skipped then.
        if (first == last) {
            return List.of(verdichteLotrechte(first));
        }

        final VerdichteteLotrechte firstVerdichtet = verdichteMitFlächenregression(punkteImQuerschnitt, geschwindigkeiten, first);
        final VerdichteteLotrechte lastVerdichtet = verdichteMitFlächenregression(punkteImQuerschnitt, geschwindigkeiten, last);

        return List.of(firstVerdichtet, lastVerdichtet);
    }

    /**
     * Densifies the vertical in height first. For each consecutive pair of resulting heights, it
     * fits a regression of velocity on (distance, height) over only those chunk points whose
     * height lies between the pair's heights. It then predicts velocities at both heights.
     */
    private VerdichteteLotrechte verdichteMitFlächenregression(List<Punkt2D> punkteImQuerschnitt, List<Double> geschwindigkeiten, ReduzierteLotrechte<? extends ReduziertePunktmessung> lotrechte) {
        // If the chunk has no point measurements there is nothing to regress on, so plain vertical
        // densification is used.
        if (punkteImQuerschnitt.isEmpty()) {
            return verdichteLotrechte(lotrechte);
        }

        final List<VerdichtetePunktmessung> verdichtetePunktmessungen = new VerdichtungVonPunktmessungen(lotrechte.punktmessungenSortiertEntsprechendMessrichtung(), auflösungVertikal).berechne();
        final List<VerdichtetePunktmessung> predictions = averagePredictions(ConsecutiveStream.from(verdichtetePunktmessungen.stream(), 2)
                .map(paarVonPunktmessungen -> {
                    final Punkt2D first = punktmessungAlsPunkt(lotrechte, paarVonPunktmessungen.get(0));
                    final Punkt2D last = punktmessungAlsPunkt(lotrechte, paarVonPunktmessungen.get(1));

                    // The inclusive bounds mean a point exactly at a pair boundary is used by both
                    // neighbouring pairs.
                    final List<Integer> indices = IntStream.range(0, punkteImQuerschnitt.size())
                            .boxed()
                            .filter(index -> {
                                final Punkt2D punkt = punkteImQuerschnitt.get(index);

                                return between(first.y(), last.y(), punkt.y());
                            })
                            .collect(Collectors.toList());

                    final MultipleLinearRegression regression = new MultipleLinearRegression(
                            indices.stream().map(punkteImQuerschnitt::get).collect(Collectors.toList()),
                            indices.stream().map(geschwindigkeiten::get).collect(Collectors.toList()));

                    // Die Höhe liegt als y in Zentimetern vor und wird in Meter umgerechnet
                    return List.of(
                            new VerdichtetePunktmessung(first.y() * 0.01, regression.predict(first)),
                            new VerdichtetePunktmessung(last.y() * 0.01, regression.predict(last))
                    );
                })
                .collect(Collectors.toList()));

        // The regressed velocities replace the measured ones; all other data of the vertical is
        // copied unchanged.
        return verdichteLotrechte(lotrechte, predictions);
    }

    /**
     * Merges the per-pair predictions like averageLotrechtenWithTwoPredictions. Interior entries
     * take the height of pair i's end and the mean of the two velocities. For example, an end of
     * (0.4 m, 0.8 m/s) and a next start of (0.4 m, 1.0 m/s) give (0.4 m, 0.9 m/s).
     */
    private static List<VerdichtetePunktmessung> averagePredictions(List<List<VerdichtetePunktmessung>> predictionsFromRegression) {
        if (predictionsFromRegression.isEmpty()) {
            return List.of();
        }

        final VerdichtetePunktmessung first = predictionsFromRegression.get(0).get(0);
        final VerdichtetePunktmessung last = predictionsFromRegression.get(predictionsFromRegression.size() - 1).get(1);
        final ArrayList<VerdichtetePunktmessung> result = new ArrayList<>(List.of(first));

        IntStream.range(0, predictionsFromRegression.size() - 1)
                .forEach(i -> result.add(
                        new VerdichtetePunktmessung(
                                predictionsFromRegression.get(i).get(1).h().to(Units.METRE).getValue().doubleValue(),
                                0.5 * predictionsFromRegression.get(i).get(1).fließgeschwindigkeit()
                                        .add(predictionsFromRegression.get(i + 1).get(0).fließgeschwindigkeit())
                                        .to(Units.METRE_PER_SECOND)
                                        .getValue()
                                        .doubleValue())));

        result.add(last);

        return result;
    }

    /**
     * Inclusive range test that accepts the bounds in either order, e.g. between(10, 5, 7) and
     * between(5, 10, 7) are both true.
     */
    private static boolean between(double y1, double y2, double y) {
        return y1 <= y && y <= y2 || y2 <= y && y <= y1;
    }

    private VerdichteteLotrechte verdichteLotrechte(ReduzierteLotrechte<? extends ReduziertePunktmessung> lotrechte, List<VerdichtetePunktmessung> werteNachFlächenRegression) {
        return new VerdichteteLotrechte(werteNachFlächenRegression,
                                        lotrechte.laufendeNummer(),
                                        lotrechte.messrichtung(),
                                        lotrechte.korrigierterAbstand(),
                                        lotrechte.korrigierteWassertiefe(),
                                        lotrechte.wasserstandAnPegellatte(),
                                        lotrechte.typ(),
                                        lotrechte.messart(),
                                        lotrechte.rauheit());
    }

    /**
     * Flattens all velocities of the chunk in m/s, vertical by vertical, in the sorted order of
     * each vertical's point measurements.
     */
    private ArrayList<Double> geschwindigkeiten(List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> bereich) {
        final ArrayList<Double> geschwindigkeiten = new ArrayList<>();

        bereich.stream().forEach(
                lotrechte -> lotrechte.punktmessungenSortiertEntsprechendMessrichtung().stream().forEach(
                        punktmessung -> geschwindigkeiten.add(punktmessung.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue())
                ));

        return geschwindigkeiten;
    }

    /**
     * Same traversal order as geschwindigkeiten, producing one point per point measurement.
     */
    private List<Punkt2D> punkteImQuerschnitt(List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> bereich) {
        final ArrayList<Punkt2D> punkteImQuerschnitt = new ArrayList<>();

        bereich.stream().forEach(
                lotrechte -> lotrechte.punktmessungenSortiertEntsprechendMessrichtung().stream().forEach(
                        punktmessung -> punkteImQuerschnitt.add(punktmessungAlsPunkt(lotrechte, punktmessung))
                ));

        return punkteImQuerschnitt;
    }

    /**
     * The x value is in metres, while the height y is in centimetres. Heights taken from these
     * points must be scaled by 0.01 to get metres.
     */
    private Punkt2D punktmessungAlsPunkt(ReduzierteLotrechte<? extends ReduziertePunktmessung> lotrechte, ReduziertePunktmessung punktmessung) {
        return new Punkt2D(lotrechte.korrigierterAbstand().to(Units.METRE).getValue().doubleValue(),
                           punktmessung.h().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue());
    }

    /**
     * Fallback densification that uses only the vertical's own point measurements, with no
     * information from neighbouring verticals.
     */
    private VerdichteteLotrechte verdichteLotrechte(ReduzierteLotrechte<? extends ReduziertePunktmessung> lotrechte) {
        return new VerdichteteLotrechte(new VerdichtungVonPunktmessungen(lotrechte.punktmessungenSortiertEntsprechendMessrichtung(), auflösungVertikal).berechne(),
                                        lotrechte.laufendeNummer(),
                                        lotrechte.messrichtung(),
                                        lotrechte.korrigierterAbstand(),
                                        lotrechte.korrigierteWassertiefe(),
                                        lotrechte.wasserstandAnPegellatte(),
                                        lotrechte.typ(),
                                        lotrechte.messart(),
                                        lotrechte.rauheit());
    }
}
