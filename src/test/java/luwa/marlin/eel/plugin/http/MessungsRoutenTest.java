/*
 * Exercises the HTTP routes for measurements, devices, measurement places and the XML import end
 * to end against the shared test server. A @BeforeAll method builds one fixture, mostly through
 * POST /events: device parts, a current meter with a one-section calibration equation, a counting
 * device, a measurement imported for station 192, and a measurement place that is linked back into
 * that measurement's protocol. The static ids it stores are read by the tests, so every test
 * depends on that setup and on the data the stubs preload. Two tests add further devices or rows
 * to the same database. Helpers build multipart bodies, turn single quotes into double quotes in
 * hand-written JSON, and find list elements by the text of one field.
 */
package luwa.marlin.eel.plugin.http;

import static luwa.marlin.eel.plugin.http.RoutenTest.json;
import static luwa.marlin.eel.plugin.http.RoutenTest.leer;
import static luwa.marlin.eel.plugin.http.TestServer.get;
import static luwa.marlin.eel.plugin.http.TestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Die Routen der Messgeräte und Abflussmessungen und der XML-Import. Vorab legt der Test über POST /events die
 * Geräte der Datei messung-192.xml und den Messquerschnitt "Steg" an, importiert die Datei für Pegel 192 und ordnet
 * die Messung dem Messquerschnitt zu.
 */
class MessungsRoutenTest {

  /** 05.10.2021 10:15 MEZ, der Messbeginn der Datei. */
  static final long BEGINN = 1633425300000L;

  /**
   * Read from src/test/resources and also sent as the filename of every multipart "file" part.
   */
  static final String XML = "messung-192.xml";

  /**
   * Response of the setup import, kept so that xmlImportieren can check the first import without
   * importing again.
   */
  static JsonNode importAntwort;

  /**
   * Taken from the import response; most tests address the measurement through this id.
   */
  static long messungId;

  /**
   * Id of the current meter F-192 that the setup sends in the import form.
   */
  static long flügelId;

  /**
   * Id of the counting device Z-192 that the setup sends in the import form.
   */
  static long zählgerätId;

  /**
   * Stays 0 until the setup takes the largest measurement-place id at station 192 after the first
   * save, so the newest place must be the one with the highest id.
   */
  static long querschnittId;

  @BeforeAll
  static void legeMessungAn() throws Exception {
    // The device body and propeller must exist before flügel() can find them by the numbers FK-192
    // and S-192.
    gerät("deviceBody", "{'number':'FK-192'}");
    gerät("propeller", "{'number':'S-192','impulsesPerRevolution':1,'diameter':125,'slope':250}");
    gerät("countingDevice", "{'number':'Z-192','automaticRecording':1}");
    flügelId = flügel("F-192", 0.25, 0.01);
    // The event does not return the new id, so the counting device is looked up by its number in
    // /devices.
    zählgerätId = id(json(get("/devices")).get("countingDevices"), "number", "Z-192");

    importAntwort = importiere(BEGINN, flügelId, zählgerätId);
    messungId = importAntwort.get("id").asLong();

    // Gültigkeiten speichert save_measurement_places nur für Messquerschnitte mit Id, daher zweimal.
    String querschnitt = "{'type':'save_measurement_places','station':{'id':192,'namespaceId':0},'measurementPlaces':"
        + "[{%s'name':'Steg','place':1,'trockenprofilGueltigkeiten':[{'trockenprofilName':'192-2021',"
        + "'gueltigVon':1630533600000}]}]}";
    // formatted("") leaves the placeholder empty, so this first save carries no id and creates the
    // place.
    event(querschnitt.formatted("").replace('\'', '"'));
    // Takes the maximum over all places at station 192, including any the stubs already hold.
    for (JsonNode neu : json(get("/measurement_places?station_id=192"))) {
      querschnittId = Math.max(querschnittId, neu.get("id").asLong());
    }
    // The second save names the id found above, so the validity for profile 192-2021 is stored
    // this time.
    event(querschnitt.formatted("'id':" + querschnittId + ",").replace('\'', '"'));
    // Die Messung mit ihrem Protokoll zurückschicken, wie die Oberfläche sie speichert, nun mit Messquerschnitt
    ObjectNode messung = (ObjectNode) json(get("/measurement?id=" + messungId));
    ObjectNode protokoll = (ObjectNode) json(get("/protocol?measurementId=" + messungId));
    ((ObjectNode) protokoll.get("place")).put("placeOfMeasurement", querschnittId);
    messung.remove("results");
    // put returns the same ObjectNode, so the protocol is attached to the measurement that is sent
    // as a save_measurement event.
    messung.put("type", "save_measurement").set("protocol", protokoll);
    event(messung.toString());
  }

  @Test
  void xmlPrüfen() throws Exception {
    // Only the file part is sent; station, start time and current meter are therefore mapped from
    // the file's content, and the statuses report the counting device as found and the sensor as
    // not required.
    JsonNode prüfung = json(post("/validate_import_xml", formular("file", Files.readString(datei())), MULTIPART));
    assertEquals(192, prüfung.get("station").get("mappedValue").asLong());
    assertEquals(BEGINN, prüfung.get("starttime").get("mappedValue").asLong());
    assertEquals(flügelId, prüfung.get("measurementDevice").get("mappedValue").asLong());
    assertEquals("FOUND", prüfung.get("countingDevice").get("status").asText());
    assertEquals("NOT_REQUIRED", prüfung.get("sensor").get("status").asText());

    // A form with a station but no file part is rejected with 400.
    HttpResponse<String> ohneDatei = post("/validate_import_xml", formular("stationId", "192"), MULTIPART);
    assertEquals(400, ohneDatei.statusCode());
  }

  @Test
  void xmlImportieren() throws Exception {
    assertEquals("Testmessung", importAntwort.get("comment").asText());
    assertEquals(BEGINN, importAntwort.get("at").asLong());
    assertEquals(6, importAntwort.get("verticals").size());
    assertEquals("ungeprüft", importAntwort.get("checkStatus").get("name").asText());
    // The area A already appears in the import response, so the import computes results before
    // anything is saved.
    assertEquals(4.245, importAntwort.get("results").get("A").asDouble(), 1e-9);
    // 36 Umdrehungen in 30 s: v = 0,25 · 1,2 + 0,01
    prüfeGeräte(importAntwort, flügelId, zählgerätId, 0.31);

    // Die im Formular gewählten Geräte gehen den Nummern der Datei vor: v = 0,5 · 1,2 + 0,02
    gerät("countingDevice", "{'number':'Z-193','automaticRecording':1}");
    // Built from the same body and propeller as F-192 but with gradient 0.5 and offset 0.02.
    long andererFlügel = flügel("F-193", 0.5, 0.02);
    long anderesZählgerät = id(json(get("/devices")).get("countingDevices"), "number", "Z-193");
    // Imported one day (86,400,000 ms) before BEGINN. Both velocity 0.62 and the device ids must
    // come from the form, not from the numbers in the file.
    prüfeGeräte(importiere(BEGINN - 86400000L, andererFlügel, anderesZählgerät), andererFlügel, anderesZählgerät, 0.62);

    // The form leaves out stationNamespaceId; the 400 response must name that field.
    HttpResponse<String> ohneDatenbank = post("/import_xml", formular("stationId", "192", "starttime", "1", "file",
        Files.readString(datei())), MULTIPART);
    assertEquals(400, ohneDatenbank.statusCode());
    assertTrue(ohneDatenbank.body().contains("stationNamespaceId"));
  }

  @Test
  void messung() throws Exception {
    JsonNode messung = json(get("/measurement?id=" + messungId));
    JsonNode ergebnisse = messung.get("results");
    // Tiefen 0,6/0,75/0,85/0,65 m mit 5 cm Resttiefe zwischen den Ufern bei 0,6 und 8,0 m
    assertEquals(4.245, ergebnisse.get("A").asDouble(), 1e-9);
    // The width is the distance between the banks: 8.0 m − 0.6 m = 7.4 m.
    assertEquals(7.4, ergebnisse.get("b").asDouble(), 1e-9);
    // Trapezregel über die Geschwindigkeitsflächen der Lotrechten gibt 1,74 m³/s
    assertEquals(1.75, ergebnisse.get("Q").asDouble(), 0.1);
    assertEquals("192-2021", messung.get("trockenprofil").get(0).get("name").asText());
    // Looks the measurement up by station, namespace and start time instead of id; with load3d the
    // response carries plotData.
    assertTrue(json(get("/measurement?station=192&namespace=0&at=" + BEGINN + "&load3d=true")).has("plotData"));
    // An unknown id yields an empty JSON value (size 0), not an error status.
    assertEquals(0, json(get("/measurement?id=-1")).size());
  }

  @Test
  void messungen() throws Exception {
    // finde throws an AssertionError if the measurement is missing from the list, so the lookup is
    // itself a check.
    JsonNode messung = finde(json(get("/measurements?station=192&namespace=0")), "id", String.valueOf(messungId));
    assertEquals("Steg", messung.get("placeOfMeasurement").asText());
    // Water level of the measurement in the list view; the CSV row below shows it as "62,0".
    assertEquals(62.0, messung.get("W_m").asDouble(), 1e-9);
    // Die Filtergruppen der stubs: "Offen" (2) behält die ungeprüften Messungen an Pegel 192, "Geprüft" (1) keine.
    finde(json(get("/measurements?station=192&namespace=0&filter_groups=2")), "id", String.valueOf(messungId));
    assertEquals(0, json(get("/measurements?station=192&namespace=0&filter_groups=1")).size());

    // The CSV export is filtered by counting device; its attachment filename ends with the device
    // number, and rows use a decimal comma and day.month.year dates.
    HttpResponse<String> csv = get("/measurements?device_kind=countingDevice&device=" + zählgerätId + "&format=csv");
    assertTrue(csv.headers().firstValue("Content-Disposition").orElse("").endsWith(" Z-192.csv\""));
    assertTrue(csv.body().contains("192;05.10.2021 10:15;62,0;"));
    // Without a namespace parameter the list comes back empty.
    assertEquals(0, json(get("/measurements?station=192")).size());
  }

  @Test
  void protokoll() throws Exception {
    JsonNode protokoll = json(get("/protocol?measurementId=" + messungId));
    assertEquals("Krause, Lehmann", protokoll.get("measurementCrew").asText());
    assertEquals("Wiesbach", protokoll.get("place").get("bodyOfWater").asText());
    // An unknown measurement id gives the JSON literal null as the body.
    assertEquals("null", get("/protocol?measurementId=-1").body().trim());
    leer("/protocol");
  }

  @Test
  void messgeräte() throws Exception {
    JsonNode geräte = json(get("/devices"));
    // JsonNode.size on an object counts its fields, so /devices must hold 7 top-level lists.
    assertEquals(7, geräte.size());
    assertEquals(125.0, finde(geräte.get("propellers"), "number", "S-192").get("diameter").asDouble(), 1e-9);
    // Mounting 1 is the value flügel() sets for every meter it creates.
    assertEquals(1, finde(geräte.get("measurementDevices"), "id", String.valueOf(flügelId)).get("mounting").asInt());
  }

  @Test
  void messgeräteExport() throws Exception {
    HttpResponse<String> csv = get("/devices_export?device_kind=measurementDevice&search=F-192");
    assertTrue(csv.headers().firstValue("Content-Type").orElse("").startsWith("text/csv"));
    // A row lists calibration number, mounting as text ("Stange"), propeller, body and calibration
    // date, with empty fields in between.
    assertTrue(csv.body().lines().anyMatch(zeile -> zeile.startsWith("F-192;;Stange;S-192;;FK-192;;01.01.2020;")));
    // An unknown device_kind gives status 500.
    assertEquals(500, get("/devices_export?device_kind=measuringDevice").statusCode());
    // Ein Messflügel, dessen Eichgleichung fehlt, steht ohne Eichnummer in der Liste.
    try (var st = TestServer.datenbank().createStatement()) {
      st.execute("insert into am_messfluegel (fluegelkoerper_id, schaufel_id, befestigung, eichdatum, eichgleichung_id, bemerkung)"
          + " values (1, 1, 1, timestamp '2003-03-03 12:00:00', -1, 'ohne Eichgleichung')");
    }
    // Without search the export covers every meter, including the row inserted above.
    csv = get("/devices_export?device_kind=measurementDevice");
    assertEquals(200, csv.statusCode());
    // The row without a calibration equation starts with an empty quoted field; the body is the
    // failure message.
    assertTrue(csv.body().lines().anyMatch(zeile -> zeile.startsWith("\"\";") && zeile.contains(";03.03.2003;")), csv.body());
  }

  @Test
  void verwendeteEichgleichungen() throws Exception {
    // Lists the calibration equations that measurements at station 192 use; F-192 keeps its single
    // section with gradient 0.25.
    JsonNode eichgleichung = finde(json(get("/used_calibration_equations?station_id=192")), "calibrationNumber", "F-192");
    assertEquals(0.25, eichgleichung.get("sections").get(0).get("gradient").asDouble(), 1e-9);
    // No measurement at station 3301 uses an equation, so the list is empty.
    assertEquals(0, json(get("/used_calibration_equations?station_id=3301")).size());
    leer("/used_calibration_equations");
  }

  @Test
  void startzeitPrüfen() throws Exception {
    // A start time equal to that of the stored measurement conflicts; one minute later (60,000 ms)
    // does not.
    assertTrue(json(get("/validate_start_time?station_id=192&start_time=" + BEGINN)).get("conflict").asBoolean());
    assertFalse(json(get("/validate_start_time?station_id=192&start_time=" + (BEGINN + 60000))).get("conflict").asBoolean());
    leer("/validate_start_time?station_id=192");
  }

  @Test
  void messquerschnitte() throws Exception {
    JsonNode querschnitt = finde(json(get("/measurement_places?station_id=192")), "id", String.valueOf(querschnittId));
    assertEquals("Steg", querschnitt.get("name").asText());
    // The setup linked the measurement to this place, and the route reports the place as in use.
    assertTrue(querschnitt.get("inVerwendung").asBoolean());
    assertEquals("192-2021", querschnitt.get("trockenprofilGueltigkeiten").get(0).get("trockenprofilName").asText());
    leer("/measurement_places");
  }

  @Test
  void trockenprofilVerschiebung() throws Exception {
    // Die Böschung des Profils 192-2021 bei 0,7 m liegt auf Wasserspiegelhöhe; das linke Ufer der Messung bei 0,6 m.
    assertEquals(-0.1, json(get("/auto_offset?measurement_id=" + messungId)).get("verschiebungUmMeter").asDouble(), 1e-9);
    // An unknown measurement id gives status 500.
    assertEquals(500, get("/auto_offset?measurement_id=-1").statusCode());
  }

  /** Importiert die Datei für Pegel 192 mit den Geräten, die die Oberfläche im Formular mitschickt. */
  static JsonNode importiere(long beginn, long flügel, long zählgerät) throws Exception {
    // Every field the import needs is sent, so the chosen devices come from the form.
    return json(post("/import_xml", formular("stationId", "192", "stationNamespaceId", "0", "starttime",
        String.valueOf(beginn), "measurementDeviceId", String.valueOf(flügel), "countingDeviceId",
        String.valueOf(zählgerät), "file", Files.readString(datei())), MULTIPART));
  }

  /** Alle Lotrechten mit Flügel und Zählgerät, die erste Punktgeschwindigkeit der zweiten nach deren Eichgleichung. */
  static void prüfeGeräte(JsonNode messung, long flügel, long zählgerät, double v) {
    // Each vertical must carry the given meter and counting device, not the ones numbered in the
    // file.
    for (JsonNode lotrechte : messung.get("verticals")) {
      assertEquals(flügel, lotrechte.get("measurementDeviceId").asLong());
      assertEquals(zählgerät, lotrechte.get("countingDeviceId").asLong());
    }
    // Second vertical, first observation: its velocity follows from the meter's gradient and
    // offset.
    assertEquals(v, messung.get("verticals").get(1).get("observations").get(0).get("v").asDouble(), 1e-9);
  }

  /**
   * The boundary must match the delimiters written by formular().
   */
  static final String MULTIPART = "multipart/form-data; boundary=RoutenTestGrenze";

  /** Ein multipart-Formular aus Paaren von Feldname und Wert; das Feld "file" wird als Datei gesendet. */
  static String formular(String... felder) {
    // Fields arrive as name/value pairs, so an odd count fails at felder[i + 1] with an index
    // error.
    StringBuilder body = new StringBuilder();
    for (int i = 0; i < felder.length; i += 2) {
      // Only the part named "file" gets a filename and Content-Type text/xml; CRLF line ends
      // follow the multipart format.
      body.append("--RoutenTestGrenze\r\nContent-Disposition: form-data; name=\"").append(felder[i]).append('"')
          .append("file".equals(felder[i]) ? "; filename=\"" + XML + "\"\r\nContent-Type: text/xml" : "")
          .append("\r\n\r\n").append(felder[i + 1]).append("\r\n");
    }
    // The closing delimiter ends in "--".
    return body.append("--RoutenTestGrenze--\r\n").toString();
  }

  /** Legt einen Messflügel aus FK-192 und S-192 mit einer Eichgleichung aus einem Abschnitt an; seine Id. */
  static long flügel(String eichnummer, double steigung, double versatz) throws Exception {
    // Reads the devices to find the ids of body FK-192 and propeller S-192.
    JsonNode geräte = json(get("/devices"));
    gerät("measurementDevice", "{'deviceBodyId':" + id(geräte.get("deviceBodies"), "number", "FK-192")
        + ",'propellerId':" + id(geräte.get("propellers"), "number", "S-192") + ",'mounting':1,"
        + "'calibrationDate':1577836800000,'calibrationEquation':{'calibrationNumber':'" + eichnummer + "','restDepth':5,"
        + "'sections':[{'gradient':" + steigung + ",'offset':" + versatz + "}]}}");
    // Reloads /devices because the event returns no ids. The equation is found by calibration
    // number, then the meter whose calibrationEquationId equals that id as text.
    geräte = json(get("/devices"));
    String eichgleichungId = String.valueOf(id(geräte.get("calibrationEquations"), "calibrationNumber", eichnummer));
    return id(geräte.get("measurementDevices"), "calibrationEquationId", eichgleichungId);
  }

  /** Legt ein Gerät an; einfache Anführungszeichen im JSON stehen für doppelte. */
  static void gerät(String art, String gerät) throws Exception {
    // Every single quote becomes a double quote, so a value containing an apostrophe would be
    // changed too.
    event(("{'type':'save_device','deviceKind':'" + art + "','device':" + gerät + "}").replace('\'', '"'));
  }

  static void event(String json) throws Exception {
    // Any status other than 200 fails the test, with the JSON sent as the message.
    assertEquals(200, post("/events", json, ContentType.JSON).statusCode(), json);
  }

  /** Das Element der Liste, dessen Feld den Wert hat. */
  static JsonNode finde(JsonNode liste, String feld, String wert) {
    // The first match wins; an element without the field makes Jackson's get return null, and
    // asText then throws.
    for (JsonNode element : liste) {
      if (wert.equals(element.get(feld).asText())) {
        return element;
      }
    }
    // The message names the field, the value and the whole list searched.
    throw new AssertionError(feld + "=" + wert + " fehlt in " + liste);
  }

  static long id(JsonNode liste, String feld, String wert) {
    return finde(liste, feld, wert).get("id").asLong();
  }

  static Path datei() {
    // Relative path, resolved against the working directory of the test run.
    return Path.of("src/test/resources", XML);
  }
}
