/*
 * Computes the overall hydraulic results of a discharge measurement from its list of verticals
 * (Lotrechten). The static entry point first has LotrechtenBerechnung compute every Uferpunkt and
 * Messung vertical, then every Peilung using its nearest non-Peilung neighbours. It then derives
 * the totals from the per-vertical values. Discharge Q is the area under a Catmull-Rom spline
 * through (distance, fv) points, and the cross-section A is the area under a linear curve through
 * (distance, depth) points. From these it derives mean velocity, wetted perimeter, hydraulic
 * radius, the discharge-weighted reference water level and the Manning-Strickler profile value.
 * Every step reads the list from lotrechtenFürBerechnung in its given order, and any exception
 * ends the computation with an empty Optional instead of propagating.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.eel.domain.berechnung.repository.eichgleichung.EichgleichungsProvider;
import luwa.marlin.eel.plugin.math.CatmullRomSpline;
import luwa.marlin.eel.plugin.math.Integral;
import luwa.marlin.eel.plugin.math.Linear;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.units.Abfluss;
import luwa.marlin.qmeasurement.domain.units.Abflussprodukt;
import luwa.marlin.qmeasurement.domain.units.Abflussspende;
import luwa.marlin.qmeasurement.domain.units.Geschwindigkeitsflue4che;
import luwa.marlin.qmeasurement.domain.units.ProfilwertNachManningStrickler;
import luwa.marlin.qmeasurement.domain.units.Units;
import luwa.marlin.qmeasurement.technical.time.Clock;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;

public class AbflussmessungsBerechnung {

  /**
   * Passed unchanged to every LotrechtenBerechnung call; the aggregate formulas in this class do
   * not read it.
   */
  private final boolean neueBerechnungsart;

  public AbflussmessungsBerechnung() {
    this(false);
  }

  public AbflussmessungsBerechnung(boolean neueBerechnungsart) {
    this.neueBerechnungsart = neueBerechnungsart;
  }

  /**
   * Builds a fresh instance per call, so no state is shared between measurements. It fills in the
   * per-vertical results and then assembles the totals, returning empty instead of throwing on any
   * failure.
   */
  public static Optional<AbflussmessungErgebnisse> berechneErgebnisseFür(EichgleichungsProvider eichgleichungsProvider, Abflussmessung abflussmessung,
      Optional<Messstelle> messstelle, boolean neueBerechnungsart) {

    AbflussmessungsBerechnung berechnung = new AbflussmessungsBerechnung(neueBerechnungsart);
    try {
      // Must run before ergebnisseFür: fvSpline returns an empty list and bezugswasserstand throws
      // ArithmeticException unless every vertical has results.
      berechnung.berechneLotrechten(eichgleichungsProvider, abflussmessung);
      AbflussmessungErgebnisse ergebnisse = berechnung.ergebnisseFür(abflussmessung, messstelle);
      return Optional.of(ergebnisse);

    } catch (ArithmeticException | Berechnungsfehler e) {
      Logger.log().error("Die Abflussmessungs-Berechnung ist mit einem arithmetischen Problem fehlgeschlagen.");
      Logger.log().stackTrace(e);
      return Optional.empty();

    } catch (Exception e) {
      Logger.log().error("Die Abflussmessungs-Berechnung ist mit einem unerwarteten Problem fehlgeschlagen.");
      Logger.log().stackTrace(e);
      return Optional.empty();
    }
  }

  private AbflussmessungErgebnisse ergebnisseFür(Abflussmessung abflussmessung, Optional<Messstelle> messstelleOptional) throws Berechnungsfehler {

    Quantity<Abfluss> Q = abfluss(abflussmessung);
    Quantity<Area> A = durchflussquerschnitt(abflussmessung);
    // The specific discharge is present only when a Messstelle is given and its catchment area is
    // non-zero.
    Optional<Quantity<Abflussspende>> q = messstelleOptional.flatMap(messstelle -> abflussspende(Q, messstelle.einzugsgebietgröße()));
    Quantity<Speed> v_m = mittlereFließgeschwindigkeit(Q, A);
    Quantity<Length> U = benetzterUmfang(abflussmessung);
    Quantity<Length> R = hydraulischerRadius(A, U);
    Quantity<Length> h_max = maximaleTiefe(abflussmessung);
    Quantity<ProfilwertNachManningStrickler> P = profilwertNachManningStrickler(A, R);
    // Fixed labels stored with the results; nothing in this class reads them to choose a
    // computation path.
    String berechnungsverfahren = "Pegelvorschrift";
    String methodeFürEinpunktmessungen = "Potenzfunktion";
    String methodeFürZweipunktmessungen = "Splinefunktion";

    return new AbflussmessungErgebnisse(
        Q,
        A,
        v_m,
        maximaleOberflächengeschwindigkeit(abflussmessung),
        mittlereOberflächengeschwindigkeit(abflussmessung),
        wasserspiegelbreite(abflussmessung),
        bezugswasserstand(abflussmessung),
        minimalerWasserstand(abflussmessung),
        maximalerWasserstand(abflussmessung),
        q,
        U,
        R,
        h_max,
        P,
        berechnungsverfahren,
        methodeFürEinpunktmessungen,
        methodeFürZweipunktmessungen,
        false,
        Clock.now(),
        abflussmessung.ergebnisse().flatMap(ergebnisse -> ergebnisse.anteilFlächeErfasst()),
        abflussmessung.ergebnisse().flatMap(ergebnisse -> ergebnisse.anteilÜberSohleNichtErfasst()));
  }


  private void berechneLotrechten(EichgleichungsProvider eichgleichungsProvider, Abflussmessung abflussmessung) {
    berechneUferpunkteUndMesslotrechten(eichgleichungsProvider, abflussmessung);
    // Peilungen run second, after the Uferpunkte and Messungen that serve as their neighbours have
    // been computed.
    berechnePeilungen(eichgleichungsProvider, abflussmessung);
  }

  private void berechneUferpunkteUndMesslotrechten(EichgleichungsProvider eichgleichungsProvider, Abflussmessung abflussmessung) {
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    lotrechten.stream()
        .filter(lotrechte -> lotrechte.typ() == LotrechtenTyp.Uferpunkt || lotrechte.typ() == LotrechtenTyp.Messung)
        .forEach(lotrechte -> {
          LotrechtenBerechnung.berechneErgebnisseFür(lotrechte, eichgleichungsProvider, abflussmessung, neueBerechnungsart);
        });
  }

  private void berechnePeilungen(EichgleichungsProvider eichgleichungsProvider, Abflussmessung abflussmessung) {
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    for (int i = 0; i < lotrechten.size(); i++) {
      Lotrechte<?> lotrechte = lotrechten.get(i);
      if (lotrechte.typ() == LotrechtenTyp.Peilung) {
        Lotrechte<?> peilung = lotrechte;
        // The neighbours are never Peilungen unless the fallback at either end of the list
        // applies.
        Lotrechte vorgängerLotrechte = vorgängerLotrechteFürIndex(lotrechten, i);
        Lotrechte nachfolgerLotrechte = nachfolgerLotrechteFürIndex(lotrechten, i);
        LotrechteErgebnisse ergebnisse =
            LotrechtenBerechnung.berechnePeilung(peilung, eichgleichungsProvider, abflussmessung, vorgängerLotrechte,
                nachfolgerLotrechte, neueBerechnungsart);
        // Unlike the first pass, the result returned for a Peilung is stored on the vertical here.
        peilung.setErgebnisse(ergebnisse);
      }
    }
  }

  private static Quantity<Speed> mittlereFließgeschwindigkeit(Quantity<Abfluss> Q, Quantity<Area> A) {
    // Both values are converted to SI base units first, so the quotient is in m/s whatever units Q
    // and A carry.
    return Quantities.getQuantity(
        Q.to(Units.CUBIC_METRE_PER_SECOND).getValue().doubleValue() / A.to(tech.units.indriya.unit.Units.SQUARE_METRE).getValue()
            .doubleValue(),
        tech.units.indriya.unit.Units.METRE_PER_SECOND);
  }

  private Quantity<Abfluss> abfluss(Abflussmessung abflussmessung) {
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    // Fewer than three verticals count as no discharge, matching fvSpline, which returns no curve
    // in that case.
    if (lotrechten.size() < 3) {
      return Quantities.getQuantity(0, Units.CUBIC_METRE_PER_SECOND);
    }
    // Integrating fv (m²/s) over the cross-channel distance (m) yields m³/s.
    return Quantities.getQuantity(Integral.areaBeneathCurve(fvSpline(abflussmessung)), Units.CUBIC_METRE_PER_SECOND);
  }

  public List<Punkt2D> vSpline(Abflussmessung abflussmessung) {
    List<Punkt2D> fvPoints = fvSpline(abflussmessung);
    if (fvPoints.isEmpty()) {
      return Collections.emptyList();
    }
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    if (!lotrechten.stream().allMatch(l -> l.ergebnisse().isPresent())) {
      return Collections.emptyList();
    }
    // Same control-point rules as fvSpline, but the y value is the depth-averaged velocity fv/h,
    // e.g. 0.6 m²/s at 1.2 m depth gives 0.5 m/s.
    return spline(lotrechten, AbflussmessungsBerechnung::vPoint);
  }

  public List<Punkt2D> fvSpline(Abflussmessung abflussmessung) {
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    if (lotrechten.size() < 3) {
      return Collections.emptyList();
    }
    // A single vertical without results suppresses the whole curve rather than leaving a gap.
    if (!lotrechten.stream().allMatch(l -> l.ergebnisse().isPresent())) {
      return Collections.emptyList();
    }
    return spline(lotrechten, AbflussmessungsBerechnung::fvPoint);
  }

  private static List<Punkt2D> spline(List<Lotrechte<?>> lotrechten, Function<Lotrechte<?>, Punkt2D> punktFürLotrechte) {
    List<Punkt2D> zwangspunkte = new ArrayList<>();
    for (int i = 0; i < lotrechten.size(); i++) {
      Lotrechte<?> lotrechte = lotrechten.get(i);
      Punkt2D zwangspunkt = punktFürLotrechte.apply(lotrechte);
      // Points equal per Punkt2D.equals to one already taken are dropped, as are verticals for
      // which istUferpunktMitPeilungDaneben holds, so each becomes at most one control point.
      if (!zwangspunkte.contains(zwangspunkt) && !LotrechtenBerechnung.istUferpunktMitPeilungDaneben(lotrechten, i, lotrechte)) {
        zwangspunkte.add(zwangspunkt);
      }
    }
    return createSplineWithStartAndEndAtYAxis(zwangspunkte);
  }

  /**
   * Hinzufügen von Punkten mit y=0, damit die Kurve auf der X-Achse beginnt und endet.
   */
  private static List<Punkt2D> createSplineWithStartAndEndAtYAxis(List<Punkt2D> zwangspunkte) {
    // spline.get(0) below requires the interpolation to return at least one point.
    List<Punkt2D> spline = CatmullRomSpline.fromPoints(zwangspunkte, 32, 0.7).interpolatedPoints();

    List<Punkt2D> result = new ArrayList<>();
    Punkt2D firstSplinePoint = spline.get(0);
    // Example: if the curve starts at (1.5, 0.3), (1.5, 0) is prepended so the integrated area is
    // closed down to the x-axis at that edge.
    if (firstSplinePoint.y() != 0) {
      result.add(new Punkt2D(firstSplinePoint.x(), 0));
    }

    result.addAll(spline);

    Punkt2D lastSplinePoint = spline.get(spline.size() - 1);
    if (lastSplinePoint.y() != 0) {
      result.add(new Punkt2D(lastSplinePoint.x(), 0));
    }
    return result;
  }

  private static Punkt2D vPoint(Lotrechte<?> lotrechte) {
    // Distance on x, and on y the velocity fv/h from the vertical's corrected depth.
    return vPoint(lotrechte.korrigierterAbstand(), v(lotrechte.geschwindigkeitsfläche(), lotrechte.korrigierteWassertiefe()));
  }

  /**
   * d auf X, v auf Y
   */
  private static Punkt2D vPoint(Quantity<Length> d, Quantity<Speed> v) {
    return new Punkt2D(
        d.to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue(),
        v.to(tech.units.indriya.unit.Units.METRE_PER_SECOND).getValue().doubleValue());
  }

  /**
   * d auf X, fv auf Y
   */
  private static Punkt2D fvPoint(Lotrechte<?> lotrechte) {
    // Both axes are in SI units, so the area under the resulting curve is directly in m³/s.
    return new Punkt2D(
        lotrechte.korrigierterAbstand().to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue(),
        lotrechte.geschwindigkeitsfläche().to(Units.SQUARE_METRE_PER_SECOND).getValue().doubleValue());
  }

  private static Quantity<Speed> v(Quantity<Geschwindigkeitsflue4che> fv, Quantity<Length> h) {
    // Zero depth gives zero velocity instead of dividing by zero; the raw value is tested, so the
    // unit of h does not matter.
    if (h.getValue().doubleValue() == 0) {
      return Quantities.getQuantity(0, tech.units.indriya.unit.Units.METRE_PER_SECOND);
    }
    return fv.divide(h).asType(Speed.class);
  }

  /**
   * Converts a point's vertical position into a level below the gauge reading. Über Sohle, y
   * counts up from the bed, e.g. W = 2.0 m, h = 1.2 m, y = 0.3 m gives 2.0 − (1.2 − 0.3) = 1.1 m;
   * otherwise y counts down from the surface and is subtracted directly.
   */
  private static Quantity<Length> abstich(Lotrechte<?> lotrechte, Punkt2D point) {
    if (lotrechte.messrichtung() == Messrichtung.überSohle) {
      return lotrechte.wasserstandAnPegellatte()
          .subtract(lotrechte.korrigierteWassertiefe().subtract(Quantities.getQuantity(point.y(), tech.units.indriya.unit.Units.METRE)));
    }
    return lotrechte.wasserstandAnPegellatte().subtract(Quantities.getQuantity(point.y(), tech.units.indriya.unit.Units.METRE));
  }

  /**
   * Walks consecutive pairs and adds one point with x = v for each segment that crosses x = v.
   * Rising segments satisfy prev.x ≤ v < point.x, and falling ones point.x ≤ v < prev.x, so a
   * curve passing v several times yields several points.
   */
  private static List<Punkt2D> interpolatePointsInSpline(List<Punkt2D> spline, double v) {
    List<Punkt2D> points = new ArrayList<>();
    for (int p = 1; p < spline.size(); p++) {
      Punkt2D prevPoint = spline.get(p - 1);
      Punkt2D point = spline.get(p);
      /* Punkt interpolieren, da Schnitt
              --+-------+--> v
                |
              ---------- h
                |
      */
      if (prevPoint.x() <= v && point.x() > v) {
        points.add(new Punkt2D(v, prevPoint.y() + (point.y() - prevPoint.y()) * (v - prevPoint.x())));
      }
      /* Punkt interpolieren, da Schnitt
                |
              ---------- h
                | <--+-------+
                            v
       */
      if (prevPoint.x() > v && point.x() <= v) {
        points.add(new Punkt2D(v, prevPoint.y() + Math.abs((point.y() - prevPoint.y()) * (v - prevPoint.x()))));
      }
    }
    return points;
  }

  /**
   * Überspringt Peilungen und Lotrechten mit gleichem eingegebenen Abstand.
   */
  private static Lotrechte vorgängerLotrechteFürIndex(List<Lotrechte<?>> lotrechten, int index) {
    // Searches backwards for the nearest vertical with a different entered distance that is not a
    // Peilung.
    for (int i = index - 1; i >= 0; i--) {
      // The distances are compared by value, whatever their unit.
      if (!lotrechten.get(i).eingegebenerAbstand().isEquivalentTo(lotrechten.get(index).eingegebenerAbstand())
          && lotrechten.get(i).typ() != LotrechtenTyp.Peilung) {
        return lotrechten.get(i);
      }
    }
    // Fallback when nothing earlier qualifies; for index 0 this is the vertical itself.
    return lotrechten.get(0);
  }

  /**
   * Überspringt Peilungen und Lotrechten mit gleichem eingegebenen Abstand.
   */
  private static Lotrechte nachfolgerLotrechteFürIndex(List<Lotrechte<?>> lotrechten, int index) {
    // Mirror of the backward search, moving towards the end of the list.
    for (int i = index + 1; i < lotrechten.size(); i++) {
      if (!lotrechten.get(i).eingegebenerAbstand().isEquivalentTo(lotrechten.get(index).eingegebenerAbstand())
          && lotrechten.get(i).typ() != LotrechtenTyp.Peilung) {
        return lotrechten.get(i);
      }
    }
    // When no fitting successor exists, the last Lotrechte is used.
    return lotrechten.get(lotrechten.size() - 1);
  }

  private static Quantity<Area> durchflussquerschnitt(Abflussmessung abflussmessung) {
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    if (lotrechten.size() < 3) {
      return Quantities.getQuantity(0, tech.units.indriya.unit.Units.SQUARE_METRE);
    }
    // Unlike the spline paths, every vertical contributes a point here: neither duplicates nor
    // Uferpunkte beside Peilungen are skipped.
    List<Punkt2D> points = lotrechten.stream()
        .map(lotrechte -> new Punkt2D(
            lotrechte.korrigierterAbstand().to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue(),
            lotrechte.korrigierteWassertiefe().to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue()
        ))
        .collect(Collectors.toList());
    // Depth is plotted upward as a positive y, so the area under this piecewise linear curve is
    // the flow cross-section in m².
    List<Punkt2D> result = Linear.create(points, 32);
    return Quantities.getQuantity(Integral.areaBeneathCurve(result), tech.units.indriya.unit.Units.SQUARE_METRE);
  }

  private ComparableQuantity<Speed> maximaleOberflächengeschwindigkeit(Abflussmessung abflussmessung) {
    return abflussmessung.lotrechtenFürBerechnung().stream()
        .map(l -> l.oberflächengeschwindigkeit()
            .orElse(Quantities.getQuantity(0, tech.units.indriya.unit.Units.METRE_PER_SECOND)))
        .max(ComparableQuantity::compareTo)
        .orElse(Quantities.getQuantity(0, tech.units.indriya.unit.Units.METRE_PER_SECOND));
  }

  private Quantity<Speed> mittlereOberflächengeschwindigkeit(Abflussmessung abflussmessung) {
    Unit<Speed> einheitGeschwindigkeit = tech.units.indriya.unit.Units.METRE_PER_SECOND;
    // Missing surface velocities are averaged in as zero, e.g. 0.4, none and 0.8 m/s give (0.4 + 0
    // + 0.8) / 3 = 0.4 m/s.
    double mittel = abflussmessung.lotrechtenFürBerechnung().stream()
        .mapToDouble(lotrechte -> {
          return lotrechte.oberflächengeschwindigkeit().orElse(Quantities.getQuantity(0, tech.units.indriya.unit.Units.METRE_PER_SECOND))
              .to(einheitGeschwindigkeit).getValue().doubleValue();
        })
        .average()
        .orElse(0D);

    return Quantities.getQuantity(mittel, einheitGeschwindigkeit);
  }

  protected Quantity<Length> wasserspiegelbreite(Abflussmessung abflussmessung) {
    List<Lotrechte<?>> uferpunkte = uferpunkte(abflussmessung);
    ComparableQuantity<Length> gesamtbreite = Quantities.getQuantity(0, tech.units.indriya.unit.Units.METRE);
    // Uferpunkte are paired in list order, (0,1), (2,3) and so on, each pair bounding one wetted
    // stretch. Banks at 1, 5, 7 and 10 m give (5 − 1) + (10 − 7) = 7 m, and an odd last Uferpunkt
    // is ignored.
    for (int paar = 0; paar < uferpunkte.size() / 2; paar++) {
      int index = 2 * paar;
      Lotrechte<?> uferpunktAnfang = uferpunkte.get(index);
      Lotrechte<?> uferpunktEnde = uferpunkte.get(index + 1);
      Quantity<Length> teilbreite = uferpunktEnde.korrigierterAbstand().subtract(uferpunktAnfang.korrigierterAbstand());
      gesamtbreite = gesamtbreite.add(teilbreite);
    }
    return gesamtbreite;
  }

  private static List<Lotrechte<?>> uferpunkte(Abflussmessung abflussmessung) {
    return abflussmessung.lotrechtenFürBerechnung().stream()
        .filter(lotrechte -> lotrechte.typ() == LotrechtenTyp.Uferpunkt)
        .collect(Collectors.toList());
  }

  /**
   * Discharge-weighted mean gauge reading W_m = Σ W_i·Q_i / Σ Q_i, where Q_i is the area under the
   * fv spline over the section that each non-Uferpunkt vertical represents.
   */
  protected Quantity<Length> bezugswasserstand(Abflussmessung abflussmessung) throws Berechnungsfehler {
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    if (!lotrechten.stream().allMatch(l -> l.ergebnisse().isPresent())) {
      throw new ArithmeticException("Bezugswasserstand W_m konnte nicht berechnet werden, da nicht alle Lotrechten Berechnungs-Ergebnisse haben");
    }
    List<Punkt2D> fvSpline = fvSpline(abflussmessung);
    ComparableQuantity<Abflussprodukt> sum = Quantities.getQuantity(0, Units.HYPERCUBIC_METRE_PER_SECOND);
    ComparableQuantity<Abfluss> Q = Quantities.getQuantity(0, Units.CUBIC_METRE_PER_SECOND);
    for (int i = 0; i < lotrechten.size(); i++) {
      Lotrechte<?> lotrechte = lotrechten.get(i);
      // Banks carry no section of their own; they only bound their neighbours' sections.
      if (lotrechte.typ() == LotrechtenTyp.Uferpunkt) {
        continue;
      }
      // Assumes the first and last verticals are Uferpunkte; otherwise i − 1 or i + 1 falls
      // outside the list and get throws IndexOutOfBoundsException.
      Lotrechte<?> vorgängerLotrechte = lotrechten.get(i - 1);
      Lotrechte<?> nachfolgerLotrechte = lotrechten.get(i + 1);

      // A section runs from the midpoint to each neighbour, or up to the neighbour itself when it
      // is a bank. Example: a Messung at 2 m, this vertical at 4 m and a bank at 5 m give d1 = 3 m
      // and d2 = 5 m.
      Quantity<Length> d1 =
          vorgängerLotrechte.typ() == LotrechtenTyp.Uferpunkt
              ? vorgängerLotrechte.korrigierterAbstand() : vorgängerLotrechte.korrigierterAbstand()
              .add(lotrechte.korrigierterAbstand().subtract(vorgängerLotrechte.korrigierterAbstand()).divide(2));
      Quantity<Length> d2 =
          nachfolgerLotrechte.typ() == LotrechtenTyp.Uferpunkt
              ? nachfolgerLotrechte.korrigierterAbstand() : lotrechte.korrigierterAbstand()
              .add(nachfolgerLotrechte.korrigierterAbstand().subtract(lotrechte.korrigierterAbstand()).divide(2));

      int splineIndexVon = index(fvSpline, d1.to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue());
      // The + 1 makes the exclusive subList end include the spline point found at d2.
      int splineIndexBis = index(fvSpline, d2.to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue()) + 1;
      List<Punkt2D> fvSpline_i = fvSpline.subList(splineIndexVon, splineIndexBis);

      // Peilungen also contribute sections here, so Σ Q_i can differ slightly from the Q
      // integrated over the whole spline.
      ComparableQuantity<Abfluss> Q_i = Quantities.getQuantity(Integral.areaBeneathCurve(fvSpline_i), Units.CUBIC_METRE_PER_SECOND);

      Quantity<Length> W_im = lotrechte.wasserstandAnPegellatte();
      sum = sum.add(W_im.multiply(Q_i).asType(Abflussprodukt.class));
      Q = Q.add(Q_i);
    }

    // Also reached when every section integrates to zero, which would otherwise divide by zero.
    if (0D == Q.getValue().doubleValue()) {
      throw new ArithmeticException("Bezugswasserstand W_m konnte nicht berechnet werden, da Abfluss Q = 0 ist");
    }

    return sum.divide(Q).asType(Length.class);
  }

  /**
   * Linear search for the first spline point whose x (in metres) is at or beyond the target. The
   * spline must not be empty, since the fallback reads its last element.
   */
  private static int index(List<Punkt2D> spline, double x) throws Berechnungsfehler {
    for (int i = 0; i < spline.size(); i++) {
      Punkt2D p = spline.get(i);
      if (p.x() >= x) {
        return i;
      }
    }
    // Example: last point at x = 9.95 and target 10.0; 9.95 + 0.1 ≥ 10.0, so the last index is
    // used instead of failing.
    if (spline.get(spline.size() - 1).x() + 0.1 >= x) {    // Präzision des Spline muss eingerechnet werden
      return spline.size() - 1;
    }
    throw new Berechnungsfehler("Kein Index für x=" + x + " im Spline gefunden (Anzahl Punkte: " + spline.size() + ")");
  }

  private Quantity<Length> minimalerWasserstand(Abflussmessung abflussmessung) {
    // Both extremes are reported in centimetres; an empty list yields 0 cm.
    Unit<Length> einheitLänge = MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE);
    double minimum = abflussmessung.lotrechtenFürBerechnung().stream()
        .mapToDouble(lotrechte -> lotrechte.wasserstandAnPegellatte().to(einheitLänge).getValue().doubleValue())
        .min()
        .orElse(0D);
    return Quantities.getQuantity(minimum, einheitLänge);
  }

  private Quantity<Length> maximalerWasserstand(Abflussmessung abflussmessung) {
    Unit<Length> einheitLänge = MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE);
    double maximum = abflussmessung.lotrechtenFürBerechnung().stream()
        .mapToDouble(lotrechte -> lotrechte.wasserstandAnPegellatte().to(einheitLänge).getValue().doubleValue())
        .max()
        .orElse(0D);
    return Quantities.getQuantity(maximum, einheitLänge);
  }

  private static Optional<Quantity<Abflussspende>> abflussspende(Quantity<Abfluss> Q, Quantity<Area> einzugsgebietgröße) {
    // A zero catchment area yields no specific discharge instead of a division by zero.
    if (0D == einzugsgebietgröße.getValue().doubleValue()) {
      return Optional.empty();
    }
    return Optional.of(Q.divide(einzugsgebietgröße).asType(Abflussspende.class));
  }

  /**
   * Length of the polyline through the (distance, depth) points of all verticals in list order. A
   * step from (0 m, 0 m) to (3 m, 4 m) adds 5 m, and fewer than two verticals give 0 m.
   */
  private static Quantity<Length> benetzterUmfang(Abflussmessung abflussmessung) {
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    ComparableQuantity<Length> umfang = Quantities.getQuantity(0, tech.units.indriya.unit.Units.METRE);
    if (lotrechten.size() < 2) {
      return umfang;
    }
    for (int i = 1; i < lotrechten.size(); i++) {
      Lotrechte<?> vorgängerLotrechte = lotrechten.get(i - 1);
      Lotrechte<?> lotrechte = lotrechten.get(i);
      Quantity<Length> abstand =
          euklidischerAbstand(vorgängerLotrechte.korrigierterAbstand(), vorgängerLotrechte.korrigierteWassertiefe(),
              lotrechte.korrigierterAbstand(), lotrechte.korrigierteWassertiefe());
      umfang = umfang.add(abstand);
    }
    return umfang;
  }

  private static Quantity<Length> euklidischerAbstand(Quantity<Length> x1, Quantity<Length> y1, Quantity<Length> x2, Quantity<Length> y2) {
    Quantity<Length> dx = x1.subtract(x2);
    Quantity<Length> dy = y1.subtract(y2);
    Quantity<Area> summeQuadrate =
        dx.multiply(dx).asType(Area.class).add(dy.multiply(dy).asType(Area.class));
    // The squares are summed in m² before the square root, so the result is always in metres
    // regardless of input units.
    return Quantities.getQuantity(Math.sqrt(summeQuadrate.to(tech.units.indriya.unit.Units.SQUARE_METRE).getValue().doubleValue()),
        tech.units.indriya.unit.Units.METRE);
  }

  private static Quantity<Length> hydraulischerRadius(Quantity<Area> A, Quantity<Length> U) {
    // Hydraulic radius as cross-section area divided by wetted perimeter.
    return A.divide(U).asType(Length.class);
  }

  private static Quantity<Length> maximaleTiefe(Abflussmessung abflussmessung) {
    List<Lotrechte<?>> lotrechten = abflussmessung.lotrechtenFürBerechnung();
    return Quantities.getQuantity(lotrechten.stream()
        .mapToDouble(lotrechte -> lotrechte.korrigierteWassertiefe().to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue())
        .max()
        .orElse(0D), tech.units.indriya.unit.Units.METRE);
  }

  /**
   * Computes A·R^(2/3), squaring R before the cube root so the base of the fractional power is
   * never negative. Example: A = 10 m², R = 0.8 m gives 10 · 0.64^(1/3) ≈ 8.62 m^(8/3).
   */
  protected Quantity<ProfilwertNachManningStrickler> profilwertNachManningStrickler(Quantity<Area> A, Quantity<Length> R) {
    return Quantities.getQuantity(
        A.to(tech.units.indriya.unit.Units.SQUARE_METRE).getValue().doubleValue() * Math.pow(
            Math.pow(R.to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue(), 2),
            1D / 3D),
        Units.METRE_POW_8_DIV_3);
  }

}
