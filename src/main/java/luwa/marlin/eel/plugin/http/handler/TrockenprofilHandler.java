/*
 * Serves one Trockenprofil. Both station_id and profile_id must be present; the repository then
 * looks up the profile by station number and profile name, and the serializer streams it as JSON.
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
import luwa.marlin.eel.plugin.json.serializer.profil.TrockenprofilSerializer;
import luwa.marlin.logging.Logger;

/**
 * Returns the parts of one Trockenprofil as JSON.
 *
 * URL parameters (both mandatory): station_id, and profile_id, the trockenprofilId listed by
 * /profiles.
 */
public class TrockenprofilHandler extends BaseHandler {

  public TrockenprofilHandler(RepositoryProvider repositoryProvider) {
    super(repositoryProvider);
  }

  @Override
  public void handle(HttpServerExchange exchange) throws Exception {
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");

    Parameters parameter = new Parameters(exchange);

    // If either parameter is missing, the request is logged and left without a body, and nothing
    // is read from the repositories.
    if (!parameter.exists("station_id") || !parameter.exists("profile_id")) {
      Logger.log().warn("Fehlende(r) URL-Parameter 'station_id' oder 'profile_id' für Request zu Trockenprofil");
      return;
    }

    long messstellenNummer = parameter.mandatoryLong("station_id");
    // profile_id is read as a string, not a number, and passed to the repository as the profile
    // name.
    String trockenprofilName = parameter.mandatoryString("profile_id");
    Logger.log().info("Trockenprofil " + trockenprofilName + " für Messstelle " + messstellenNummer + " angefordert");

    try (Repositories repositories = repositoryProvider().connect()) {
      // As in the other read handlers, blocking mode starts only after connecting and before the
      // output stream is requested.
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
      exchange.startBlocking();

      new TrockenprofilSerializer().write(exchange.getOutputStream(), repositories.trockenprofilRepository().trockenprofil(messstellenNummer, trockenprofilName));
    }
  }
}
