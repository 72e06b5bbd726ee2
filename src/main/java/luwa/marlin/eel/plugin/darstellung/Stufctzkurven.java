/*
 * Builds the support curves of a cross-section, one Punkt3D list per vertical number, starting
 * from a copy of the points of LotrechtenInformation. The constructor runs fixed steps in order.
 * First, soundings between two bounding verticals get a logarithmic curve whose mean velocity is
 * interpolated by distance. Next, single- and two-point verticals are replaced by logarithmic
 * curves scaled by their largest z. Last, fictitious verticals are appended at extra support
 * points, with depth taken from the water line and the wetted profile. Callers read the resulting
 * map and the number sequence ordered by distance.
 */
package luwa.marlin.eel.plugin.darstellung;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.measure.MetricPrefix;
import javax.measure.quantity.Length;

import luwa.marlin.eel.plugin.math.Envelopes;
import luwa.marlin.eel.plugin.math.Punkt3D;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class Stufctzkurven {
	/**
	 * Changed in place by every constructor step; punkteNachLotrechte hands out this same map.
	 */
	private final Map<Integer, List<Punkt3D>> stützkurveBeiLotrechtennummer;
	private final LotrechtenInformation lotrechtenInformation;
	private final Feuchtprofil feuchtprofil;
	/**
	 * Numbers of the fictitious verticals at the additional support points; they are added last in
	 * the constructor, so the sounding curves are built from the existing verticals only.
	 */
	private List<Integer> neueNummern;

	private WasserstandsLinie wasserstandsLinie;

	public Stufctzkurven(
			LotrechtenInformation lotrechtenInformation,
			Feuchtprofil feuchtprofil,
			WasserstandsLinie wasserstandsLinie,
			List<FvStufctzstelle> zusätzlicheStützstellenMitFv) {
		this.wasserstandsLinie = wasserstandsLinie;
		this.neueNummern = List.of();
		this.feuchtprofil = feuchtprofil;
		this.lotrechtenInformation = lotrechtenInformation;
		// The returned map is a copy, so the replacements below leave lotrechtenInformation's
		// points untouched.
		stützkurveBeiLotrechtennummer = lotrechtenInformation.punkteNachLotrechte();
		// Runs before the single- and two-point replacements; the sounding velocity comes from the
		// bounding verticals' vm(), not from their curves.
		ergänzeFiktiveLotrechtenAnPeilungen();
		ersetzeEinpunktlotrechtenDurchLogarithmischeKurven();
		ersetzeZweipunktlotrechtenDurchLogarithmischeKurven();
		this.neueNummern = ergänzeFiktiveLotechtenAn(zusätzlicheStützstellenMitFv);
	}

	private List<Integer> ergänzeFiktiveLotechtenAn(List<FvStufctzstelle> zusätzlicheStützstellenMitFv) {
		return zusätzlicheStützstellenMitFv.stream().map((FvStufctzstelle fvStützstelle) -> {
			// Max key plus one, recomputed for each support point after the previous put, so keys
			// {1, 2, 5} give 6, then 7.
			int neueLotrechtennummer = nextUnusedNumber(stützkurveBeiLotrechtennummer.keySet());
			ComparableQuantity<Length> d = Quantities.getQuantity(fvStützstelle.dInMeter(), Units.METRE);
			double WSohleCm = feuchtprofil.WSohle(d).to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue();
			double WInCm = wasserstandsLinie.WBei(d).to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue();
			// Depth at d is the interpolated water level minus the bed level; W 250 cm and bed 130
			// cm give 120 cm, i.e. 1.2 m.
			double tiefeCm = WInCm - WSohleCm;
			double tiefeM = tiefeCm * 0.01;
			// Depth magnitudes up to 0.0001 m yield velocity 0 instead of dividing by nearly zero;
			// fv 0.6 at 1.2 m gives 0.5.
			double vm = (Math.abs(tiefeM) > 0.0001) ? fvStützstelle.fv() / tiefeM : 0;
			stützkurveBeiLotrechtennummer.put(neueLotrechtennummer,
					logarithmischeStützkurve(WSohleCm, tiefeCm, fvStützstelle.dInMeter(), vm));
			return neueLotrechtennummer;
		}).collect(Collectors.toList());
	}

	private int nextUnusedNumber(Set<Integer> keySet) {
		// An empty set yields 1.
		return keySet.stream().reduce((x, y) -> Math.max(x, y)).orElseGet(() -> 0) + 1;
	}

	public Stream<Integer> lotrechtennummernFürFläche() {
		Stream<Integer> unsortiert = Stream.concat(
				lotrechtenInformation.lotrechtennummern().stream(),
				neueNummern.stream()).filter(lotrechtennummer -> {
					// Every number here was put into the map, so get finds a list; numbers with
					// empty curves are dropped.
					boolean esGibtPunkteAufDerLotrechten = !stützkurveBeiLotrechtennummer.get(lotrechtennummer)
							.isEmpty();
					return esGibtPunkteAufDerLotrechten;
				});
		// Sorted by the x of the first point, since all points of one curve share that x, the
		// distance in metres.
		Stream<Integer> sortiertNachAbstandZumUfer = unsortiert.sorted((index1, index2) -> {
			Punkt3D P1 = stützkurveBeiLotrechtennummer.get(index1).get(0);
			Punkt3D P2 = stützkurveBeiLotrechtennummer.get(index2).get(0);
			return Double.compare(P1.x(), P2.x());
		});
		return sortiertNachAbstandZumUfer;
	}

	public Map<Integer, List<Punkt3D>> punkteNachLotrechte() {
		return stützkurveBeiLotrechtennummer;
	}

	private void ersetzeEinpunktlotrechtenDurchLogarithmischeKurven() {
		lotrechtenInformation.nummernDerEinpunktmessungen().stream().forEach(nummer -> {
			double positionSohleEinpunktmessung = tiefstesWinCM(nummer);
			double tiefeEinpunktmessung = wassertiefeBeiLotrechteInCM(nummer);
			List<Punkt3D> altePunkte = stützkurveBeiLotrechtennummer.get(nummer);
			// The largest z of the measured points becomes vm; get() throws if the vertical had no
			// points.
			Double vm = altePunkte.stream().map(Punkt3D::z).reduce(Math::max).get();
			double d = abstandInMeter(nummer);
			List<Punkt3D> stützkurve = logarithmischeStützkurve(positionSohleEinpunktmessung, tiefeEinpunktmessung, d,
					vm);
			stützkurveBeiLotrechtennummer.put(nummer, stützkurve);
		});
	}

	private void ersetzeZweipunktlotrechtenDurchLogarithmischeKurven() {
		lotrechtenInformation.nummernDerZweipunktmessungen().stream().forEach(nummer -> {
			double positionSohleZweipunktmessung = tiefstesWinCM(nummer);
			double tiefeZweipunktmessung = wassertiefeBeiLotrechteInCM(nummer);
			List<Punkt3D> altePunkte = stützkurveBeiLotrechtennummer.get(nummer);
			Double vm = altePunkte.stream().map(Punkt3D::z).reduce(Math::max).get();
			double d = abstandInMeter(nummer);
			List<Punkt3D> stützkurve = logarithmischeStützkurve(positionSohleZweipunktmessung, tiefeZweipunktmessung, d,
					vm);
			stützkurveBeiLotrechtennummer.put(nummer, stützkurve);
		});
	}

	private double abstandInMeter(Integer nummer) {
		return lotrechtenInformation.lotrechteNachNummer(nummer).get().korrigierterAbstand()
				.to(Units.METRE).getValue().doubleValue();
	}

	private void ergänzeFiktiveLotrechtenAnPeilungen() {
		List<Integer> alleNummern = lotrechtennummernFürFläche().collect(Collectors.toList());
		Predicate<Integer> istNummerEinerPeilung = (lotrechtennummer) -> lotrechtenInformation.peilungsLotrechtenNr()
				.contains(lotrechtennummer);
		// Each list returned by Envelopes is treated as a run whose first and last numbers are
		// kept, while every number in between gets a new curve.
		List<List<Integer>> lotrechtenfolgenMitPeilungen = new Envelopes<>(alleNummern,
				istNummerEinerPeilung).calculate();
		lotrechtenfolgenMitPeilungen.stream().forEach(liste -> {
			Integer nummerAnfang = liste.get(0);
			Integer nummerEnde = liste.get(liste.size() - 1);
			List<Punkt3D> punkteAufLotrechteAnfang = stützkurveBeiLotrechtennummer.get(nummerAnfang);
			List<Punkt3D> punkteAufLotrechteEnde = stützkurveBeiLotrechtennummer.get(nummerEnde);
			liste.stream()
					.filter(i -> i != nummerAnfang && i != nummerEnde)
					.forEach(indexPeilung -> {
						double positionSohlePeilung = tiefstesWinCM(indexPeilung);
						double tiefePeilung = wassertiefeBeiLotrechteInCM(indexPeilung);
						Punkt3D peilungsPunkt = stützkurveBeiLotrechtennummer.get(indexPeilung).get(0);
						double dPeilung = peilungsPunkt.x();
						double vmPeilung = vmPeilungDurchMittelung(nummerAnfang, nummerEnde, peilungsPunkt);
						List<Punkt3D> stützkurve = logarithmischeStützkurve(positionSohlePeilung,
								tiefePeilung,
								dPeilung,
								vmPeilung);
						stützkurveBeiLotrechtennummer.put(indexPeilung, stützkurve);
					});
		});
	}

	private double vmPeilungDurchMittelung(
			Integer nummerAnfang,
			Integer nummerEnde,
			Punkt3D peilungsPunkt) {
		// Linear interpolation by distance: bounds at 2 m (vm 0.5) and 6 m (vm 0.9) with the
		// sounding at 3 m give 3/4·0.5 + 1/4·0.9 = 0.6 m/s; bounds at equal distances make the
		// divisor zero.
		double abstandEnde = abstandInMeter(nummerEnde) - peilungsPunkt.x();
		double abstandAnfang = -abstandInMeter(nummerAnfang) + peilungsPunkt.x();
		double vmAnfang = lotrechtenInformation.lotrechteNachNummer(nummerAnfang)
				.get().vm().to(Units.METRE_PER_SECOND).getValue().doubleValue();
		double vmEnde = lotrechtenInformation.lotrechteNachNummer(nummerEnde)
				.get().vm().to(Units.METRE_PER_SECOND).getValue().doubleValue();
		double abstandAnfangEnde = abstandAnfang + abstandEnde;
		return abstandEnde / abstandAnfangEnde * vmAnfang + abstandAnfang / abstandAnfangEnde * vmEnde;
	}

	private List<Punkt3D> logarithmischeStützkurve(
			double positionSohlePeilungInCm,
			double tiefePeilungInCm,
			double dPeilungInM,
			double vmPeilung) {
		// 33 points run from bed (i 0) to surface (i 32) in steps of depth/32; z is vm·(1 +
		// 0.125·(1 + ln(i/32))), about vm·0.95 at i 8 and vm·1.125 at the surface, and i 0 is set
		// to 0 because ln(0) is minus infinity.
		final int resolution = 32;
		final double dresolution = resolution;
		return IntStream.rangeClosed(0, resolution)
				.mapToObj(i -> new Punkt3D(
						dPeilungInM,
						tiefePeilungInCm / dresolution * i + positionSohlePeilungInCm,
						i == 0 ? 0 : vmPeilung * (1 + 0.125 * (1 + Math.log(i / dresolution)))))
				.collect(Collectors.toList());
	}

	/**
	 * Bed elevation in cm, the staff-gauge water level minus corrected depth; get() throws for
	 * numbers that are not original verticals.
	 */
	private double tiefstesWinCM(Integer index) {
		return lotrechtenInformation.lotrechteNachNummer(index)
				.get().wasserstandAnPegellatte().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue() -
				lotrechtenInformation.lotrechteNachNummer(index)
						.get().korrigierteWassertiefe().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue();
	}

	private double wassertiefeBeiLotrechteInCM(Integer index) {
		return lotrechtenInformation.lotrechteNachNummer(index)
				.get().korrigierteWassertiefe().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue();
	}

	private Optional<Double> quadrierterAbstandZuPunktemenge(List<Punkt3D> punkteAufLotrechteAnfang,
			Punkt3D peilungsPunkt) {
		return punkteAufLotrechteAnfang.stream()
				.map(punkt -> Punkt3D.squaredDistance(punkt, peilungsPunkt))
				.reduce(Math::min);
	}
}
