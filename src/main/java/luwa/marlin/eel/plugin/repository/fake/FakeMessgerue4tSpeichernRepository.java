/*
 * Implements Messgerue4tSpeichernRepository with seven save methods that each ignore their
 * argument and return 0. Nothing is written to the FakeDatabase passed to the constructor, so
 * every saved item gets the same ID.
 */
package luwa.marlin.eel.plugin.repository.fake;

import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4tSpeichernRepository;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeDatabase;

public class FakeMessgerue4tSpeichernRepository implements Messgerue4tSpeichernRepository {
    private final FakeDatabase db;

    /**
     * Takes the database that FakeRepositories shares among its repositories, so this object is
     * built like the others.
     */
    public FakeMessgerue4tSpeichernRepository(final FakeDatabase db) {
        this.db = db;
    }

    @Override
    public long speichereMessflügel(final Messflufcgel messflügel) throws Exception {
        // Returns 0 for every Messflufcgel, null included, since the argument is never
        // dereferenced; IDs from repeated saves are equal.
        return 0;
    }

    @Override
    public long speichereEichgleichung(final Eichgleichung eichgleichung) throws Exception {
        return 0;
    }

    @Override
    public long speichereFlügelkörper(final Flufcgelkuf6rper flügelkörper) throws Exception {
        return 0;
    }

    @Override
    public long speichereSchaufel(final Schaufel schaufel) throws Exception {
        return 0;
    }

    @Override
    public long speichereZählgerät(final Zue4hlgerue4t zählgerät) throws Exception {
        return 0;
    }

    @Override
    public long speichereBediengerät(final Bediengerue4t bediengerät) throws Exception {
        return 0;
    }

    @Override
    public long speichereSonde(final Sonde sonde) throws Exception {
        // Like the other save methods here, it never throws, despite the declared throws clause.
        return 0;
    }
}
