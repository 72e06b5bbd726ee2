/*
 * Hands out SQL-backed repositories that all work on one JDBC connection held by the
 * SQLRepositories instance. Each accessor builds a new repository object on every call and nothing
 * is cached, so two calls give two objects sharing the same connection. withTransaction groups
 * whatever those repositories do inside its action into one commit or rollback. close ends the
 * connection, after which none of the handed-out repositories can reach the database.
 */
package luwa.marlin.eel.plugin.repository.sql;

import java.sql.Connection;

import luwa.marlin.configuration.RuntimeMode;
import luwa.marlin.configuration.stammdaten.Stammdaten;
import luwa.marlin.configuration.stammdaten.StammdatenKonfiguration;
import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4tSpeichernRepository;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernRepository;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessstelleSpeichernRepository;
import luwa.marlin.eel.domain.repository.Action;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.SchlufcssellistenRepository;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.DeltaQRepository;
import luwa.marlin.qmeasurement.domain.repository.ErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.FilterRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;
import luwa.marlin.qmeasurement.domain.repository.TrockenprofilRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLAbflussmessungSpeichernRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLAbflussmessungsRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLDeltaQRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLFilterRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLGProTrockenprofilRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLMessgerue4teRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLMessstellenRepository;

public class SQLRepositories implements Repositories {
    /**
     * Owned by this object and closed by close(). Every repository created here receives this same
     * reference, so their statements share its transaction state.
     */
    private final Connection connection;

    /**
     * Static, so it is read once when the class is initialised and shared by all instances. It
     * only supplies view names to the Trockenprofil and Messstellen repositories.
     */
    private static final Stammdaten stammdaten = StammdatenKonfiguration.stammdaten();


    public SQLRepositories(Connection connection) {
        this.connection = connection;
    }

    @Override
    public Messgerue4teRepository messgeräteRepository() {
        return new SQLMessgerue4teRepository(connection);
    }

    @Override
    public AbflussmessungsRepository abflussmessungsRepository() {
        return new SQLAbflussmessungsRepository(connection);
    }

    @Override
    public DeltaQRepository deltaQRepository() {
        return new SQLDeltaQRepository(connection);
    }

    @Override
    public TrockenprofilRepository trockenprofilRepository() {
        // The table name is chosen anew on every call, so a change of runtime mode takes effect
        // for repositories created afterwards.
        return new SQLGProTrockenprofilRepository(connection, gproTabellenname(), stammdaten.pegelnullpunktView());
    }

    /**
     * Returns the test table only when the current mode is development; any other mode gets the
     * remote view name.
     */
    private String gproTabellenname() {
        RuntimeMode runtimeMode = RuntimeMode.current();

        if (runtimeMode == RuntimeMode.development) {
            return "TEST_GPRO_TROCKENPROFIL";
        }

        return "gpro.gpr_qtool_ppunkte_v@sde_geo_read";
    }


    @Override
    public MessstellenRepository messstellenRepository() {
        return new SQLMessstellenRepository(connection, stammdaten.pegeldatenView());
    }

    @Override
    public SchlufcssellistenRepository schlüssellistenRepository() {
        return new SQLSchlufcssellistenRepository(connection);
    }

    @Override
    public FilterRepository filterRepository() {
        return new SQLFilterRepository(connection);
    }

    @Override
    public AbflussmessungSpeichernRepository abflussmessungSpeichernRepository() {
        // Gets its own fresh Ergebnisse repository on the same connection, so a saved measurement
        // and its results join one transaction when run inside withTransaction.
        return new SQLAbflussmessungSpeichernRepository(connection, ergebnisseSpeichernRepository());
    }

    @Override
    public ErgebnisseSpeichernRepository ergebnisseSpeichernRepository() {
        return new SQLErgebnisseSpeichernRepository(connection);
    }

    @Override
    public Messgerue4tSpeichernRepository messgerätSpeichernRepository() {
        return new SQLMessgerue4tSpeichernRepository(connection);
    }

    @Override
    public MessstelleSpeichernRepository messstelleSpeichernRepository() {
        return new SQLMessstelleSpeichernRepository(connection);
    }

    @Override
    public MessquerschnitteSpeichernRepository messquerschnitteSpeichernRepository() {
        // Goes through trockenprofilRepository(), so it uses the same runtime-mode-dependent table
        // name and Pegelnullpunkt view.
        return new SQLMessquerschnitteSpeichernRepository(connection, trockenprofilRepository());
    }

    @Override
    public void withTransaction(Action action) throws Exception {
        // Auto-commit is switched off for the action and back on afterwards, so later work on this
        // connection is committed again as it runs.
        connection.setAutoCommit(false);

        try {
            // The commit runs only if the action returns normally. Any Exception it throws is
            // logged, rolled back and rethrown to the caller; if the rollback itself fails, its
            // SQLException propagates instead.
            action.run();
            connection.commit();
        } catch (Exception e) {
            Logger.log().stackTrace(e);
            connection.rollback();
            throw e;
        } finally {
            // Auto-commit is restored whether the action succeeded or failed.
            connection.setAutoCommit(true);
        }
    }

    /**
     * closes the connection to the database
     */
    @Override
    public void close() throws Exception {
        // JDBC operations on a closed connection throw SQLException, so repositories obtained
        // earlier fail on their next query.
        connection.close();
    }
}
