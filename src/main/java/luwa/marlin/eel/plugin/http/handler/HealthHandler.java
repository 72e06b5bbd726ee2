/*
 * Answers a health check by opening and closing a repository connection before sending a fixed
 * JSON status.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;

/**
 * Reports that the server can reach its database: {"status":"UP"}. A failing connect escapes as in
 * the other handlers.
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

    // The status is sent inside the try, so it goes out only if connect succeeds. The connection
    // is closed right afterwards because nothing is read from it.
    try (Repositories repositories = repositoryProvider().connect()) {
      exchange.getResponseSender().send("{\"status\":\"UP\"}");
    }
  }
}
