/*
 * Builds every repository the Repositories interface asks for, passing one FakeDatabase to those
 * that take a database, so repositories from the same instance share one database object. The
 * no-argument constructor seeds a new database with initial data from the Messstellen,
 * Abflussmessungs and Messgerue4te repositories. The other constructor uses a caller's database as
 * is. Each accessor creates a new repository object on every call, and withTransaction just runs
 * the action.
 */
package luwa.marlin.eel.plugin.repository.fake;

import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4tSpeichernRepository;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernRepository;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessstelleSpeichernRepository;
import luwa.marlin.eel.domain.repository.Action;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.SchlufcssellistenRepository;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.DeltaQRepository;
import luwa.marlin.qmeasurement.domain.repository.ErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.FilterRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;
import luwa.marlin.qmeasurement.domain.repository.TrockenprofilRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeAbflussmessungSpeichernRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeAbflussmessungsRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeDatabase;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeDeltaQRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeFilterRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeMessgerue4teRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeMessstellenRepository;
import luwa.marlin.qmeasurement.plugin.repository.fake.FakeTrockenprofilRepository;

public class FakeRepositories implements Repositories {
    /**
     * Set once at construction and handed to each repository that takes a database.
     */
    private final FakeDatabase db;

    public FakeRepositories() {
        // Delegates with a freshly seeded database, so each instance made this way starts from its
        // own copy of the initial data.
        this(fakeDatabaseWithInitialData());
    }

    /**
     * Uses the given database without seeding it, so a caller can supply its own contents or share
     * one database across several instances.
     */
    public FakeRepositories(final FakeDatabase db) {
        this.db = db;
    }

    private static FakeDatabase fakeDatabaseWithInitialData() {
        final var db = new FakeDatabase();

        // Each static addInitialData writes into the same new db before it is returned.
        FakeMessstellenRepository.addInitialData(db);
        FakeAbflussmessungsRepository.addInitialData(db);
        FakeMessgerue4teRepository.addInitialData(db);

        return db;
    }

    @Override
    public Messgerue4teRepository messgeräteRepository() {
        // A new object on every call, each wrapping the same db.
        return new FakeMessgerue4teRepository(db);
    }

    @Override
    public AbflussmessungsRepository abflussmessungsRepository() {
        return new FakeAbflussmessungsRepository(db);
    }

    @Override
    public DeltaQRepository deltaQRepository() {
        // Built without db, as are the Schlufcssellisten and Filter repositories below, so these
        // three share no state through it.
        return new FakeDeltaQRepository();
    }

    @Override
    public TrockenprofilRepository trockenprofilRepository() {
        return new FakeTrockenprofilRepository(db);
    }

    @Override
    public MessstellenRepository messstellenRepository() {
        return new FakeMessstellenRepository(db);
    }

    @Override
    public SchlufcssellistenRepository schlüssellistenRepository() {
        // This repository returns an empty list for every key list.
        return new FakeSchlufcssellistenRepository();
    }

    @Override
    public FilterRepository filterRepository() {
        return new FakeFilterRepository();
    }

    @Override
    public AbflussmessungSpeichernRepository abflussmessungSpeichernRepository() {
        return new FakeAbflussmessungSpeichernRepository(db);
    }

    @Override
    public ErgebnisseSpeichernRepository ergebnisseSpeichernRepository() {
        return new FakeErgebnisseSpeichernRepository(db);
    }

    @Override
    public Messgerue4tSpeichernRepository messgerätSpeichernRepository() {
        return new FakeMessgerue4tSpeichernRepository(db);
    }

    @Override
    public MessstelleSpeichernRepository messstelleSpeichernRepository() {
        return new FakeMessstelleSpeichernRepository(db);
    }

    @Override
    public MessquerschnitteSpeichernRepository messquerschnitteSpeichernRepository() {
        return new FakeMessquerschnitteSpeichernRepository(db);
    }

    @Override
    public void withTransaction(final Action action) throws Exception {
        // Runs the action directly with no begin, commit or rollback; an exception from the action
        // propagates unchanged, and changes already made to db stay.
        action.run();
    }

    /**
     * Releases nothing, so db and any repositories obtained earlier are left untouched.
     */
    @Override
    public void close() throws Exception {

    }
}
