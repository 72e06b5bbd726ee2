package luwa.marlin.eel.domain.berechnung.repository.eichgleichung;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;

/**
 * Implementiert ein {@link EichgleichungsProvider}, das seine Daten aus einem {@link Messgerue4teRepository}
 * bezieht.
 */
public class RepositoryEichgleichungsProvider implements EichgleichungsProvider {

    /**
     * Every call goes straight to this repository; caching is added only by wrapping in
     * CachedEichgleichungsProvider.
     */
    private final Messgerue4teRepository repository;

    /**
     * Erzeugt ein neues {@link RepositoryEichgleichungsProvider}.
     *
     * @param repository {@link Messgerue4teRepository} aus dem die Informationen gelesen werden.
     */
    public RepositoryEichgleichungsProvider(final Messgerue4teRepository repository) {
        this.repository = repository;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Eichgleichung> eichgleichungFürMessflügel(final long messflügelId) {
        // The repository's Optional is returned unchanged, so an empty result from it passes
        // through as is.
        return repository.eichgleichungFürMessflügel(messflügelId);
    }
}
