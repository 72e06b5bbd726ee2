/*
 * Implements MessstelleSpeichernRepository with saves that return fixed values and deletes that do
 * nothing, whatever the input.
 */
package luwa.marlin.eel.plugin.repository.fake;

import luwa.marlin.eel.domain.bearbeitung.messstelle.LokaleDatenbankSpeichernDaten;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessstelleSpeichernRepository;
import luwa.marlin.eel.domain.bearbeitung.messstelle.NichtPegelMessstelleSpeichernDaten;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeDatabase;

public class FakeMessstelleSpeichernRepository implements MessstelleSpeichernRepository {
    private final FakeDatabase db;

    public FakeMessstelleSpeichernRepository(final FakeDatabase db) {
        this.db = db;
    }

    @Override
    public MessstellenVerweis speichereNichtPegelMessstelle(final NichtPegelMessstelleSpeichernDaten nichtPegelMessstelle) throws Exception {
        // Builds a MessstellenVerweis with local database ID 1 and Messstellen number 0, so every
        // call yields a reference built from the same two constants.
        return MessstellenVerweis.inLokalerDatenbank(1L).fürMessstellenNummer(0L);
    }

    /**
     * Empty body, so deleting any reference, including one from speichereNichtPegelMessstelle,
     * changes nothing and throws nothing.
     */
    @Override
    public void löscheNichtPegelMessstelle(final MessstellenVerweis nichtPegelMessstellenVerweis) throws Exception {

    }

    @Override
    public long speichereLokaleDatenbank(final LokaleDatenbankSpeichernDaten lokaleDatenbank) throws Exception {
        // Returns 0, which differs from the local database ID 1 that speichereNichtPegelMessstelle
        // puts into its reference.
        return 0;
    }

    @Override
    public void löscheLokaleDatenbank(final long lokaleDatenbankID) throws Exception {

    }
}
