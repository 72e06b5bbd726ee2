package luwa.marlin.eel.domain.berechnung.repository.eichgleichung;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;

/**
 * Diese Klasse cached Eichgleichungen für Messflügel.
 */
public class CachedEichgleichungsProvider implements EichgleichungsProvider {

    /**
     * The cache adds no synchronization, so the delegate is only protected from concurrent access
     * by callers.
     */
    private final EichgleichungsProvider eichgleichungsProvider;

    /**
     * Keyed by Messflügel ID; an empty Optional is stored too, so a Messflügel without
     * Eichgleichung is looked up in the delegate only once.
     */
    private final Map<Long, Optional<Eichgleichung>> gecachteEichgleichungen;

    /**
     * Erzeugt einen neuen {@link CachedEichgleichungsProvider}.
     *
     * @param eichgleichungsProvider {@link EichgleichungsProvider} zum ermitteln der Eichgleichung für einen
     *               bestimmten Messflügel. Darf nicht null sein.
     */
    public CachedEichgleichungsProvider(final EichgleichungsProvider eichgleichungsProvider) {
        this.eichgleichungsProvider = eichgleichungsProvider;
        // HashMap is not thread-safe and entries are never evicted, so one instance is meant for
        // one bounded piece of work, not for sharing across threads.
        this.gecachteEichgleichungen = new HashMap<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Eichgleichung> eichgleichungFürMessflügel(final long messflügelId) {
        // containsKey rather than a null check on get, so that cached empty results are told apart
        // from IDs not yet asked for.
        if (gecachteEichgleichungen.containsKey(messflügelId)) {
            return gecachteEichgleichungen.get(messflügelId);
        }

        final Optional<Eichgleichung> eichgleichung =
            eichgleichungsProvider.eichgleichungFürMessflügel(messflügelId);
        // Storing before returning means a later change in the delegate's data is not seen by this
        // instance.
        gecachteEichgleichungen.put(messflügelId, eichgleichung);
        return eichgleichung;
    }
}
