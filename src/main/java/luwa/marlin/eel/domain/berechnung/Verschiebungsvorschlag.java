/*
 * Suggests how far to move a dry profile sideways so that it best fits the wet profile built from
 * a discharge measurement. berechneFür loads the measurement and its protocol, takes the first dry
 * profile name valid at the start of measuring, loads the first dry profile of that name and any
 * stored shift, and then hands all of these to the search. The search turns both profiles into 2D
 * point lists, builds candidate shifts from the dry points, scores each by the absolute area
 * between the two polylines, and keeps the lowest score, adding the stored shift when one exists.
 */
package luwa.marlin.eel.domain.berechnung;

import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.darstellung.Feuchtprofil;
import luwa.marlin.eel.plugin.math.PolylineDifference;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.eel.plugin.math.Range;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class Verschiebungsvorschlag
{
	/**
	 * The suggested shift; the search always builds it in metres.
	 */
	private Quantity<Length> verschiebung;

	public Verschiebungsvorschlag(Quantity<Length> verschiebung)
	{
		this.verschiebung = verschiebung;
	}

	public static Verschiebungsvorschlag berechneFür(Repositories repositories, long abflussmessungsId) throws SQLException
	{
		AbflussmessungsRepository abflussmessungsRepository = repositories.abflussmessungsRepository();

		// An unknown id makes get() throw NoSuchElementException; the same holds for the protocol
		// and the cross-section below.
		Abflussmessung abflussmessung = abflussmessungsRepository.abflussmessung(abflussmessungsId).get();

		Feuchtprofil feuchtprofil = new Feuchtprofil(abflussmessung);

		long messstellenNummer = abflussmessung.messstellenVerweis().messstellenNummer();

		Erfassungsprotokoll erfassungsprotokoll = abflussmessungsRepository.erfassungsprotokollFürAbflussmessung(abflussmessungsId).get();

		Messquerschnitt messquerschnitt = erfassungsprotokoll.messstelle().messquerschnitt().get();

		ZonedDateTime messzeitpunkt = erfassungsprotokoll.kopfinformationen().zeitpunktMessbeginn();

		// The first name valid at the measurement start is used; an empty list throws
		// IndexOutOfBoundsException.
		String trockenprofilName = messquerschnitt.trockenprofilNameZumZeitpunkt(messzeitpunkt).get(0);

		Trockenprofilteil trockenprofil = repositories.trockenprofilRepository().trockenprofil(messstellenNummer, trockenprofilName).get(0);

		Optional<Quantity<Length>> aktuelleVerschiebung = repositories.trockenprofilRepository().trockenprofilVerschiebung(trockenprofilName);

		return verschiebungFürMinimaleFlächeZwischenProfilen(feuchtprofil, trockenprofil, aktuelleVerschiebung);
	}

	private static Verschiebungsvorschlag verschiebungFürMinimaleFlächeZwischenProfilen(Feuchtprofil feuchtprofil, Trockenprofilteil trockenprofil, Optional<Quantity<Length>> aktuelleVerschiebung)
	{
		// The third coordinate is dropped, and points keep the iteration order of the map that
		// punkte() returns.
		List<Punkt2D> feuchtprofilPunkte = feuchtprofil.punkte().values().stream().map(punkt3D -> new Punkt2D(punkt3D.x(), punkt3D.y())).collect(Collectors.toList());
		// x is the distance in metres, and y is the depth in centimetres.
		List<Punkt2D> trockenprofilPunkte = trockenprofil.punkte().stream().map(profilpunkt -> new Punkt2D(profilpunkt.abstand().to(Units.METRE).getValue().doubleValue(), profilpunkt.tiefe().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue())).collect(Collectors.toList());

		// No trockenprofil points, or no feuchtprofil points? Can't do anything here.
		if (trockenprofilPunkte.isEmpty() || feuchtprofilPunkte.isEmpty())
		{
			// With nothing to compare, the suggestion is a zero shift rather than an error.
			return new Verschiebungsvorschlag(Quantities.getQuantity(0.0, Units.METRE));
		}

		// Shift the trockenprofil as far right as possible, without exceeding the borders of the feuchtprofil
		double max = trockenprofilPunkte.get(trockenprofilPunkte.size() - 1).x() - Range.ofLine(feuchtprofilPunkte).length();

		// Each dry point with x at or below max gives the shift that would put it on the first wet
		// point. Example: the last dry x is 10 and the wet range length is 6, so max is 4. Dry x
		// values 0, 2, 4 and 7 give candidates for 0, 2 and 4 only, and with a first wet x of 1
		// these are 1, −1 and −3.
		List<Double> möglicheVorschläge = trockenprofilPunkte.stream().filter(punkt -> punkt.x() <= max).map(punkt -> feuchtprofilPunkte.get(0).x() - punkt.x()).collect(Collectors.toList());

		if (möglicheVorschläge.isEmpty())
		{
			// No dry point lies far enough left, so a zero shift is returned.
			return new Verschiebungsvorschlag(Quantities.getQuantity(0.0, Units.METRE));
		}

		// Each score sits at the same index as its candidate in möglicheVorschläge, which the
		// lookup of the best index relies on.
		ArrayList<Double> bewertung = new ArrayList<>();

		// Each candidate is scored by the area between the Feuchtprofil and the Trockenprofil
		// shifted by that candidate.
		möglicheVorschläge.stream().forEach(vorschlag -> bewertung.add(new PolylineDifference(feuchtprofilPunkte, verschoben(trockenprofilPunkte, vorschlag)).absArea()));

		// find the best and return it
		int besterIndex = 0;
		// A strict comparison keeps the earliest of several equal scores.
		double besterWert = bewertung.get(0);

		for (int i = 1; i < möglicheVorschläge.size(); i++)
		{
			// The smallest area wins.
			if (bewertung.get(i) < besterWert)
			{
				besterIndex = i;
				besterWert = bewertung.get(i);
			}
		}

		// add the current suggestion to the new one in case of a movement of the border

		if (aktuelleVerschiebung.isPresent())
		{
			// The new offset is relative to the profile as it is already shifted, so the stored
			// shift is added to give an absolute value.
			return new Verschiebungsvorschlag(Quantities.getQuantity(möglicheVorschläge.get(besterIndex), Units.METRE).add(aktuelleVerschiebung.get()));
		}

		return new Verschiebungsvorschlag(Quantities.getQuantity(möglicheVorschläge.get(besterIndex), Units.METRE));
	}

	/**
	 * Returns a new list with every x moved by verschiebung and y kept; the input list is not
	 * changed.
	 */
	private static List<Punkt2D> verschoben(List<Punkt2D> punkte, double verschiebung)
	{
		return punkte.stream().map(punkt -> new Punkt2D(punkt.x() + verschiebung, punkt.y())).collect(Collectors.toList());
	}

	public Quantity<Length> verschiebung()
	{
		return verschiebung;
	}
}
