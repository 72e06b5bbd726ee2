package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import luwa.marlin.eel.domain.berechnung.Verschiebungsvorschlag;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.eel.plugin.json.serializer.VerschiebungsvorschlagSerializer;
import luwa.marlin.logging.Logger;

/**
 * Suggests the shift of the Trockenprofil for one Abflussmessung (URL parameter measurement_id)
 * as JSON. Storing a shift is the event offset_trockenprofil.
 */
public class TrockenprofilVerschiebungHandler extends BaseHandler {

  public TrockenprofilVerschiebungHandler(RepositoryProvider repositoryProvider) {
    super(repositoryProvider);
  }

  @Override
  public void handle(HttpServerExchange exchange) throws Exception {
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");

    Parameters parameter = new Parameters(exchange);

    // A missing parameter gives only a warning and an empty answer with the default status 200.
    if (!parameter.exists("measurement_id")) {
      Logger.log().warn("Fehlender URL-Parameter 'measurement_id' für Request zu Trockenprofilverschiebung");
      return;
    }

    // Present, as checked above.
    long abflussmessungsId = parameter.mandatoryLong("measurement_id");
    Logger.log().info("Trockenprofilverschiebung für Abflussmessung " + abflussmessungsId + " angefordert");

    try (Repositories repositories = repositoryProvider().connect()) {
      // Computed before the body starts, so an unknown measurement or a missing profile ends in
      // an error status instead of a partial answer.
      Verschiebungsvorschlag vorschlag = Verschiebungsvorschlag.berechneFür(repositories, abflussmessungsId);

      // Headers and blocking mode are set only after the suggestion exists, so an error before
      // this point carries no JSON content type.
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
      exchange.startBlocking();

      // Only serialization can still fail midway here, leaving a partial body.
      new VerschiebungsvorschlagSerializer().write(exchange.getOutputStream(), vorschlag);
    }
  }
}
