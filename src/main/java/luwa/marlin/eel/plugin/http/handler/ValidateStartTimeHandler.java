/*
 * Answers a GET request saying whether a discharge measurement already exists for a station at a
 * given start time. handle reads station_id and start_time (epoch milliseconds) from the query
 * parameters and loads every measurement of that station from the main database. It then writes a
 * JSON object with a single boolean field, conflict.
 */
package luwa.marlin.eel.plugin.http.handler;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.List;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public class ValidateStartTimeHandler extends BaseHandler {
   public ValidateStartTimeHandler(RepositoryProvider repositoryProvider) {
      super(repositoryProvider);
   }

   @Override
   public void handle(HttpServerExchange exchange) throws Exception {
      exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
      exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);

      Logger.log().info("Prüfe Startzeit von Abflussmessung");

      final Parameters parameter = new Parameters(exchange);
      // If either parameter is absent, the handler returns without writing a body or changing the
      // status.
      if (!parameter.exists("station_id") || !parameter.exists("start_time")) {
         return;
      }

      final long messstellenNummer = parameter.mandatoryLong("station_id");
      // The millisecond value is placed in the TimeZone.timeZoneMEZ zone before it is compared.
      final ZonedDateTime startZeit =
         ZonedDateTime.ofInstant(Instant.ofEpochMilli(parameter.mandatoryLong("start_time")), TimeZone.timeZoneMEZ);

      try (Repositories repositories = repositoryProvider().connect()) {
         final List<Abflussmessung> abflussMessungen =
            repositories.abflussmessungsRepository().abflussmessungenFürMessstelle(MessstellenVerweis.inHauptDatenbank(messstellenNummer));

         // ZonedDateTime.equals compares local date-time, offset and zone, so a stored measurement
         // at the same instant but held in another zone does not count as a conflict.
         final boolean konflikt = abflussMessungen.stream().anyMatch(a -> a.messzeitpunkt().equals(startZeit));

         // getOutputStream requires the exchange to be in blocking mode.
         exchange.startBlocking();
         try (JsonGenerator json = new JsonFactory().createGenerator(exchange.getOutputStream())) {
            json.setPrettyPrinter(new DefaultPrettyPrinter());

            json.writeStartObject();
            json.writeBooleanField("conflict", konflikt);
            json.writeEndObject();
         }
      }
   }
}
