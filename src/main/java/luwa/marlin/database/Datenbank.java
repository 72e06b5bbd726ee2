/*
 * Reads a database's URL, user and password from the environment once, at construction, and wraps
 * them in a minimal DataSource that opens a new DriverManager connection on every request.
 * Subclasses supply the prefix and a default URL. The default user is "sa" and the default
 * password is empty.
 */
package luwa.marlin.database;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

/**
 * Verbindungsdaten einer Datenbank aus den Umgebungsvariablen {@code <PREFIX>_DB_URL},
 * {@code <PREFIX>_DB_USER} und {@code <PREFIX>_DB_PASSWORD}; die URL allein wählt den Treiber.
 */
abstract class Datenbank {
  private final String url;
  private final String user;
  private final String password;

  Datenbank(String prefix, String defaultUrl) {
    this.url = System.getenv().getOrDefault(prefix + "_DB_URL", defaultUrl);
    this.user = System.getenv().getOrDefault(prefix + "_DB_USER", "sa");
    this.password = System.getenv().getOrDefault(prefix + "_DB_PASSWORD", "");
  }

  /**
   * Each getConnection opens a fresh connection with no pooling. Logging and login timeout go to
   * DriverManager's static settings, so setting them on one DataSource changes them for all of
   * them.
   */
  public DataSource createAsDataSource() throws SQLException {
    return new DataSource() {
      @Override
      public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
      }

      @Override
      public Connection getConnection(String otherUser, String otherPassword) throws SQLException {
        // Uses the configured URL with the credentials the caller passes instead of the configured
        // ones.
        return DriverManager.getConnection(url, otherUser, otherPassword);
      }

      @Override
      public PrintWriter getLogWriter() {
        return DriverManager.getLogWriter();
      }

      @Override
      public void setLogWriter(PrintWriter out) {
        DriverManager.setLogWriter(out);
      }

      @Override
      public void setLoginTimeout(int seconds) {
        DriverManager.setLoginTimeout(seconds);
      }

      @Override
      public int getLoginTimeout() {
        return DriverManager.getLoginTimeout();
      }

      @Override
      public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
      }

      @Override
      public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("Keine Hülle um " + iface);
      }

      @Override
      public boolean isWrapperFor(Class<?> iface) {
        return false;
      }
    };
  }
}
