package luwa.marlin.eel.plugin.http;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;

import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.qmeasurement.plugin.repository.sql.TestDatenbank;

/**
 * Der WebServer, wie Main ihn startet, einmal je Testlauf auf einem freien Port von localhost, auf der
 * In-Memory-Datenbank aus PEGELDATEN_DB_URL (siehe pom.xml) mit Schema und Stammdaten der stubs.
 */
public final class TestServer {
  private static String basis;
  private static Connection datenbank;
  /**
   * One client serves all requests of the run.
   */
  private static final HttpClient client = HttpClient.newHttpClient();

  private TestServer() { }

  /**
   * Synchronized so that concurrent first calls start only one server and one database.
   */
  public static synchronized String basis() throws Exception {
    if (basis == null) {
      // The database is created before the server starts, and the connection stays open for the
      // whole run.
      datenbank = TestDatenbank.erstelle("pegeldaten");
      int port;
      // Port 0 makes the system pick a free port. The socket is closed so the server can bind that
      // port.
      try (var socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      new WebServer().startFor(new ConfiguredNetwork("localhost", port));
      basis = "http://localhost:" + port;
    }
    return basis;
  }

  /** Die Verbindung zur Datenbank des Servers, um Geschriebenes zu prüfen. */
  public static Connection datenbank() throws Exception {
    // Starts the server and the database if that has not happened yet.
    basis();
    return datenbank;
  }

  public static HttpResponse<String> get(String pfad) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(basis() + pfad)).build(), HttpResponse.BodyHandlers.ofString());
  }

  public static HttpResponse<String> post(String pfad, String body, String contentType) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(basis() + pfad)).header("Content-Type", contentType)
        .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }
}
