/*
 * Loads a discharge measurement, computes its results through AbflussmessungsBerechnung, and saves
 * them unless the new calculation mode is requested. The overloads form a chain: an existing
 * Abflussmessung is reduced to its id, an id with Repositories is split into single repositories,
 * and the last overload does the work. It returns an empty Optional when the id is unknown, when
 * there is no vertical, or when the calculation yields nothing. A missing station only logs a
 * warning and is passed on as empty.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.Optional;

import luwa.marlin.eel.domain.berechnung.repository.eichgleichung.CachedEichgleichungsProvider;
import luwa.marlin.eel.domain.berechnung.repository.eichgleichung.RepositoryEichgleichungsProvider;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.ErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;

public class PersistierendeBerechnung
{
	/**
	 * Berechnet die Ergebnisse (und speichert sie), falls noch nicht geschehen
	 * (nur falls es sich nicht um eine neue Berechnungsart handelt)
	 */
	public Optional<Abflussmessung> berechneErgebnisseFallsNochNichtGeschehen(Abflussmessung abflussmessung, Repositories repositories, boolean neueBerechnungsart)
	{
		// In the new mode, the results are computed again even when they are present.
		if (abflussmessung.ergebnisse().isPresent() && !neueBerechnungsart)
		{
			return Optional.of(abflussmessung);
		}

		return berechneErgebnisse(abflussmessung, repositories, neueBerechnungsart);
	}

	private Optional<Abflussmessung> berechneErgebnisse(Abflussmessung abflussmessung, Repositories repositories, boolean neueBerechnungsart)
	{
		// A measurement without an id throws. Only its id is used, and the calculation runs on the
		// copy the repository returns.
		long abflussmessungsId = abflussmessung
										.id()
										.orElseThrow(() -> new IllegalArgumentException("Abflussmessung muss eine ID haben, damit die Berechnungsergebnisse gespeichert werden können"));

		return berechneErgebnisse(abflussmessungsId, repositories, neueBerechnungsart);
	}

	/** Holt Abflussmessung, berechnet die Ergebnisse und speichert sie (nur falls es sich nicht um eine neue Berechnungsart handelt) */
	public Optional<Abflussmessung> berechneErgebnisse(long abflussmessungsId, Repositories repositories, boolean neueBerechnungsart)
	{
		Logger.log().info("Berechne Abflussmessung " + abflussmessungsId);

		ErgebnisseSpeichernRepository ergebnisseSpeichernRepository = repositories.ergebnisseSpeichernRepository();
		AbflussmessungsRepository abflussmessungsRepository = repositories.abflussmessungsRepository();
		Messgerue4teRepository messgeräteRepository = repositories.messgeräteRepository();
		MessstellenRepository messstellenRepository = repositories.messstellenRepository();

		return berechneErgebnisse(abflussmessungsId, abflussmessungsRepository, ergebnisseSpeichernRepository, messgeräteRepository, messstellenRepository, neueBerechnungsart);
	}

	public Optional<Abflussmessung> berechneErgebnisse(long abflussmessungsId, AbflussmessungsRepository abflussmessungsRepository, ErgebnisseSpeichernRepository ergebnisseSpeichernRepository,
			Messgerue4teRepository messgeräteRepository, MessstellenRepository messstellenRepository, boolean neueBerechnungsart)
	{
		Optional<Abflussmessung> abflussmessungOptional = abflussmessungsRepository.abflussmessung(abflussmessungsId);

		// An unknown id gives an empty result, with nothing logged.
		if (abflussmessungOptional.isEmpty())
		{
			return Optional.empty();
		}

		Abflussmessung abflussmessung = abflussmessungOptional.get();

		Optional<Messstelle> messstelleOptional = messstellenRepository.messstelle(abflussmessung.messstellenVerweis());
		// The calculation still runs without a station; the empty Optional is passed through.
		if (messstelleOptional.isEmpty())
		{
			Logger.log().warn("Messstelle " + abflussmessung.messstellenVerweis() + " für Abflussmessung " + abflussmessungsId + " nicht gefunden");
		}
		Logger.log().info("Messtelle " + abflussmessung.messstellenVerweis() + " am " + abflussmessung.messzeitpunkt());
		Logger.log().info("Lotrechten: " + abflussmessung.lotrechtenFürBerechnung().size());

		// No vertical means no calculation and no save.
		if (abflussmessung.lotrechtenFürBerechnung().isEmpty())
		{
			Logger.log().warn("Keine Lotrechte, daher keine Berechnung.");
			return Optional.empty();
		}

		// The provider chain is built anew for each call, so nothing it holds outlives this
		// calculation.
		Optional<AbflussmessungErgebnisse> abflussmessungErgebnisse = AbflussmessungsBerechnung.berechneErgebnisseFür(
				new CachedEichgleichungsProvider(new RepositoryEichgleichungsProvider(messgeräteRepository)),
				abflussmessung,
				messstelleOptional,
				neueBerechnungsart);

		if (abflussmessungErgebnisse.isEmpty())
		{
			return Optional.empty();
		}

		// The returned measurement, not the loaded one, carries the results, and it is the one
		// saved and returned.
		Abflussmessung berechneteAbflussmessung = abflussmessung.mitErgebnissen(abflussmessungErgebnisse.get());

		// Results are saved only in the old mode; in the new mode they are returned without being
		// persisted.
		if (!neueBerechnungsart)
		{
			ergebnisseSpeichernRepository.speichereErgebnisse(berechneteAbflussmessung);

			Logger.log().info("Abflussmessung berechnet und gespeichert.");
		}

		return Optional.of(berechneteAbflussmessung);
	}
}
