/*
 * Opens a new connection from the data source on each connect() call and wraps it in its own
 * SQLRepositories instance, so separate callers do not share a connection.
 */
package luwa.marlin.eel.plugin.repository.sql;

import java.sql.SQLException;

import javax.sql.DataSource;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;

/**
 * Provides SQL based repositories. This is a facade exposing
 * these repositories.
 */
public class SQLRepositoryProvider implements RepositoryProvider {
    private final DataSource dataSource;

    public SQLRepositoryProvider(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Repositories connect() throws SQLException {
        // Closing the returned object closes this connection.
        return new SQLRepositories(dataSource.getConnection());
    }
}
