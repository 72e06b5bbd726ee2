/*
 * Serves, for a GET request, the Eichgleichung entries that the device repository reports as in
 * use at one station, serialized as JSON by EichgleichungSerializer. handle builds a
 * MessstellenVerweis from the query parameters and opens a repository connection. It then
 * delegates to verwendeteEichgleichungen, which loads and writes the list while that connection is
 * open.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.io.OutputStream;
import java.util.List;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.eel.plugin.json.serializer.messgerue4te.EichgleichungSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;

public class VerwendeteEichgleichungenHandler extends BaseHandler {
   public VerwendeteEichgleichungenHandler(RepositoryProvider repositoryProvider) {
      super(repositoryProvider);
   }

   @Override
   public void handle(HttpServerExchange exchange) throws Exception {
      exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
      exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");

      Logger.log().info("Verwendete Eichgleichungen angefordert");

      final Parameters parameter = new Parameters(exchange);

      // Without station_id the handler returns with no body; a present but non-numeric value is
      // left to mandatoryLong.
      if (!parameter.exists("station_id")) return;

      final long messstellenNummer = parameter.mandatoryLong("station_id");
      // namespace_id is optional and defaults to 0, so a request with only station_id=17 refers to
      // station 17 with namespace 0.
      final Long lokaleDatenbankId = parameter.optionalLong("namespace_id").orElse(0L);
      final MessstellenVerweis messstellenVerweis = new MessstellenVerweis(messstellenNummer, lokaleDatenbankId);

      try (Repositories repositories = repositoryProvider().connect()) {
         final Messgerue4teRepository messgeräteRepository = repositories.messgeräteRepository();
         // The JSON content type is set only after the connection has opened, so a failing connect
         // leaves this header unset.
         exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
         exchange.startBlocking();

         verwendeteEichgleichungen(exchange.getOutputStream(), messstellenVerweis, messgeräteRepository);
      }
   }

   /**
    * Must run while the caller's connection is still open, since it uses that connection's
    * repository; the serializer writes straight into the response stream.
    */
   private void verwendeteEichgleichungen(OutputStream out, MessstellenVerweis messstellenVerweis, Messgerue4teRepository messgeräteRepository) throws Exception {
      Logger.log().info("Lade verwendete Eichgleichungen für Messstelle " + messstellenVerweis + " ...");
      final List<Eichgleichung> eichgleichungen = messgeräteRepository.verwendeteEichgleichungen(messstellenVerweis);
      new EichgleichungSerializer().write(out, eichgleichungen);
   }
}
