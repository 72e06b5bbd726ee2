/*
 * Wraps the request body stream in a buffered character reader, decoded with the platform default
 * charset because none is passed.
 */
package luwa.marlin.eel.plugin.http;

import io.undertow.server.HttpServerExchange;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class ExchangeReader {

  private ExchangeReader() {
  }

  public static BufferedReader from(HttpServerExchange exchange) {
    return new BufferedReader(new InputStreamReader(exchange.getInputStream()));
  }
}
