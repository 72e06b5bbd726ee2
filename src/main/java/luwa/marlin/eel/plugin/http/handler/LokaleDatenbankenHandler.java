/*
 * Serves the list of local databases: it connects to the repositories, asks the Messstellen
 * repository for them, and streams the serializer's output straight into the response.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.json.serializer.messstelle.LokaleDatenbankSerializer;
import luwa.marlin.logging.Logger;

/**
 * Lists all local databases (station namespaces) as JSON.
 */
public class LokaleDatenbankenHandler extends BaseHandler {

  public LokaleDatenbankenHandler(RepositoryProvider repositoryProvider) {
    super(repositoryProvider);
  }

  @Override
  public void handle(HttpServerExchange exchange) throws Exception {
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");

    Logger.log().info("Lokale Datenbanken angefordert");

    try (Repositories repositories = repositoryProvider().connect()) {
      // The content type and blocking mode are set only after connect succeeds. startBlocking must
      // come before getOutputStream, because handle runs on a worker thread and writes with
      // blocking IO.
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
      exchange.startBlocking();

      new LokaleDatenbankSerializer().write(exchange.getOutputStream(), repositories.messstellenRepository().lokaleDatenbanken());
    }
  }
}
