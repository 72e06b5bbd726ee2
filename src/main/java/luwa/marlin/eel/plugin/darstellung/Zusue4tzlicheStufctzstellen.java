package luwa.marlin.eel.plugin.darstellung;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.eel.domain.berechnung.berechner.AbflussmessungsBerechnung;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.eel.plugin.util.ConsecutiveStream;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;

import tech.units.indriya.unit.Units;

/**
 * For each pair of neighbouring verticals, picks at most one Fv spline point between them: the one
 * farthest from the straight line through the section's first and last point. It is kept only if
 * that distance exceeds 3.5 % of the largest |Fv|.
 */
public class Zusue4tzlicheStufctzstellen {

  private final List<FvStufctzstelle> stützstellen;

  public Zusue4tzlicheStufctzstellen(Abflussmessung abflussmessung, LotrechtenInformation lotrechtenInformation) {
    // Daten beschaffen
    var fvSpline = new AbflussmessungsBerechnung(false).fvSpline(abflussmessung);
    var lotrechtenAbstände =
        lotrechtenInformation.lotrechten().stream().map(Lotrechte::korrigierterAbstand).map(abstand -> abstand.to(Units.METRE).getValue().doubleValue()).collect(Collectors.toList());
    // Sorting is required because each section is filtered with d1 <= x <= d2. An unsorted pair
    // with d1 > d2 would give an empty section and no support point.
    lotrechtenAbstände.sort(Double::compareTo);
    // Threshold example: a largest |Fv| of 2.0 gives 0.035 * 2.0 = 0.07. Because fvMax never drops
    // below 0.01, the threshold is at least 0.00035.
    var stützstelleWichtigAbFv = 0.035 * fvMax(fvSpline);
    // Stützstellen für alle Lotrechten
    stützstellen = ConsecutiveStream.from(lotrechtenAbstände.stream(), 2).map(twoConsecutiveValues -> {
      var d1 = twoConsecutiveValues.get(0);
      var d2 = twoConsecutiveValues.get(1);
      var fvSplineSection = fvSplineSectionBetween(fvSpline, d1, d2);
      return wichtigeStützstelle(stützstelleWichtigAbFv, fvSplineSection);
    }).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
  }

  /**
   * Returns empty for sections with fewer than two points or with identical end points.
   */
  private Optional<FvStufctzstelle> wichtigeStützstelle(double stützstelleWichtigAb, List<Punkt2D> fvSplineSection) {
    // zu einer Reihe von benachbarten Fv('d)-Punkten
    if (fvSplineSection.size() < 2)
      return Optional.empty();
    // Verlängerte Verbindungslinie von Anfang und Ende bilden
    var first = fvSplineSection.get(0);
    // First and last must be read here, because besterKandidatFürStützstelle reorders the same
    // list in place.
    var last = fvSplineSection.get(fvSplineSection.size() - 1);
    // diesen "Graphen" darf nur sein, wenn Anfang und Ende nicht die gleichen Punkte sind
    // ansonsten ist die Linie nur ein Punkt und es lässt sich keine L. ziehen
    // außerdem können dann die Differenz von deren Koordinaten nie größer als der
    // Schwellwert für stützstellen sein
    if (first.equals(last))
      return Optional.empty();
    // Suche jenen Punkt, der den größten Abstand zur verlängerten Verbindungslinie besitzt
    var kandidat = besterKandidatFürStützstelle(fvSplineSection, first, last);
    // Vergleiche diesen Abstand mit einem Schwellenwert
    // wenn der Abstand größer diesem ist, so wird der Punkt als wichtige Stützstelle
    // eingestuft
    // ansonsten return Optional.empty
    var istWichtigeStützstelle =
        distanceToLine(first, last, kandidat) > stützstelleWichtigAb;
    // The comparison is strict, so a distance equal to the threshold is not kept. If all points
    // are collinear, the candidate's distance is 0 and nothing is kept.
    if (istWichtigeStützstelle)
      return Optional.of(new FvStufctzstelle(kandidat.x(), kandidat.y()));
    else
      return Optional.empty();
  }

  /**
   * Sorts the given list in place, ascending by distance to the line, and returns the farthest
   * point. The end points have distance 0, so they are returned only when no point lies farther
   * out.
   */
  private Punkt2D besterKandidatFürStützstelle(List<Punkt2D> fvSplineSection, Punkt2D first, Punkt2D last) {
    fvSplineSection.sort(Comparator.comparingDouble(P -> distanceToLine(first, last, P)));
    return fvSplineSection.get(fvSplineSection.size() - 1);
  }


  /**
   * Each |y| is floored at 0.01, so the result is at least 0.01, also for an empty spline.
   */
  private double fvMax(List<Punkt2D> fvSpline) {
    var minimum = 0.01;
    return fvSpline.stream().map(punkt -> Math.max(minimum, Math.abs(punkt.y()))).reduce((fv1, fv2) -> Math.max(fv1, fv2)).orElse(minimum);
  }


  /**
   * Both bounds are inclusive.
   */
  private List<Punkt2D> fvSplineSectionBetween(List<Punkt2D> fvSpline, double d1, double d2) {
    return fvSpline.stream().filter(P -> d1 <= P.x() && P.x() <= d2).collect(Collectors.toList());
  }

  /**
  * Abstand eines Punktes Q zu der Gerade, die durch die zwei Punkte P1, P2 auf ihr beschrieben
  * wird
  *
  * @param start P1
  * @param end   P2
  * @param Q     externer Punkt
  * @return Abstand von Q zur Geraden die durch P1 und P2 beschrieben wird
  */
  private double distanceToLine(Punkt2D start, Punkt2D end, Punkt2D Q) {
    // vector P1 -> P2: V
    var vx = end.x() - start.x();
    var vy = end.y() - start.y();
    // vector P1 -> Q: W
    var wx = Q.x() - start.x();
    var wy = Q.y() - start.y();
    // Das innere Produkt zwischen V * W
    var innerProduct = vx * wx + vy * wy;
    var squaredLengthV = vx * vx + vy * vy;
    var squaredLengthW = wx * wx + wy * wy;
    var lengthW = Math.sqrt(squaredLengthW);
    // Returns 0 when Q lies within 0.001 of start or end, or when start and end coincide. This
    // also avoids dividing by a near-zero |V| below.
    if (someNumbersTooSmall(vx, vy, wx, wy))
      return 0;
    // Length of W projected onto the direction of V.
    var distanceToDifference = innerProduct / Math.sqrt(squaredLengthV);
    // If the projection is about |W|, Q lies on the line. Returning 0 here keeps rounding from
    // producing a tiny negative value under the square root.
    if (tooSmall(distanceToDifference - lengthW)) {
      return 0;
    }
    // Pythagoras. Example: start (0,0), end (2,0), Q (1,1) gives projection 1, |W|² = 2, distance
    // sqrt(2 - 1) = 1.
    return Math.sqrt (squaredLengthW - distanceToDifference * distanceToDifference);
  }

  private boolean someNumbersTooSmall(double vx, double vy, double wx, double wy) {
    return vectorTooSmall(vx, vy) || vectorTooSmall(wx, wy) || vectorTooSmall(vx - wx, vy - wy);
  }

  private boolean vectorTooSmall(double wx, double wy) {
    return tooSmall(wx) && tooSmall(wy);
  }

  /**
   * The tolerance is absolute, in the coordinates' own units, not relative to their size.
   */
  private boolean tooSmall(double x) {
    var eps = 0.001;
    return Math.abs(x) <= eps;

  }

  /**
   * Returns the internal list itself.
   */
  public List<FvStufctzstelle> fvStützstellen() {
    return stützstellen;
  }

}
