package luwa.marlin.web.beispielseite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.undertow.Undertow;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import luwa.marlin.eel.plugin.http.Beispiele;

class EinstiegsseiteHandlerTest {

  @Test
  void liefertDieBeispielseiteMitTitelUndSechsLinks() throws Exception {
    var server = Undertow.builder().addHttpListener(0, "localhost").setHandler(new EinstiegsseiteHandler(Beispiele.Seite)).build();
    server.start();
    try {
      var port = ((InetSocketAddress) server.getListenerInfo().get(0).getAddress()).getPort();
      var response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/")).build(),
          HttpResponse.BodyHandlers.ofString());
      assertEquals(200, response.statusCode());
      assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
      assertTrue(response.body().contains("<title>Server-Komponente für Abflussmessungen</title>"));
      assertEquals(6, response.body().split("<a href=").length - 1);
      assertTrue(response.body().contains("href=\"/measurement?load3d=true&amp;id=89407\""));
    } finally {
      server.stop();
    }
  }
}
