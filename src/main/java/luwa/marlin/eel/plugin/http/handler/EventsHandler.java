package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.stream.Collectors;

import luwa.marlin.eel.domain.bearbeitung.event.EventType;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.ExchangeReader;
import luwa.marlin.eel.plugin.json.deserializer.event.EventDeserializer;
import luwa.marlin.logging.Logger;

/**
 * Applies one edit event. The body is a JSON object whose field "type" names the event; the event
 * reads its other fields from the same object. What the event writes is the answer.
 */
public class EventsHandler extends BaseHandler {

  public EventsHandler(RepositoryProvider repositoryProvider) {
    super(repositoryProvider);
  }

  @Override
  public void handle(HttpServerExchange exchange) throws Exception {
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "OPTIONS,POST");
    exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
    // Must come before the blocking reader and getOutputStream below.
    exchange.startBlocking();

    String eventJson;
    try (BufferedReader reader = ExchangeReader.from(exchange)) {
      // Lines are rejoined with \n, so \r\n endings are lost; in valid JSON that only changes
      // whitespace.
      eventJson = reader.lines().collect(Collectors.joining("\n"));
    }

    // An unknown or missing type throws here, before anything is changed.
    EventType eventType = new EventDeserializer().deserialize(eventJson);
    // Only the key is logged, never the event body.
    Logger.log().info("Event " + eventType.key());

    // The event writes into a buffer and the answer is sent only after the commit, so a failing
    // event is rolled back and answered with an error status alone.
    ByteArrayOutputStream antwort = new ByteArrayOutputStream();
    // The connection is closed when withTransaction returns, before any byte of the answer is
    // sent.
    try (Repositories repositories = repositoryProvider().connect()) {
      repositories.withTransaction(() -> eventType.event().apply(antwort, repositories, eventJson));
    }

    // Closing the stream ends the response; an empty buffer sends the headers and an empty body.
    try (OutputStream out = exchange.getOutputStream()) {
      antwort.writeTo(out);
    }
  }
}
