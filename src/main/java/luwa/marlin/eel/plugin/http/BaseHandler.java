package luwa.marlin.eel.plugin.http;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

import luwa.marlin.eel.domain.repository.RepositoryProvider;

/**
 * Base of the handlers that read from the repositories. They block on the database and on the
 * request and response streams, so each request leaves the IO thread before handle runs.
 */
public abstract class BaseHandler implements HttpHandler {

  private final RepositoryProvider repositoryProvider;

  protected BaseHandler(RepositoryProvider repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  protected RepositoryProvider repositoryProvider() {
    return repositoryProvider;
  }

  public abstract void handle(HttpServerExchange exchange) throws Exception;

  @Override
  public void handleRequest(HttpServerExchange exchange) throws Exception {
    // Undertow calls this on an IO thread first; dispatch runs this handler again on a worker
    // thread, where isInIoThread is false, so handle runs there.
    if (exchange.isInIoThread()) {
      exchange.dispatch(this);
      return;
    }
    handle(exchange);
  }
}
