/*
 * Answers every request with the same view: the Content-Type header comes from the view, and the
 * rendered text is sent encoded as UTF-8. The view renders again on each request.
 */
package luwa.marlin.web.beispielseite;

import static java.nio.charset.StandardCharsets.UTF_8;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

import luwa.marlin.web.OutputView;

/**
 * Liefert eine {@link OutputView} aus.
 */
public class EinstiegsseiteHandler implements HttpHandler {
  private final OutputView view;

  public EinstiegsseiteHandler(OutputView view) {
    this.view = view;
  }

  @Override
  public void handleRequest(HttpServerExchange exchange) throws Exception {
    exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, view.contentType());
    // Encodes as UTF-8 whatever charset contentType names, so the two must agree.
    exchange.getResponseSender().send(view.render(), UTF_8);
  }
}
