/*
 * Collects the verticals used for computation from one discharge measurement and turns each into a
 * list of display points. When a horizontal resolution is set, the constructor first densifies the
 * verticals. It then converts either the densified or the original verticals into Punkt3D lists
 * keyed by running number: x is the distance in metres, y an elevation in centimetres on the
 * staff-gauge scale and z the spline value, sorted with nachWassertiefe. Single-point queries,
 * two-point queries and lookups by number search the original verticals. The sounding set comes
 * from whichever list was converted.
 */
package luwa.marlin.eel.plugin.darstellung;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.berechnung.berechner.LotrechtenBerechnung;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.eel.plugin.math.Punkt3D;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduzierteLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduziertePunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;

import tech.units.indriya.unit.Units;

public class LotrechtenInformation {
	/**
	 * Points per vertical number; built once in the constructor and handed out only as a shallow
	 * copy, so callers can replace lists without changing this map.
	 */
	private final Map<Integer, List<Punkt3D>> punkteNachLotrechte;
	private final List<Lotrechte<?>> lotrechten;
	private final Optional<List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>>> verdichteteLotrechten;
	private final Optional<Quantity<Length>> vertikalverdichtung;
	private final Optional<Quantity<Length>> horizontalverdichtung;
	private final List<Integer> lotrechtenNummern;
	/**
	 * Filled as a side effect of extrahierePunkteDerLotrechten; it is initialised at declaration
	 * so it already exists when the constructor calls that method.
	 */
	private final Set<Integer> peilungsLotrechtenNr = new HashSet<>();

	public LotrechtenInformation(Abflussmessung abflussmessung) {
		this.lotrechten = abflussmessung.lotrechtenFürBerechnung();
		// Needs this.lotrechten assigned first because the mapping lambda reads it; stays empty
		// when no horizontal resolution is set, and the vertical resolution is passed on as an
		// Optional.
		this.verdichteteLotrechten = abflussmessung.horizontalVerdichtungMitAuflösung()
				.map(horizontalAuflösung -> LotrechtenBerechnung.verdichte(
						this.lotrechten,
						abflussmessung.vertikalVerdichtungMitAuflösung(),
						horizontalAuflösung));
		// Must come after verdichteteLotrechten is set, because the extraction prefers densified
		// verticals over the original ones.
		this.punkteNachLotrechte = extrahierePunkteDerLotrechten(abflussmessung);
		this.horizontalverdichtung = abflussmessung.horizontalVerdichtungMitAuflösung();
		this.vertikalverdichtung = abflussmessung.vertikalVerdichtungMitAuflösung();
		// The numbers come from the point map, so with densification they are the densified
		// verticals' numbers, sorted ascending.
		lotrechtenNummern = new ArrayList<>(punkteNachLotrechte.keySet());
		lotrechtenNummern.sort(Comparator.naturalOrder());

	}

	public boolean istKeineVielpunktmessung(int lotrechtennummer) {
		// get() throws NoSuchElementException when no original vertical carries this number.
		Lotrechte<?> lotrechte = lotrechteNachNummer(lotrechtennummer).get();
		return istEinpunktmessung(lotrechte)
				|| istZweipunktmessung(lotrechte)
				|| istPeilung(lotrechtennummer);
	}

	private boolean istPeilung(int lotrechtennummer) {
		return peilungsLotrechtenNr.contains(lotrechtennummer);
	}

	public List<Integer> nummernDerEinpunktmessungen() {
		return lotrechten.stream().filter(this::istEinpunktmessung)
				.map(Lotrechte::laufendeNummer).collect(Collectors.toList());
	}

	/**
	 * A measuring vertical counts as single-point by its declared method or when it holds exactly
	 * one point measurement, whatever method is declared.
	 */
	private boolean istEinpunktmessung(Lotrechte<?> lotrechte) {
		return (lotrechte.typ() == LotrechtenTyp.Messung
				&& (lotrechte.messart() == Messart.einpunktmessung
						|| lotrechte.punktmessungen().size() == 1));
	}

	public List<Integer> nummernDerZweipunktmessungen() {
		return lotrechten.stream().filter(this::istZweipunktmessung)
				.map(Lotrechte::laufendeNummer).collect(Collectors.toList());
	}

	private boolean istZweipunktmessung(Lotrechte<?> lotrechte) {
		return (lotrechte.typ() == LotrechtenTyp.Messung
				&& (lotrechte.messart() == Messart.zweipunktmessungAmerikanischeMethode
						|| lotrechte.messart() == Messart.zweipunktmessungKrepsMessmethode));
	}

	public Optional<Lotrechte<?>> lotrechteNachNummer(int lotrechtennummer) {
		return lotrechten.stream().filter(lotrechte -> lotrechte.laufendeNummer() == lotrechtennummer).findAny();
	}

	private Map<Integer, List<Punkt3D>> extrahierePunkteDerLotrechten(Abflussmessung abflussmessung) {
		Map<Integer, List<Punkt3D>> punkteNachLotrechte = new HashMap<>();
		// Densified verticals are used when present; otherwise the original ones are converted.
		this.verdichteteLotrechten.orElse(this.lotrechten).forEach(lotrechte -> {
			int lotrechtennummer = lotrechte.laufendeNummer();
			// A later vertical with the same running number overwrites the earlier entry.
			punkteNachLotrechte.put(
					lotrechtennummer,
					sorted(punkteFürLotrechteUferpunktOderPeilung(
							lotrechte,
							abflussmessung.vertikalVerdichtungMitAuflösung()),
							nachWassertiefe));
			if (lotrechte.typ() == LotrechtenTyp.Peilung) {
				peilungsLotrechtenNr.add(lotrechtennummer);
			}
		});
		return punkteNachLotrechte;
	}

	private List<Punkt3D> punkteFürLotrechteUferpunktOderPeilung(
			ReduzierteLotrechte<?> lotrechte,
			Optional<Quantity<Length>> verdichtungMitAuflösung) {
		// Bank points and soundings yield one point each with z 0: a bank point at water level,
		// and a sounding at the bed, i.e. water level minus corrected depth, so 250 cm minus 120
		// cm gives y 130.
		if (lotrechte.typ() == LotrechtenTyp.Uferpunkt) {
			return List.of(new Punkt3D(
					abstandInMeter(lotrechte),
					wasserstandInCM(lotrechte),
					0));
		} else if (lotrechte.typ() == LotrechtenTyp.Peilung) {
			return List.of(new Punkt3D(
					abstandInMeter(lotrechte),
					wasserstandInCM(lotrechte) - wassertiefeInCM(lotrechte),
					0));
		} else {
			return punkteAufLotrechte(lotrechte, verdichtungMitAuflösung);
		}
	}

	private List<Punkt3D> punkteAufLotrechte(ReduzierteLotrechte<?> lotrechte,
			Optional<Quantity<Length>> verdichtungMitAuflösung) {
		// The spline is built over the corrected depth with the vertical resolution; its y is
		// multiplied by 100 below to combine with the centimetre values.
		List<Punkt2D> spline = LotrechtenBerechnung.fvSpline(
				lotrechte,
				lotrechte.korrigierteWassertiefe(),
				verdichtungMitAuflösung,
				8);
		return spline.stream().map(punkt2D -> {
			// Below the water surface, y counts down from the surface: W 250 cm and y 0.4 give 210
			// cm; otherwise y counts up from the bed, so depth 120 cm gives 250 - (120 - 40) = 170
			// cm; the spline's x becomes z.
			if (lotrechte.messrichtung() == Messrichtung.unterWasserspiegel) {
				return new Punkt3D(
						abstandInMeter(lotrechte),
						wasserstandInCM(lotrechte) - punkt2D.y() * 100,
						punkt2D.x());
			} else {
				return new Punkt3D(
						abstandInMeter(lotrechte),
						wasserstandInCM(lotrechte) - (wassertiefeInCM(lotrechte) - punkt2D.y() * 100),
						punkt2D.x());
			}
		}).collect(Collectors.toList());
	}

	public static double wassertiefeInCM(ReduzierteLotrechte<?> lotrechte) {
		return lotrechte.korrigierteWassertiefe().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue();
	}

	public static double wasserstandInCM(ReduzierteLotrechte<?> lotrechte) {
		return lotrechte.wasserstandAnPegellatte().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue();
	}

	public static double abstandInMeter(ReduzierteLotrechte<?> lotrechte) {
		return lotrechte.korrigierterAbstand().to(Units.METRE).getValue().doubleValue();
	}

	/**
	 * Copies before sorting because the List.of results returned for bank points and soundings are
	 * immutable.
	 */
	private static <T> List<T> sorted(List<T> list, Comparator<T> comparator) {
		ArrayList<T> result = new ArrayList<>();
		result.addAll(list);
		result.sort(comparator);
		return result;
	}

	public List<Lotrechte<?>> lotrechten() {
		return lotrechten;
	}

	public List<Integer> lotrechtennummern() {
		return lotrechtenNummern;
	}

	/**
	 * Shallow copy: the map is new but the point lists are shared.
	 */
	public Map<Integer, List<Punkt3D>> punkteNachLotrechte() {
		return new HashMap<>(punkteNachLotrechte);
	}

	public Optional<List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>>> verdichteteLotrechten() {
		return verdichteteLotrechten;
	}

	public Optional<Quantity<Length>> vertikalverdichtung() {
		return vertikalverdichtung;
	}

	public Optional<Quantity<Length>> horizontalverdichtung() {
		return horizontalverdichtung;
	}

	public Set<Integer> peilungsLotrechtenNr() {
		return peilungsLotrechtenNr;
	}

	/**
	 * Orders by elevation y ascending so the lowest point comes first; ties are broken by z.
	 */
	public final static Comparator<Punkt3D> nachWassertiefe = (P, Q) -> {
		int yCompare = Double.compare(P.y(), Q.y());
		return yCompare == 0 ? Double.compare(P.z(), Q.z()) : yCompare;
	};
}
