package luwa.marlin.eel.plugin.http;

import static luwa.marlin.eel.plugin.http.TestServer.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Die GET-Routen der Stammdaten (Messstellen, lokale Datenbanken, Schlüssellisten, Trockenprofile) auf den
 * Stammdaten der stubs, je Route ein Aufruf und ein harmloser Fehler, den die Route abfängt.
 */
class RoutenTest {

  /**
   * Checks the status before parsing and shows the body when it is not 200. The other route tests
   * use it too.
   */
  static JsonNode json(HttpResponse<String> antwort) throws Exception {
    assertEquals(200, antwort.statusCode(), antwort.body());
    return new ObjectMapper().readTree(antwort.body());
  }

  /** Ohne Pflichtparameter antworten die Handler mit 200 und leerem Körper. */
  static void leer(String pfad) throws Exception {
    HttpResponse<String> antwort = get(pfad);
    assertEquals(200, antwort.statusCode());
    // The body must be exactly empty, not "null" or "[]".
    assertEquals("", antwort.body());
  }

  @Test
  void einstiegsseite() throws Exception {
    String seite = get("/").body();
    assertTrue(seite.contains("<title>Server-Komponente für Abflussmessungen</title>"));
    // The number of split pieces minus one is the number of links.
    assertEquals(6, seite.split("<a href=").length - 1);
    // Inside the HTML page the ampersand is escaped as &amp;.
    assertTrue(seite.contains("href=\"/measurement?load3d=true&amp;id=89407\""));
  }

  @Test
  void health() throws Exception {
    assertEquals("UP", json(get("/health")).get("status").asText());
  }

  @Test
  void messstellen() throws Exception {
    JsonNode pegel = json(get("/stations?namespace=0"));
    assertEquals(4, pegel.size());
    // This depends on the order in which the route lists the stations.
    assertEquals("Kronberg", pegel.get(1).get("name").asText());
    assertEquals(0, json(get("/stations?namespace=99")).size());
  }

  @Test
  void messstelle() throws Exception {
    JsonNode pegel = json(get("/station?id=3301&namespace=0"));
    assertEquals("Lindenach", pegel.get("bodyOfWater").asText());
    assertEquals("Gewässerdirektion Süd", pegel.get("operator").asText());
    // An unknown station answers with an empty object.
    assertEquals(0, json(get("/station?id=1&namespace=0")).size());
    leer("/station?id=3301");
  }

  @Test
  void schlüssellisten() throws Exception {
    JsonNode listen = json(get("/enums"));
    assertEquals("geprüft", listen.get("checkStatus").get(1).get("name").asText());
    assertEquals("Seil mit Gewicht", listen.get("mounting").get(4).get("name").asText());
    assertEquals("einpunktmessung", listen.get("messarten").get(2).get("value").asText());
  }

  @Test
  void trockenprofile() throws Exception {
    JsonNode profile = json(get("/profiles?station_id=192"));
    assertEquals(2, profile.size());
    assertTrue(profile.get(0).get("beschreibung").asText().endsWith("02.09.2021"));
    assertEquals(0, json(get("/profiles?station_id=3301")).size());
    leer("/profiles");
  }

  @Test
  void trockenprofil() throws Exception {
    JsonNode punkte = json(get("/profile?station_id=192&profile_id=192-2015")).get(0).get("points");
    assertEquals(8, punkte.size());
    // Höhe 111,32 m NN bei Pegelnull 111,50 m NN
    assertEquals(-0.18, punkte.get(4).get("depth").asDouble(), 1e-9);
    // An unknown profile id gives an empty list.
    assertEquals(0, json(get("/profile?station_id=192&profile_id=192-1999")).size());
    leer("/profile?station_id=192");
  }
}
