/*
 * Serves the Messquerschnitte of one station. It reads station_id and an optional namespace_id
 * from the query, builds a MessstellenVerweis from them, and streams the repository's result
 * through the serializer.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.eel.plugin.json.serializer.messstelle.MessquerschnittSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

/**
 * Lists the Messquerschnitte of a station as JSON.
 *
 * URL parameters: station_id (mandatory), namespace_id (the local database; absent means the
 * main database 0).
 */
public class MessquerschnitteHandler extends BaseHandler {

  public MessquerschnitteHandler(RepositoryProvider repositoryProvider) {
    super(repositoryProvider);
  }

  @Override
  public void handle(HttpServerExchange exchange) throws Exception {
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");

    Parameters parameter = new Parameters(exchange);

    // Without station_id the request is only logged, and the handler returns before connecting,
    // with no body written.
    if (!parameter.exists("station_id")) {
      Logger.log().warn("Fehlender URL-Parameter 'station_id' für Request zu Messquerschnitten");
      return;
    }

    // A missing namespace_id becomes 0, the main database. For example, station_id=17 alone refers
    // to station 17 in namespace 0.
    MessstellenVerweis messstellenVerweis =
        new MessstellenVerweis(parameter.mandatoryLong("station_id"), parameter.optionalLong("namespace_id").orElse(0L));

    Logger.log().info("Messquerschnitte für Messstelle " + messstellenVerweis + " angefordert");

    try (Repositories repositories = repositoryProvider().connect()) {
      // Headers and blocking mode are set after the connection opens, so a failing connect leaves
      // them unset. startBlocking is needed before getOutputStream.
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
      exchange.startBlocking();

      new MessquerschnittSerializer().write(exchange.getOutputStream(), repositories.messstellenRepository().messquerschnitte(messstellenVerweis));
    }
  }
}
