/*
 * Derives the results for one measuring vertical of a flow measurement: corrected water depth,
 * corrected distance, the integral of velocity over depth, mean velocity, and surface and bottom
 * velocities. Ordinary and shore verticals go through berechneErgebnisseFür, which first fills in
 * each current-meter point measurement and then derives the vertical's values from them. Soundings
 * carry no velocities, so berechnePeilung takes their mean velocity from the already computed
 * neighbouring verticals; those neighbours must be calculated first. The velocity profile is built
 * as a list of (velocity, height) points: rectangular for one or two points, otherwise a spline
 * through the measurements or through vertically densified points, with an extrapolated end point.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.stream.Collectors.toList;
import static javax.measure.MetricPrefix.CENTI;
import static luwa.marlin.eel.plugin.math.Integral.allAboveZero;
import static luwa.marlin.eel.plugin.math.Integral.allBelow;
import static luwa.marlin.eel.plugin.math.Integral.areaAboveCurve;
import static luwa.marlin.eel.plugin.math.Integral.areaBeneathCurve;
import static luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung.unterWasserspiegel;
import static luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung.überSohle;
import static luwa.marlin.qmeasurement.domain.units.Units.DEGREE_ANGLE;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.RADIAN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import javax.measure.Quantity;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.eel.domain.berechnung.repository.eichgleichung.EichgleichungsProvider;
import luwa.marlin.eel.plugin.math.CatmullRomSpline;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.Punktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduzierteLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduziertePunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.units.Geschwindigkeitsflue4che;
import luwa.marlin.qmeasurement.technical.time.Clock;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;

/**
 * Everything here is static and holds no state; results go back into the passed verticals and
 * point measurements through their setters.
 */
public class LotrechtenBerechnung {

	/**
	 * neueBerechnungsart only changes the drift correction of the depth, choosing the
	 * extended-length calculation over the closed formula.
	 */
	public static void berechneErgebnisseFür(Lotrechte lotrechte, EichgleichungsProvider eichgleichungsProvider,
			Abflussmessung abflussmessung, boolean neueBerechnungsart) {
		if (lotrechte.typ() == LotrechtenTyp.Peilung) {
			throw new IllegalArgumentException("Peilungen können nicht ohne andere Lotrechten berechnet werden");
		}
		// The point measurements get their results before the vertical's own values are calculated
		// from them.
		if (lotrechte instanceof FlufcgelLotrechte) {
			berechneFlügelPunktmessungen(eichgleichungsProvider, (FlufcgelLotrechte) lotrechte, neueBerechnungsart);
		}
		lotrechte.setErgebnisse(berechneUferpunktOderMesslotrechte(lotrechte, eichgleichungsProvider, abflussmessung,
				neueBerechnungsart));
	}

	/**
	 * Depth comes first because the velocity area and mean velocity both use it; the stored
	 * timestamp is the moment of calculation.
	 */
	private static LotrechteErgebnisse berechneUferpunktOderMesslotrechte(Lotrechte<?> lotrechte,
			EichgleichungsProvider eichgleichungsProvider, Abflussmessung abflussmessung, boolean neueBerechnungsart) {
		Quantity<Length> h = korrigierteWassertiefe(eichgleichungsProvider, lotrechte,
				abflussmessung.inklusiveResttiefe(), neueBerechnungsart);
		Quantity<Geschwindigkeitsflue4che> fv = geschwindigkeitsfläche(lotrechte, h,
				abflussmessung.vertikalVerdichtungMitAuflösung());
		Quantity<Length> d = korrigierterAbstand(abflussmessung, lotrechte);
		Quantity<Speed> vm = mittlereFließgeschwindigkeit(lotrechte, h, fv);
		Optional<ComparableQuantity<Speed>> vo = oberflächengeschwindigkeit(lotrechte, h,
				abflussmessung.vertikalVerdichtungMitAuflösung());
		Optional<Quantity<Speed>> vu = vu(lotrechte, abflussmessung.vertikalVerdichtungMitAuflösung());
		return new LotrechteErgebnisse(h, fv, d, vo, vu, vm, Clock.now());
	}

	/**
	 * Reads the neighbours' stored depth, velocity area and corrected distance, so both neighbours
	 * need results before this is called.
	 */
	public static LotrechteErgebnisse berechnePeilung(Lotrechte<?> peilung, EichgleichungsProvider eichgleichungsProvider,
			Abflussmessung abflussmessung, Lotrechte<?> vorgängerLotrechte, Lotrechte<?> nachfolgerLotrechte,
			boolean neueBerechnungsart) {
		Quantity<Length> h = korrigierteWassertiefe(eichgleichungsProvider, peilung, abflussmessung.inklusiveResttiefe(),
				neueBerechnungsart);
		Quantity<Length> d = korrigierterAbstand(abflussmessung, peilung);
		// The distance is computed here and passed on, because the sounding's own stored distance
		// may not be set yet.
		Quantity<Speed> vm = mittlereFließgeschwindigkeitPeilung(vorgängerLotrechte, nachfolgerLotrechte, peilung, d);
		// The velocity area is rebuilt as depth times mean velocity, e.g. 1.2 m × 0.3 m/s = 0.36
		// m²/s.
		Quantity<Geschwindigkeitsflue4che> fv = geschwindigkleitsflächePeilung(h, vm);
		return new LotrechteErgebnisse(h, fv, d, Optional.empty(), Optional.empty(), vm, Clock.now());
	}

	protected static Quantity<Speed> mittlereFließgeschwindigkeitPeilung(Lotrechte<?> vorgängerLotrechte,
			Lotrechte<?> nachfolgerLotrechte, Lotrechte<?> peilung, Quantity<Length> korrigierterAbstandPeilung) {
		// Peilung direkt am Uferpunkt: vm der Lotrechten auf der anderen Seite, abgemindert um die Rauheit
		if (istPeilungAnUferpunkt(peilung, korrigierterAbstandPeilung, vorgängerLotrechte)) {
			return vm(nachfolgerLotrechte).multiply(peilung.rauheit());
		}
		// Mirror case: a shore point follows the sounding, so the vertical before it supplies vm.
		if (istPeilungAnUferpunkt(peilung, korrigierterAbstandPeilung, nachfolgerLotrechte)) {
			return vm(vorgängerLotrechte).multiply(peilung.rauheit());
		}
		return mittlereFließgeschwindigkeitLinearInterpoliert(vorgängerLotrechte, nachfolgerLotrechte,
				korrigierterAbstandPeilung);
	}

	/**
	 * Straight line between the two neighbours by distance, e.g. vm1 = 0.2 m/s at 2 m and vm2 =
	 * 0.6 m/s at 6 m give 0.2 + 0.4/4 × 1 = 0.3 m/s at 3 m; equal neighbour distances leave the
	 * slope without a finite value.
	 */
	private static Quantity<Speed> mittlereFließgeschwindigkeitLinearInterpoliert(Lotrechte<?> vorgängerLotrechte,
			Lotrechte<?> nachfolgerLotrechte, Quantity<Length> korrigierterAbstand) {
		Quantity<Speed> vm1 = vm(vorgängerLotrechte);
		Quantity<Speed> vm2 = vm(nachfolgerLotrechte);
		Quantity<Length> d1 = vorgängerLotrechte.korrigierterAbstand();
		Quantity<Length> d2 = nachfolgerLotrechte.korrigierterAbstand();
		return vm1.add(vm2.subtract(vm1).divide(d2.subtract(d1)).multiply(korrigierterAbstand.subtract(d1))
				.asType(Speed.class));
	}

	/**
	 * Uses the sounding's stored corrected distance, so it suits verticals that already have
	 * results.
	 */
	public static boolean istPeilungAnUferpunkt(Lotrechte<?> peilung, Lotrechte<?> uferpunkt) {
		return istPeilungAnUferpunkt(peilung, peilung.korrigierterAbstand(), uferpunkt);
	}

	private static boolean istPeilungAnUferpunkt(Lotrechte<?> peilung, Quantity<Length> peilungKorrigierterAbstand,
			Lotrechte<?> uferpunkt) {
		// Tolerance of 1.5 cm, i.e. 0.015 m after conversion; a shore point at 0.00 m and a
		// sounding at 0.01 m count as the same position.
		ComparableQuantity<Length> epsilon = Quantities.getQuantity(1.5, CENTI(METRE));
		return peilung.typ() == LotrechtenTyp.Peilung &&
				uferpunkt.typ() == LotrechtenTyp.Uferpunkt &&
				quasiGleich(uferpunkt.korrigierterAbstand(), peilungKorrigierterAbstand, epsilon);
	}

	/**
	 * Shore points always report 0 m/s, whatever the velocity area holds.
	 */
	private static Quantity<Speed> mittlereFließgeschwindigkeit(Lotrechte<?> lotrechte, Quantity<Length> h,
			Quantity<Geschwindigkeitsflue4che> fv) {
		if (lotrechte.typ() == LotrechtenTyp.Uferpunkt) {
			return Quantities.getQuantity(0, METRE_PER_SECOND);
		}
		return fv.divide(h).asType(Speed.class);
	}

	private static Quantity<Speed> vm(Lotrechte<?> lotrechte) {
		// Guards the division for neighbours with zero depth, such as a dry shore point, and
		// returns 0 m/s for them.
		if (lotrechte.korrigierteWassertiefe().getValue().doubleValue() == 0) {
			return Quantities.getQuantity(0, METRE_PER_SECOND);
		}
		return lotrechte.geschwindigkeitsfläche().divide(lotrechte.korrigierteWassertiefe()).asType(Speed.class);
	}

	private static boolean quasiGleich(Quantity<Length> a, Quantity<Length> b, Quantity<Length> epsilon) {
		// Both sides are compared in system units and the bound is inclusive, so a difference of
		// exactly 1.5 cm still counts as equal.
		return abs(a.subtract(b).toSystemUnit().getValue().doubleValue()) <= epsilon.toSystemUnit().getValue()
				.doubleValue();
	}

	/**
	 * The given index must be the vertical's position in the list; only the directly adjacent
	 * entries on either side are checked.
	 */
	public static boolean istUferpunktMitPeilungDaneben(List<Lotrechte<?>> lotrechten, int index, Lotrechte<?> lotrechte) {
		if (lotrechte.typ() != LotrechtenTyp.Uferpunkt) {
			return false;
		}
		Lotrechte<?> uferpunkt = lotrechte;
		// The bounds flags keep the first and last entries from reading outside the list.
		boolean hatVorgängerLotrechte = index > 0;
		boolean hatNachfolgerLotrechte = index < lotrechten.size() - 1;
		return (hatVorgängerLotrechte && istPeilungAnUferpunkt(lotrechten.get(index - 1), uferpunkt)) ||
				(hatNachfolgerLotrechte && istPeilungAnUferpunkt(lotrechten.get(index + 1), uferpunkt));
	}

	private static void berechneFlügelPunktmessungen(EichgleichungsProvider eichgleichungsProvider, FlufcgelLotrechte lotrechte, boolean neueBerechnungsart) {
		// One calculation object serves every point measurement of this vertical.
		FlufcgelPunktmessungsBerechnung berechnung = new FlufcgelPunktmessungsBerechnung(eichgleichungsProvider);
		for (FlufcgelPunktmessung flügelPunktmessung : lotrechte.punktmessungen()) {
			flügelPunktmessung.setErgebnisse(berechnung.ergebnisseFür(lotrechte, flügelPunktmessung, neueBerechnungsart));
		}
	}

	/**
	 * Integrates velocity over depth; the case chosen depends on the number of point measurements
	 * and the measuring method.
	 */
	public static Quantity<Geschwindigkeitsflue4che> geschwindigkeitsfläche(Lotrechte<?> lotrechte, Quantity<Length> h, Optional<Quantity<Length>> verdichtungMitAuflösung) {
		if (lotrechte.typ() == LotrechtenTyp.Peilung) {
			throw new IllegalArgumentException("Peilungen können nicht ohne andere Lotrechten berechnet werden");
		}
		List<? extends Punktmessung> punktmessungen = lotrechte.punktmessungenSortiertEntsprechendMessrichtung();
		// No measurements or a shore point give 0 m²/s.
		if (punktmessungen.isEmpty() || lotrechte.typ() == LotrechtenTyp.Uferpunkt) {
			return Quantities.getQuantity(0, luwa.marlin.qmeasurement.domain.units.Units.SQUARE_METRE_PER_SECOND);
		}
		if (punktmessungen.size() == 1) {
			// One point stands for the whole depth, e.g. 0.5 m/s × 2 m = 1.0 m²/s.
			return punktmessungen.get(0).fließgeschwindigkeit().multiply(h).asType(Geschwindigkeitsflue4che.class);
		}
		// A two-point method uses the mean of both velocities over the whole depth; two points
		// without that method go to the spline.
		if (punktmessungen.size() == 2 && lotrechte.messart().istZweipunktmessung()) {
			return fließgeschwindigkeitZweipunkt(punktmessungen.get(0), punktmessungen.get(1)).multiply(h).asType(Geschwindigkeitsflue4che.class);
		}
		// The spline is sampled with 32 steps between neighbouring control points; an empty list
		// yields 0 m²/s.
		List<Punkt2D> fvSpline = fvSpline(lotrechte, h, verdichtungMitAuflösung, 32);
		if (fvSpline.isEmpty()) {
			return Quantities.getQuantity(0, luwa.marlin.qmeasurement.domain.units.Units.SQUARE_METRE_PER_SECOND);
		}
		// The integral helper is chosen by measuring direction, since the profile starts at the
		// bed for überSohle and at the surface otherwise.
		double ergebnis = lotrechte.messrichtung() == überSohle ? areaAboveCurve(fvSpline) : areaBeneathCurve(fvSpline);
		return Quantities.getQuantity(ergebnis, luwa.marlin.qmeasurement.domain.units.Units.SQUARE_METRE_PER_SECOND);
	}

	private static Quantity<Geschwindigkeitsflue4che> geschwindigkleitsflächePeilung(Quantity<Length> h, Quantity<Speed> vm) {
		return h.multiply(vm).asType(Geschwindigkeitsflue4che.class);
	}

	/**
	 * Same profile without vertical densification.
	 */
	public static List<Punkt2D> fvSpline(Lotrechte<?> lotrechte, Quantity<Length> h, int stepsPerSegment) {
		return fvSpline(lotrechte, h, empty(), stepsPerSegment);
	}

	public static List<Punkt2D> fvSpline(ReduzierteLotrechte<?> lotrechte, Quantity<Length> h,
			Optional<Quantity<Length>> verdichtungMitAuflösung, int stepsPerSegment) {
		// Start height of the profile: 0 at the bed for überSohle, otherwise the full depth.
		double height = lotrechte.messrichtung() == überSohle ? 0 : h.to(METRE).getValue().doubleValue();
		// The opposite end of the profile, so for depth 2 m it runs from 0 to 2 m (überSohle) or
		// from 2 m to 0.
		double endpunkt = h.to(METRE).getValue().doubleValue() - height;
		List<? extends ReduziertePunktmessung> punktmessungen = lotrechte.punktmessungenSortiertEntsprechendMessrichtung();
		if (punktmessungen.isEmpty()) {
			return Collections.emptyList();
		}
		if (punktmessungen.size() == 1) {
			double v = punktmessungen.get(0).fließgeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue();
			// Rectangular profile, e.g. v = 0.5 m/s, h = 2 m, überSohle gives (0,0), (0.5,0),
			// (0.5,2).
			return List.of(new Punkt2D(0, height), new Punkt2D(v, height), new Punkt2D(v, endpunkt));
		}
		if (punktmessungen.size() == 2 && lotrechte.messart().istZweipunktmessung()) {
			double v = fließgeschwindigkeitZweipunkt(punktmessungen.get(0), punktmessungen.get(1)).to(METRE_PER_SECOND).getValue().doubleValue();
			return List.of(new Punkt2D(0, height), new Punkt2D(v, height), new Punkt2D(v, endpunkt));
		}
		return splineDurchPunktmessungen(lotrechte, h, verdichtungMitAuflösung, height, punktmessungen, stepsPerSegment);
	}

	private static List<Punkt2D> splineDurchPunktmessungen(ReduzierteLotrechte<?> lotrechte, Quantity<Length> h,
			Optional<Quantity<Length>> verdichtungMitAuflösung, double height,
			List<? extends ReduziertePunktmessung> punktmessungen, int stepsPerSegment) {
		// Velocity at the starting edge, scaled by roughness: first velocity 0.4 m/s and roughness
		// 0.5 give 0.2 m/s.
		double offset = punktmessungen.get(0).fließgeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue() * lotrechte.rauheit();
		List<Punkt2D> points = new ArrayList<>();
		points.add(new Punkt2D(0, height));
		List<Punkt2D> zwangspunkte = new ArrayList<>();
		// Without roughness the spline starts at zero velocity at the start height; otherwise it
		// starts at zero velocity at the first measurement's height.
		if (lotrechte.rauheit() == 0) {
			zwangspunkte.add(new Punkt2D(0, height));
		} else {
			zwangspunkte.add(new Punkt2D(0, punktmessungen.get(0).h().to(METRE).getValue().doubleValue()));
		}
		// A non-zero offset becomes both a fixed profile point and a control point, so the curve
		// leaves the edge at that velocity.
		if (offset != 0) {
			points.add(new Punkt2D(offset, height));
			zwangspunkte.add(new Punkt2D(offset, height));
		}
		ArrayList<Punkt2D> zwangspunkteDurchPunktmessungen = new ArrayList<>();
		// Control points come either from densified points with their own end point or from all
		// raw measurements.
		if (verdichtungMitAuflösung.isPresent()) {
			zwangspunkteDurchVerdichtung(h, verdichtungMitAuflösung.get(), punktmessungen, zwangspunkteDurchPunktmessungen, lotrechte.messrichtung());
		} else {
			zwangspunkteDurchAllePunkmessungen(lotrechte, h, punktmessungen, points, zwangspunkteDurchPunktmessungen);
		}
		zwangspunkte.addAll(zwangspunkteDurchPunktmessungen);
		// Equal control points are dropped so no spline segment has zero length.
		List<Punkt2D> zwangspunkteOhneDopplung = zwangspunkte.stream().distinct().collect(toList());
		// Centripetal-style parameter 0.5 with the step count per segment from the caller.
		List<Punkt2D> spline = CatmullRomSpline.fromPoints(zwangspunkteOhneDopplung, stepsPerSegment, 0.5).interpolatedPoints();
		// Spline auf den Bereich zwischen Sohle und Wasserspiegel beschneiden
		List<Punkt2D> gekappterSpline = lotrechte.messrichtung() == unterWasserspiegel ? allBelow(height, spline) : allAboveZero(spline);
		// Only spline points whose absolute velocity exceeds the offset are appended after the
		// fixed start points; if none do, the whole clipped spline is appended.
		return concat(points, allAfter(new Punkt2D(offset, height), gekappterSpline));
	}

	/**
	 * The points parameter is not changed here; only the control-point list receives (velocity,
	 * height) pairs in the given order.
	 */
	private static void zwangspunkteDurchAllePunkmessungen(ReduzierteLotrechte<?> lotrechte, Quantity<Length> h,
			List<? extends ReduziertePunktmessung> punktmessungen, List<Punkt2D> points, List<Punkt2D> zwangspunkte) {
		zwangspunkte.addAll(punktmessungen.stream().map(punktmessung -> new Punkt2D(
				punktmessung.fließgeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue(),
				punktmessung.h().to(METRE).getValue().doubleValue()
				)).collect(toList()));
		Punkt2D extrapolierterEndpunkt = extrapolierterEndpunkt(lotrechte.messrichtung(), punktmessungen, h);
		// The extrapolated end point is added only when it differs from the last measured point.
		if (!zwangspunkte.get(zwangspunkte.size() - 1).equals(extrapolierterEndpunkt)) {
			zwangspunkte.add(extrapolierterEndpunkt);
		}
	}

	/**
	 * Needs at least two densified points, because the end point is extrapolated from the last
	 * two.
	 */
	private static void zwangspunkteDurchVerdichtung(Quantity<Length> h, Quantity<Length> verdichteMitAuflösung,
			List<? extends ReduziertePunktmessung> punktmessungen, Collection<Punkt2D> zwangspunkte, Messrichtung messrichtung) {
		List<Punkt2D> zwangspunkteDurchMessung = verdichtePunkteVertikal(punktmessungen, verdichteMitAuflösung).stream()
				.map(VerdichtetePunktmessung::fließgeschwindigkeitUndHöhe).collect(toList());
		// For unterWasserspiegel the list is reversed and extrapolated to height 0 m; otherwise it
		// keeps its order and is extrapolated to the full depth.
		if (messrichtung == unterWasserspiegel) {
			Collections.reverse(zwangspunkteDurchMessung);
			zwangspunkte.addAll(zwangspunkteDurchMessung);
			zwangspunkte.add(extrapolierterEndpunkt(Quantities.getQuantity(0.0, METRE), zwangspunkteDurchMessung));
		} else {
			zwangspunkte.addAll(zwangspunkteDurchMessung);
			zwangspunkte.add(extrapolierterEndpunkt(h, zwangspunkteDurchMessung));
		}
	}

	/**
	 * Takes the last point as M1 and the one before as M2, extrapolating to the given height.
	 */
	private static Punkt2D extrapolierterEndpunkt(Quantity<Length> h, List<Punkt2D> zwangspunkteDurchMessung) {
		int anzahlPunkte = zwangspunkteDurchMessung.size();
		return extrapolationDurchZweiPunkte(
				zwangspunkteDurchMessung.get(anzahlPunkte - 1),
				zwangspunkteDurchMessung.get(anzahlPunkte - 2),
				h.to(METRE).getValue().doubleValue());
	}

	/**
	 * Thin wrappers over the densification classes, which do the actual work.
	 */
	public static List<VerdichtetePunktmessung> verdichtePunkteVertikal(List<? extends ReduziertePunktmessung> punktmessungen,
			Quantity<Length> auflösung) {
		return new VerdichtungVonPunktmessungen(punktmessungen, of(auflösung)).berechne();
	}

	public static List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> verdichte(List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> lotrechten,
			Optional<Quantity<Length>> vertikal, Quantity<Length> horizontal) {
		return new VerdichtungVonLotrechten<>(lotrechten, horizontal, vertikal).berechne();
	}

	private static List<Punkt2D> concat(List<Punkt2D> punkte, List<Punkt2D> mehrPunkteHintendran) {
		List<Punkt2D> punkteZusammen = new ArrayList<>(punkte);
		punkteZusammen.addAll(mehrPunkteHintendran);
		return punkteZusammen;
	}

	/**
	 * Cuts the spline at the first point beyond the offset velocity, so the curve joins the fixed
	 * start points without going back.
	 */
	private static List<Punkt2D> allAfter(Punkt2D point, List<Punkt2D> points) {
		OptionalInt index = findFirstIndexAfter(points, point);
		if (index.isEmpty()) {
			return points;
		}
		return points.subList(index.getAsInt(), points.size());
	}

	/**
	 * Compares absolute velocities, so the search also works for negative velocities.
	 */
	private static OptionalInt findFirstIndexAfter(List<Punkt2D> points, Punkt2D point) {
		return IntStream.range(0, points.size())
				.filter(index -> abs(points.get(index).x()) > abs(point.x()))
				.findFirst();
	}

	/**
	 * Needs at least two measurements; both heights are first turned into heights from the start
	 * via y, and the end point lies at depth h (überSohle) or at 0.
	 */
	private static Punkt2D extrapolierterEndpunkt(Messrichtung messrichtung,
			List<? extends ReduziertePunktmessung> punktmessungen, Quantity<Length> h) {
		ReduziertePunktmessung letztePunktmessung = punktmessungen.get(punktmessungen.size() - 1);
		ReduziertePunktmessung vorletztePunktmessung = punktmessungen.get(punktmessungen.size() - 2);
		double x1 = vorletztePunktmessung.fließgeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue();
		double y1 = y(h, vorletztePunktmessung.h(), messrichtung).to(METRE).getValue().doubleValue();
		double x2 = letztePunktmessung.fließgeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue();
		double y2 = y(h, letztePunktmessung.h(), messrichtung).to(METRE).getValue().doubleValue();
		double y3 = h.to(METRE).getValue().doubleValue();
		// Extrapolation aus den letzten beiden Messpunkten mit doppelter Steigung
		double m = 2 * (y2 - y1) / (x2 - x1);
		// Example, überSohle, h = 2 m, points (0.4, 1.0) and (0.5, 1.5): m = 2 × 0.5 / 0.1 = 10, x
		// = 0.5 / 10 + 0.5 = 0.55, end point (0.55, 2); equal velocities with different heights
		// give an infinite slope and keep x = x2.
		double x = (y3 - y2) / m + x2;
		double y = messrichtung == überSohle ? y3 : 0;
		return new Punkt2D(x, y);
	}

	/**
	 * Same doubled-slope extrapolation as above, but on points already in metres and with the
	 * target height given directly.
	 */
	private static Punkt2D extrapolationDurchZweiPunkte(Punkt2D M1, Punkt2D M2, double yOberfläche) {
		double m = 2 * (M1.y() - M2.y()) / (M1.x() - M2.x());
		double x = (yOberfläche - M1.y()) / m + M1.x();
		return new Punkt2D(x, yOberfläche);
	}

	/**
	 * For unterWasserspiegel, a point 0.5 m below the surface at depth 2 m becomes 1.5 m.
	 */
	private static Quantity<Length> y(Quantity<Length> h, Quantity<Length> otherH, Messrichtung messrichtung) {
		if (messrichtung == überSohle) {
			return otherH;
		}
		return h.subtract(otherH);
	}

	/**
	 * The surface velocity is the x value of the extrapolated end point of the profile.
	 */
	public static Optional<ComparableQuantity<Speed>> oberflächengeschwindigkeit(Lotrechte<?> lotrechte, Quantity<Length> h,
			Optional<Quantity<Length>> verdichtung) {
		List<? extends Punktmessung> punktmessungen = lotrechte.punktmessungenSortiertEntsprechendMessrichtung();
		if (punktmessungen.isEmpty()) {
			return empty();
		}
		// Fewer than three measurements give no surface velocity.
		if (punktmessungen.size() < 3) {
			return empty();
		}
		// With densification the surface point is the last control point of the spline path, which
		// reverses the densified points for unterWasserspiegel.
		List<Punkt2D> zwangspunkteDurchVerdichtung = new ArrayList<>();
		verdichtung.ifPresent(auflösung -> zwangspunkteDurchVerdichtung(h, auflösung, punktmessungen, zwangspunkteDurchVerdichtung, lotrechte.messrichtung()));
		Punkt2D extrapolierterEndpunkt = verdichtung.isPresent()
				? zwangspunkteDurchVerdichtung.get(zwangspunkteDurchVerdichtung.size() - 1)
				: extrapolierterEndpunkt(lotrechte.messrichtung(), punktmessungen, h);
		return Optional.of(Quantities.getQuantity(extrapolierterEndpunkt.x(), METRE_PER_SECOND));
	}

	/**
	 * Arithmetic mean, e.g. 0.3 and 0.5 m/s give 0.4 m/s.
	 */
	private static ComparableQuantity<Speed> fließgeschwindigkeitZweipunkt(ReduziertePunktmessung punktmessung1, ReduziertePunktmessung punktmessung2) {
		ComparableQuantity<Speed> v1 = punktmessung1.fließgeschwindigkeit();
		ComparableQuantity<Speed> v2 = punktmessung2.fließgeschwindigkeit();
		return v1.add(v2).divide(2);
	}

	/**
	 * Returns the velocity of the first point in direction order, from the densified points if a
	 * resolution is given; fewer than three measurements give none.
	 */
	public static Optional<Quantity<Speed>> vu(Lotrechte<?> lotrechte, Optional<Quantity<Length>> verdichtung) {
		List<? extends Punktmessung> punktmessungen = lotrechte.punktmessungenSortiertEntsprechendMessrichtung();
		if (punktmessungen.isEmpty()) {
			return empty();
		}
		if (punktmessungen.size() < 3) {
			return empty();
		}
		if (verdichtung.isPresent()) {
			List<VerdichtetePunktmessung> verdichtetePuntke = verdichtePunkteVertikal(punktmessungen, verdichtung.get());
			// The densified list is sorted again with the vertical's own height comparison, so
			// index 0 is picked the same way as from the sorted measurements.
			verdichtetePuntke.sort((p1, p2) -> lotrechte.vergleicheHöhenEntsprechendMessrichtung(p1.h(), p2.h()));
			return Optional.of(verdichtetePuntke.get(0).fließgeschwindigkeit());
		}
		return Optional.of(punktmessungen.get(0).fließgeschwindigkeit());
	}

	/**
	 * Projects the entered distance with the bridge angle: 10 m at 30° gives 10 × cos 30° ≈ 8.66
	 * m, and 0° leaves it unchanged.
	 */
	public static Quantity<Length> korrigierterAbstand(Abflussmessung abflussmessung, Lotrechte<?> lotrechte) {
		return brückenkorrektur(lotrechte.eingegebenerAbstand(), abflussmessung.brückenkorrekturwinkel());
	}

	private static Quantity<Length> brückenkorrektur(Quantity<Length> eingegebenerAbstand, Quantity<Angle> brückenkorrekturwinkel) {
		// The angle goes to degrees first and is then turned into radians for cos.
		return eingegebenerAbstand.multiply(cos(PI * brückenkorrekturwinkel.to(DEGREE_ANGLE).getValue().doubleValue() / 180.0));
	}

	/**
	 * Only current-meter verticals get a residual depth; all others keep the entered depth.
	 */
	private static Quantity<Length> addiereEventuellResttiefe(EichgleichungsProvider eichgleichungsProvider, Lotrechte<?> lotrechte) {
		if (lotrechte instanceof FlufcgelLotrechte) {
			return addiereEventuellResttiefe(eichgleichungsProvider, (FlufcgelLotrechte) lotrechte);
		}
		return lotrechte.eingegebeneWassertiefe();
	}

	/**
	 * Shore points get no residual depth; otherwise the meter's calibration equation supplies it,
	 * or 0 cm if there is none.
	 */
	private static Quantity<Length> addiereEventuellResttiefe(EichgleichungsProvider eichgleichungsProvider, FlufcgelLotrechte lotrechte) {
		if (lotrechte.typ() == LotrechtenTyp.Uferpunkt) {
			return lotrechte.eingegebeneWassertiefe();
		}
		Optional<Eichgleichung> eichgleichung = eichgleichungsProvider.eichgleichungFürMessflügel(lotrechte.messflügelId());
		return lotrechte.eingegebeneWassertiefe().add(eichgleichung
				.map(Eichgleichung::resttiefe)
				.orElse(Quantities.getQuantity(0, CENTI(METRE))));
	}

	/**
	 * Residual depth is added only if the entered depth does not already include it; drift
	 * correction follows only when it is present.
	 */
	public static Quantity<Length> korrigierteWassertiefe(EichgleichungsProvider eichgleichungsProvider, Lotrechte<?> lotrechte,
			boolean eingegebenInklusiveResttiefe, boolean neueBerechnungsart) {
		Quantity<Length> wassertiefeMitResttiefe = eingegebenInklusiveResttiefe
				? lotrechte.eingegebeneWassertiefe()
				: addiereEventuellResttiefe(eichgleichungsProvider, lotrechte);
		if (lotrechte.abtriftkorrektur().nichtVorhanden()) {
			return wassertiefeMitResttiefe;
		}
		// Full correction (factor 1); a missing suspension distance counts as 0 cm, which makes
		// the first depth change 0.
		return abtriftkorrektur(1, wassertiefeMitResttiefe,
				lotrechte.abtriftkorrektur().aufhängungsabstand().orElse(Quantities.getQuantity(0, CENTI(METRE))),
				lotrechte.abtriftkorrektur().alphaWinkel(),
				lotrechte.abtriftkorrektur().betaWinkel(),
				neueBerechnungsart);
	}

	/**
	 * Extra cable length from tilting at the suspension point, a / cos(angle) − a in centimetres;
	 * a = 100 cm at 60° gives 100 cm.
	 */
	protected static Quantity<Length> deltaH1x(Quantity<Length> mountingDistance, Quantity<Angle> angle) {
		double sin2alpha = pow(sin(angle.to(RADIAN).getValue().doubleValue()), 2);
		double a = mountingDistance.to(CENTI(METRE)).getValue().doubleValue();
		double deltah11 = a / sqrt(1 - sin2alpha) - a;
		return Quantities.getQuantity(deltah11, CENTI(METRE));
	}

	/**
	 * Inverse hyperbolic tangent, only finite for |x| < 1.
	 */
	private static double artanh(double x) {
		return 0.5 * Math.log((1 + x) / (1 - x));
	}

	/**
	 * The new method falls back to the closed formula when its own calculation returns nothing.
	 */
	protected static Quantity<Length> deltaH2(Quantity<Length> bow, Quantity<Angle> beta, boolean neueBerechnungsart) {
		if (neueBerechnungsart) {
			Optional<Quantity<Length>> result = AbtriftVerlue4ngerungsBerechnung.verlängerung(bow, beta);
			if (result.isPresent()) {
				return result.get();
			}
		}
		double halfLength = bow.to(CENTI(METRE)).getValue().doubleValue();
		// s / L = 0.5 × sin beta stays within ±0.5, so the artanh argument is always in range;
		// beta = 0 would make s zero, which the caller prevents.
		double s = 0.5 * Math.sin(beta.to(RADIAN).getValue().doubleValue()) * halfLength;
		double h = (s * (Math.pow(halfLength / s, 2) - 1) * artanh(s / halfLength));
		// Example: L = 100 cm and beta = 90° give s = 50, h = 50 × 3 × 0.549 ≈ 82.4, and 17.6 cm
		// is subtracted.
		return Quantities.getQuantity(halfLength - h, CENTI(METRE));
	}

	/**
	 * The percentage moves beta between alpha (0) and beta (1); an angle that is missing is
	 * replaced by the other, and if both are missing Optional.get throws.
	 */
	public static ComparableQuantity<Length> abtriftkorrektur(double percentage, Quantity<Length> hg,
			Quantity<Length> aufhängungsabstand, Optional<Quantity<Angle>> alpha, Optional<Quantity<Angle>> beta,
			boolean neueBerechnungsart) {
		Quantity<Angle> alphaCorrected = alpha.orElseGet(beta::get);
		Quantity<Angle> betaCorrected = beta.orElseGet(alpha::get);
		betaCorrected = alphaCorrected.add(
				betaCorrected.subtract(alphaCorrected)
						.multiply(percentage));

		// The first depth change is the difference between the suspension changes at beta and at
		// alpha, so equal angles give zero.
		Quantity<Length> deltaH1 = deltaH1x(aufhängungsabstand, betaCorrected)
				.subtract(deltaH1x(aufhängungsabstand, alphaCorrected));
		Quantity<Length> h = hg.subtract(deltaH1);

		// The second depth change applies only when beta, rounded to 0.001°, is positive, and it
		// uses the depth already reduced by the first change.
		if (round(betaCorrected.to(DEGREE_ANGLE).getValue().doubleValue(), 3) > 0) {
			h = h.subtract(deltaH2(hg.subtract(deltaH1), betaCorrected, neueBerechnungsart));
		}
		// The corrected depth is rounded to 0.1 cm.
		return Quantities.getQuantity(round(h.to(CENTI(METRE)).getValue().doubleValue(), 1), CENTI(METRE));
	}

	/**
	 * Rounds half up at the given number of decimals: 12.345 with 1 decimal gives 123.45, then
	 * 123, then 12.3.
	 */
	private static double round(double d, int decimals) {
		return Math.round(d * Math.pow(10, decimals)) / Math.pow(10, decimals);
	}
}
