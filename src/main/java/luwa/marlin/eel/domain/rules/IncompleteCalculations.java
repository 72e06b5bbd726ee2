package luwa.marlin.eel.domain.rules;

import java.util.Optional;

import luwa.marlin.eel.domain.berechnung.berechner.PersistierendeBerechnung;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungBewertenDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungSpeichernRepository;

/**
 * Diese Klasse führt die Funktionalität für unvollständige Berechnungen durch.
 */
public class IncompleteCalculations {

    /**
     * Berechnet alle zusätzlichen Ergebnisse und setzt den Status der Abflussmessung unter bestimmten Bedingungen
     * entsprechend an, wenn die in der Eingabe direkt eingegebenen Ergebnisse leer sind. Ist dies der Fall, wird
     * eine Berechnung gestartet und versucht eine Q-Zahl zu bestimmen. Ist das nicht möglich, wird der Prüfstatus
     * der Abflussmessung auf {@link Prufcfstatus#unvollständigeEingabe} gesetzt.
     *
     * @param data {@link AbflussmessungSpeichernDaten} der gespeichert wird.
     * @param repositories {@link Repositories} mit Zugriff auf die Datenbank.
     * @param neueBerechnungsart Soll nach der neuen oder alten Berechnungsart berechnet werden?
     * @return die ID der gespeicherten Abflussmessung.
     */
    public long calculateFor(final AbflussmessungSpeichernDaten data, final Repositories repositories, final boolean neueBerechnungsart) {
        // The same Repositories instance, and with it the same connection, is used for saving,
        // calculating and rating.
        final AbflussmessungSpeichernRepository measurementSaveRepository = repositories.abflussmessungSpeichernRepository();

        // The measurement is saved first so the calculation can load it again by this ID.
        final long measurementId = measurementSaveRepository.speichereAbflussmessung(data);
        // Directly entered results take the place of a calculation, and then the status stays as
        // saving left it.
        if (data.direktEingegebeneErgebnisse().isEmpty()) {
            final Optional<Abflussmessung> calculationResult = performCalculation(repositories, measurementId, neueBerechnungsart);
            // A found result leads to ungeprüft, no result to unvollständigeEingabe; in both cases
            // the quality is set back to bewertungNochNichtVergeben and the remark from the input
            // is kept.
            measurementSaveRepository.bewerteAbflussmessung(new AbflussmessungBewertenDaten(
                measurementId,
                calculationResult
                    .map(r -> Prufcfstatus.ungeprüft)
                    .orElse(Prufcfstatus.unvollständigeEingabe),
                Qualitue4t.bewertungNochNichtVergeben,
                data.bemerkung()
            ));
        }

        // The ID is returned even when the calculation produced no result, because the measurement
        // is saved in either case.
        return measurementId;
    }

    private Optional<Abflussmessung> performCalculation(final Repositories repositories, final long measurementId, final boolean neueBerechnungsart) {
        // A new calculator is made for each call, so it holds no state from one measurement to the
        // next.
        final PersistierendeBerechnung persistingCalculator = new PersistierendeBerechnung();

        return persistingCalculator.berechneErgebnisse(
            measurementId,
            repositories.abflussmessungsRepository(),
            repositories.ergebnisseSpeichernRepository(),
            repositories.messgeräteRepository(),
            repositories.messstellenRepository(),
            neueBerechnungsart
        );
    }
}
