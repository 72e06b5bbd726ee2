/*
 * Serves the Trockenprofile offered for a station. station_id is read as a number, the
 * Trockenprofil repository supplies the suggestions, and the serializer writes them as JSON into
 * the response stream.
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
import luwa.marlin.eel.plugin.json.serializer.profil.TrockenprofilVorschlue4geSerializer;
import luwa.marlin.logging.Logger;

/**
 * Lists the Trockenprofile available for a station (URL parameter station_id) as JSON, for
 * choosing the profile of a Messquerschnitt.
 */
public class TrockenprofileHandler extends BaseHandler {

  public TrockenprofileHandler(RepositoryProvider repositoryProvider) {
    super(repositoryProvider);
  }

  @Override
  public void handle(HttpServerExchange exchange) throws Exception {
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");

    Parameters parameter = new Parameters(exchange);

    // A missing station_id is only logged; the handler returns before connecting and writes no
    // body.
    if (!parameter.exists("station_id")) {
      Logger.log().warn("Fehlender URL-Parameter 'station_id' für Request zu Trockenprofilen");
      return;
    }

    long messstellenNummer = parameter.mandatoryLong("station_id");
    Logger.log().info("Trockenprofile für Messstelle " + messstellenNummer + " angefordert");

    try (Repositories repositories = repositoryProvider().connect()) {
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
      // Response headers and blocking mode are set inside the try, after connect, so the
      // connection stays open while the serializer writes and is closed once it has finished.
      exchange.startBlocking();

      new TrockenprofilVorschlue4geSerializer().write(exchange.getOutputStream(), repositories.trockenprofilRepository().trockenprofilVorschläge(messstellenNummer));
    }
  }
}
