/*
 * Splits a collection of data into ordered chunks along a one-dimensional projection. Each datum
 * is mapped to a Punkt1D, data with equal points are grouped in pointToData, and the distinct
 * points are kept sorted by x. Chunks are built greedily from a start point so that each spans at
 * most auflösung. Adjacent chunks share their boundary point, and a short trailing chunk is merged
 * into the one before. Points for which asFarAsPossible holds are cut out, together with their
 * direct neighbours, as two-point sections, and the ranges between them are chunked. apply hands
 * each chunk's data to a caller's function, and isValid tells whether neighbouring points are
 * close enough for the chunking to reach the last point.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import luwa.marlin.eel.plugin.math.Punkt1D;
import luwa.marlin.eel.plugin.util.ConsecutiveStream;

public class Unterteilung<T> {

    /**
     * Maximum span of one chunk, and the largest gap between neighbouring points that isValid
     * accepts; both bounds are inclusive.
     */
    private final double auflösung;
    private final List<Punkt1D> points;
    private final Map<Punkt1D, List<T>> pointToData;
    /**
     * Tested on a point's x. A point for which it holds, together with its direct neighbours,
     * splits the range into separately handled sections (see get).
     */
    private final Function<Double, Boolean> asFarAsPossible;

    public Unterteilung(Collection<T> data, Function<T, Double> projektion,
                        double auflösung) {
        // This predicate marks no point as far, so get treats the whole range from the first to
        // the last point as a single section.
        this(data, projektion, auflösung, anything -> false);
    }

    /**
     * @param projektion Abbildung von T auf seinen Radius.
     */
    public Unterteilung(Collection<T> data, Function<T, Double> projektion,
                        double auflösung,
                        Function<Double, Boolean> asFarAsPossible) {
        this.auflösung = auflösung;
        this.asFarAsPossible = asFarAsPossible;
        // The map must exist before extractPoints runs, because that method's mapping step fills
        // it.
        pointToData = new HashMap<>();

        points = extractPoints(data, projektion);
        // Ascending x order is what the neighbour checks in isValid and get rely on, and what the
        // order-preserving filters in chunkStartingWith rely on.
        points.sort(Comparator.comparingDouble(Punkt1D::x));
    }

    /**
     * Returns the distinct points in encounter order; the constructor sorts them afterwards.
     */
    private List<Punkt1D> extractPoints(Collection<T> data, Function<T, Double> projektion) {
        return data.stream()
                .map(datum -> {
                    var point = new Punkt1D(projektion.apply(datum));
                    // Data with equal projection share one key, and the point appears once in
                    // points.
                    if (pointToData.containsKey(point)) {
                        pointToData.get(point).add(datum);
                    } else {
                        var dataForThisPoint = new ArrayList<>(List.of(datum));
                        pointToData.put(point, dataForThisPoint);
                    }
                    return point;
                })
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * @return true, wenn es mindestens zwei Punkte gibt und der Abstand benachbarter Punkte nie größer als die Auflösung ist
     */
    public boolean isValid() {
        if (points.size() < 2) {
            return false;
        }

        // E.g. with auflösung 1, the points 0, 0.8, 1.5 pass, while 0, 1.2 fail because the gap of
        // 1.2 exceeds 1.
        var abständeKleinGenug = IntStream.range(0, points.size() - 1)
                .allMatch(i -> closerThan(points.get(i), points.get(i + 1), auflösung));

        if (abständeKleinGenug) {
            return true;
        }

        return false;
    }

    public List<T> data() {
        // Data come back in ascending projection order, each datum once.
        return points.stream()
                .flatMap(point -> dataFor(point).stream())
                .collect(Collectors.toList());
    }

    /**
     * Consecutive chunks share their boundary point, so that point's data are passed to both chunk
     * functions. E.g. the chunks [0, 0.9] and [0.9, 1.8] both receive the data at 0.9. One result
     * is returned per chunk, in ascending order.
     */
    public <U> List<U> apply(Function<List<T>, U> chunkFunction) {
        return get().stream()
                .map(chunk -> chunkFunction.apply(chunk.stream()
                        .flatMap(point -> dataFor(point).stream())
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    private List<List<Punkt1D>> get() {
        if (points.isEmpty()) {
            return List.of();
        }

        // An index is kept if its own point or a direct neighbour is far. E.g. with points at x =
        // 0 to 5 and only x = 3 far, indices 2, 3 and 4 are kept here, and 0 and 5 are added by
        // endOrStart.
        Predicate<Integer> neighbourOfFarPoint = index -> asFarAsPossible.apply(points.get(index).x())
                || index > 0 && asFarAsPossible.apply(points.get(index - 1).x())
                || index < points.size() - 1 && asFarAsPossible.apply(points.get(index + 1).x());

        Predicate<Integer> endOrStart = index -> index == 0 || index == points.size() - 1;

        // The kept points are passed in order to ConsecutiveStream.from with size 2. The first two
        // entries of each resulting list are used as the start and end of one section, and the
        // chunks of all sections are concatenated.
        return ConsecutiveStream.from(IntStream.range(0, points.size())
                .boxed()
                .filter(neighbourOfFarPoint.or(endOrStart))
                .map(index -> points.get(index))
                .spliterator(), 2)
                .flatMap(pairOfPoints -> get(pairOfPoints.get(0), pairOfPoints.get(1)).stream())
                .collect(Collectors.toList());
    }

    private List<List<Punkt1D>> get(Punkt1D from, Punkt1D to) {
        // Selection in get() always keeps a far point's direct neighbours. A section touching a
        // far point therefore has no points between its ends, and it becomes one chunk of just
        // those two points, whatever its span.
        if (asFarAsPossible.apply(from.x()) || asFarAsPossible.apply(to.x())) {
            return List.of(List.of(from, to));
        }
        return getWithoutFarPoints(from, Optional.of(to));
    }

    /**
     * Steckt alle Messpunkte in Gruppen, sodass Messwerte in einer Gruppe maximal den Abstand
     * auflösung haben.
     */
    private List<List<Punkt1D>> getWithoutFarPoints(Punkt1D from, Optional<Punkt1D> to) {
        // The stop point bounds every chunk, so no chunk reaches past it.
        var preliminaryChunks = getWithoutFarPoints(from, new ArrayList<List<Punkt1D>>(), to);

        return joinLastTwoChunksIfNeccessary(preliminaryChunks);
    }

    /**
     * Chunk lists are matched by reference below, so only the exact last and second-to-last list
     * objects are dropped or merged. Input with zero or one chunk comes back unchanged.
     */
    private List<List<Punkt1D>> joinLastTwoChunksIfNeccessary(List<List<Punkt1D>> preliminaryChunks) {
        if (preliminaryChunks.size() <= 1) {
            return preliminaryChunks;

        }

        var lastChunk = preliminaryChunks.get(preliminaryChunks.size() - 1);
        // A trailing chunk spanning at most half the resolution is merged into the one before;
        // e.g. auflösung 1 and last span 0.4 joins, 0.6 stays separate. Their shared boundary
        // point is kept once.
        if (directedDistance(lastChunk) <= 0.5 * auflösung) {
            var butLastChunk = preliminaryChunks.get(preliminaryChunks.size() - 2);
            return preliminaryChunks.stream()
                    .filter(chunk -> chunk != lastChunk)
                    .map(chunk -> {
                        if (chunk == butLastChunk) {
                            var both = new ArrayList<>(butLastChunk);
                            both.addAll(lastChunk.subList(1, lastChunk.size()));
                            return both;
                        }
                        return chunk;
                    })
                    .collect(Collectors.toList());

        }

        return preliminaryChunks;
    }

    /**
     * Steckt alle Messpunkte in Gruppen, sodass Messwerte in einer Gruppe maximal den Abstand
     * auflösung haben.
     */
    public List<List<Punkt1D>> getWithoutFarPoints(Punkt1D startWith,
                                                   List<List<Punkt1D>> chunks,
                                                   Optional<Punkt1D> stopAt) {
        // Worked example: auflösung 1, points 0, 0.4, 0.9, 1.3, 1.8, 2.0 and stop 2.0 give [0,
        // 0.4, 0.9], [0.9, 1.3, 1.8] and [1.8, 2.0]. The call from 2.0 then finds only itself and
        // ends. The join step afterwards merges [1.8, 2.0], whose span is 0.2, into the chunk
        // before.
        List<Punkt1D> chunk = chunkStartingWith(startWith, stopAt);

        // If the next point lies more than auflösung ahead, the chunk holds only the start point,
        // so the recursion also ends there and later points get no chunk; isValid rules such a gap
        // out.
        if (chunk.size() <= 1) { // Nur noch der Startpunkt selbst: keine weitere Gruppe
            return chunks;
        }

        // The passed list is filled in place, and that same list is returned.
        chunks.add(chunk);

        var nextPunktmessung = lastOfChunk(chunk);

        // Each next chunk starts at this chunk's last point, so neighbouring chunks overlap in
        // exactly that point.
        return getWithoutFarPoints(nextPunktmessung, chunks, stopAt);
    }

    private Punkt1D lastOfChunk(List<Punkt1D> chunk) {
        return chunk.get(chunk.size() - 1);
    }

    private List<Punkt1D> chunkStartingWith(Punkt1D firstInChunk, Optional<Punkt1D> stopAt) {
        if (stopAt.isPresent()) {
            // The chunk is the start point plus every later point within auflösung and, when a
            // stop is given, not beyond the stop. Because points is sorted, the result is sorted
            // and begins with the start point itself at distance 0.
            var distanceToStop = directedDistance(List.of(firstInChunk, stopAt.get()));
            return points.stream()
                    .filter(punktmessung -> notMoreThanBehindThan(firstInChunk, punktmessung, auflösung)
                            && notMoreThanBehindThan(firstInChunk, punktmessung, distanceToStop))
                    .collect(Collectors.toList());
        }
        return points.stream()
                .filter(punktmessung -> notMoreThanBehindThan(firstInChunk, punktmessung, auflösung))
                .collect(Collectors.toList());
    }

    /**
     * 'right' liegt nicht vor 'left' und höchstens 'behind' dahinter.
     */
    private boolean notMoreThanBehindThan(Punkt1D left, Punkt1D right, double behind) {
        var directedDistance = directedDistance(List.of(left, right));
        return directedDistance >= 0 && closerThan(left, right, behind);
    }

    /**
     * @param distance besagt, wie weit die beiden Punkte sich voneinander weg aufhalten dürfen
     * @return ob die Punkte höchstens distance voneinander entfernt sind
     */
    private static boolean closerThan(Punkt1D P, Punkt1D Q, double distance) {
        // Inclusive: points exactly distance apart count as close.
        return Math.abs(directedDistance(List.of(P, Q))) <= distance;
    }

    /**
     * Gerichteter Abstand
     */
    private static double directedDistance(List<Punkt1D> points) {
        var left = points.get(0);
        var right = points.get(points.size() - 1);

        return right.x() - left.x();
    }

    private List<T> dataFor(Punkt1D point) {
        var datum = pointToData.get(point);
        // Every point in points has an entry, so this only throws for a point not taken from this
        // instance.
        if (datum == null) {
            throw new IllegalArgumentException("Für den punkt " + point + " wurden keine Daten gefunden!");
        }
        return datum;
    }

    public static <S> Unterteilung<S> discrete(List<S> data) {
        // Data that are equal under equals share one map key, so they all get the index of the
        // last occurrence. E.g. [a, b, a] yields a -> 2 and b -> 1, and data() then returns b, a,
        // a.
        var indizes = new HashMap<S, Double>();
        IntStream.range(0, data.size()).forEach(index -> {
            var punktmessung = data.get(index);
            indizes.put(punktmessung, Double.valueOf(index));
        });
        // With index projections and auflösung 1, neighbouring points are exactly 1 apart, so
        // isValid holds whenever there are at least two distinct indices.
        return new Unterteilung<>(data, punktmessung -> indizes.get(punktmessung), 1);
    }

    public Unterteilung<T> diskretisierung() {
        // points holds each projected value once, so each group of data sharing a projection is
        // added once.
        return discrete(points.stream()
                .flatMap(point -> pointToData.get(point).stream())
                .collect(Collectors.toList())
        );
    }
}
