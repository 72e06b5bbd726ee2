/*
 * Implements MessquerschnitteSpeichernRepository with an empty save method, so any
 * MessquerschnitteSpeichernDaten, null included, is accepted and discarded.
 */
package luwa.marlin.eel.plugin.repository.fake;

import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernDaten;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeDatabase;

public class FakeMessquerschnitteSpeichernRepository implements MessquerschnitteSpeichernRepository {
    private final FakeDatabase db;

    public FakeMessquerschnitteSpeichernRepository(final FakeDatabase db) {
        this.db = db;
    }

    /**
     * Returns normally with no effect, so a caller cannot observe whether a save happened.
     */
    @Override
    public void speichereMessquerschnitte(final MessquerschnitteSpeichernDaten messquerschnitte) {

    }
}
