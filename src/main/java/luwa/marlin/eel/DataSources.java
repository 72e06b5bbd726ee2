package luwa.marlin.eel;

import java.sql.SQLException;

import javax.sql.DataSource;

import luwa.marlin.database.OhydDatenbank;
import luwa.marlin.database.PegeldatenDatenbank;

/**
 * {@link DataSource}-Bereitstellung für die Pegeldaten- und die OHYD-Datenbank,
 * jeweils konfiguriert über die Umgebungsvariablen des Systems.
 */
public class DataSources {
  /**
   * A new data source is built on every call from the current environment, so callers that need
   * one shared pool must hold on to the result.
   */
  public DataSource pegeldatenDataSource() throws SQLException {
    return PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource();
  }

  public DataSource ohydDataSource() throws SQLException {
    return OhydDatenbank.fromSystemEnvironment().createAsDataSource();
  }
}
