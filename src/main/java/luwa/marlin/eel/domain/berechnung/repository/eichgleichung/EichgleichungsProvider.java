package luwa.marlin.eel.domain.berechnung.repository.eichgleichung;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;

/**
 * Having a single method, a lambda or method reference can be passed wherever a provider is
 * expected.
 */
@FunctionalInterface
public interface EichgleichungsProvider {

    /**
     * Liefert die Eichgleichung für einen Messflügel.
     *
     * @param messflügelId Die ID des Messflügels.
     * @return Die Eichgleichung für den angegebenen Messflügel.
     */
    Optional<Eichgleichung> eichgleichungFürMessflügel(final long messflügelId);
}
