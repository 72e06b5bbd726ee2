package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;
import io.undertow.util.StatusCodes;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.logging.Logger;

/**
 * Reports whether the server can reach its database: {"status":"UP"}, or 503 with
 * {"status":"DOWN"}.
 */
public class HealthHandler extends BaseHandler {

  public HealthHandler(RepositoryProvider repositoryProvider) {
    super(repositoryProvider);
  }

  @Override
  public void handle(HttpServerExchange exchange) throws Exception {
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");
    exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);

    boolean erreichbar;
    try (Repositories repositories = repositoryProvider().connect()) {
      erreichbar = true;
    } catch (Exception e) {
      Logger.log().warn("Datenbank nicht erreichbar: " + e.getMessage());
      erreichbar = false;
    }

    if (!erreichbar) {
      exchange.setStatusCode(StatusCodes.SERVICE_UNAVAILABLE);
    }
    exchange.getResponseSender().send(erreichbar ? "{\"status\":\"UP\"}" : "{\"status\":\"DOWN\"}");
  }
}
