/*
 * Sends each event type to the running server through POST /events and checks its effect through
 * the GET routes. event turns single quotes into double quotes, posts the body, asserts status 200
 * and parses the answer, and get does the same for a GET route. Most tests first create their own
 * namespace with namensraum, then a station with messstelle and a measurement with messung, and
 * work only on those rows. offsetTrockenprofil instead inserts a dry profile at station 5870 of
 * namespace 0 with SQL. Several tests send back what they read and expect the stored state to stay
 * unchanged.
 */
package luwa.marlin.eel.plugin.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.http.HttpResponse;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

/**
 * Jede Event-Art über POST /events des laufenden Servers, geprüft über die GET-Routen. Die Daten liegen
 * in eigenen lokalen Datenbanken (nur das Trockenprofil an Pegel 5870), so treffen sie nicht auf die
 * anderer Tests derselben Datenbank.
 */
class EventsTest {
  private static final ObjectMapper JSON = new ObjectMapper();
  /** 2022-06-01 10:00 MEZ. */
  private static final long BEGINN = 1654074000000L;

  @Test
  void saveStationNamespace() throws Exception {
    // The event's answer is the saved namespace with its new id, and it must equal the element
    // later listed by GET /station_namespaces.
    JsonNode gespeichert = event("{'type':'save_station_namespace','stationNamespace':{'name':'w2 Aue','userId':7,'operators':[11,12]}}");
    long id = gespeichert.get("id").asLong();
    JsonNode gelesen = element(get("/station_namespaces"), id);
    assertEquals(gespeichert, gelesen);
    assertEquals("[11,12]", gelesen.get("operators").toString());

    ((ObjectNode) gelesen).put("name", "w2 Aue neu");
    // The node read back carries its id, so this save changes the existing namespace rather than
    // adding one, and the list shows the new name.
    event(mitTyp("save_station_namespace", "stationNamespace", gelesen));
    assertEquals(gelesen, element(get("/station_namespaces"), id));
  }

  @Test
  void deleteStationNamespace() throws Exception {
    long namensraum = namensraum();
    long messstelle = messstelle(namensraum, "w2 Furt");
    long messung = messung(namensraum, messstelle, BEGINN).get("id").asLong();

    // A station and a measurement are created first, so the checks below prove that deleting the
    // namespace also removes them.
    event("{'type':'delete_station_namespace','stationNamespaceId':" + namensraum + "}");

    // element returns a MissingNode when no entry has the id, so this checks that the namespace is
    // gone.
    assertTrue(element(get("/station_namespaces"), namensraum).isMissingNode());
    assertEquals(0, get("/stations?namespace=" + namensraum).size());
    assertEquals(0, get("/measurement?id=" + messung).size());
  }

  @Test
  void saveLocalStation() throws Exception {
    long namensraum = namensraum();
    long id = messstelle(namensraum, "w2 Steg");
    JsonNode gelesen = get("/station?id=" + id + "&namespace=" + namensraum);
    assertEquals("w2 Steg", gelesen.get("name").asText());
    assertEquals(12.5, gelesen.get("drainageBasinSize").asDouble());

    // Sending the station back as read must not create a second one, which the count of 1 below
    // checks.
    event(mitTyp("save_local_station", "localStation", gelesen));
    assertEquals(gelesen, get("/station?id=" + id + "&namespace=" + namensraum));
    assertEquals(1, get("/stations?namespace=" + namensraum).size());
  }

  @Test
  void deleteLocalStation() throws Exception {
    long namensraum = namensraum();
    long messstelle = messstelle(namensraum, "w2 Wehr");
    long messung = messung(namensraum, messstelle, BEGINN).get("id").asLong();

    event("{'type':'delete_local_station','localStation':{'id':" + messstelle + ",'namespaceId':" + namensraum + "}}");

    assertEquals(0, get("/stations?namespace=" + namensraum).size());
    assertEquals(0, get("/measurement?id=" + messung).size());
  }

  @Test
  void saveMeasurement() throws Exception {
    long namensraum = namensraum();
    long messstelle = messstelle(namensraum, "w2 Brücke");
    // A measurement device with one open-ended section, gradient 0.25 and offset 0.01, so point
    // velocities follow from the impulses.
    event("{'type':'save_device','deviceKind':'measurementDevice','device':{'deviceBodyId':1,'propellerId':1,'mounting':1,"
        + "'calibrationDate':0,'comment':'w2-Messung','calibrationEquation':{'calibrationNumber':'w2-EM','restDepth':3,"
        + "'sections':[{'end':null,'gradient':0.25,'offset':0.01}]}}}");
    // The device id is looked up by its unique comment in GET /devices, because the save_device
    // answer is not used.
    long flügel = gerät("measurementDevices", "comment", "w2-Messung").get("id").asLong();
    // Device ids for a current meter instead of the sensor that messung uses, so the impulse path
    // of the calculation runs.
    String gerät = "'measurementDeviceId':" + flügel + ",'countingDeviceId':1";
    long id = event(messungsBody(namensraum, messstelle, BEGINN, gerät)).get("id").asLong();

    JsonNode messung = get("/measurement?id=" + id);
    JsonNode protokoll = get("/protocol?measurementId=" + id);
    assertTrue(messung.get("q").asDouble() > 0, messung.toString());
    assertEquals(1, messung.get("checkStatus").get("id").asInt());
    assertEquals(4, messung.get("verticals").size());
    assertEquals(3, messung.get("verticals").get(1).get("observations").size());
    // The third point has 41 impulses in 30 s: 41/30 ≈ 1.367, times 0.25 plus 0.01 gives about
    // 0.352. The stored v comes from the impulses, not from the 0.35 that was sent.
    assertEquals(41.0 / 30 * 0.25 + 0.01, messung.get("verticals").get(1).get("observations").get(2).get("v").asDouble(), 1e-9);
    assertEquals("w2 Trupp", protokoll.get("measurementCrew").asText());
    // The sent above value of 2 reads back as 2.0, and the thickness that was never sent reads
    // back as null.
    assertEquals("{\"above\":2.0,\"below\":3.5,\"thickness\":null}", protokoll.get("details").get("ice").toString());
    assertEquals(id, protokoll.get("measurementId").asLong());

    // Zurückgeschickt wie gelesen, ohne die berechneten Ergebnisse: gespeichert bleibt alles gleich.
    ObjectNode body = mitTyp("save_measurement", "protocol", protokoll);
    // The measurement's fields are added beside type and protocol without overwriting those two.
    // The calculated results are then removed before sending.
    messung.fields().forEachRemaining(feld -> body.putIfAbsent(feld.getKey(), feld.getValue()));
    body.remove("results");
    event(body);
    // Both timestamps are set again by every save, so they are removed before comparing.
    assertEquals(ohneZeitstempel(messung), ohneZeitstempel(get("/measurement?id=" + id)));
    assertEquals(protokoll, get("/protocol?measurementId=" + id));

    // Geändert: eine Lotrechte weniger, neue Bemerkung.
    ((ArrayNode) body.get("verticals")).remove(2);
    body.put("comment", "w2 geändert");
    event(body);
    JsonNode geändert = get("/measurement?id=" + id);
    assertEquals(3, geändert.get("verticals").size());
    assertEquals("w2 geändert", geändert.get("comment").asText());
    assertNotEquals(messung.get("q").asDouble(), geändert.get("q").asDouble());
  }

  @Test
  void copyMeasurement() throws Exception {
    long namensraum = namensraum();
    long messstelle = messstelle(namensraum, "w2 Kopie");
    JsonNode original = messung(namensraum, messstelle, BEGINN);
    // 86 400 000 ms is one day, so the copy gets a measurement start one day after the original.
    long beginn = BEGINN + 86400000L;

    JsonNode kopie = kopiere(original.get("id").asLong(), namensraum, messstelle, beginn);

    long id = kopie.get("id").asLong();
    assertNotEquals(original.get("id").asLong(), id);
    JsonNode gelesen = get("/measurement?id=" + id);
    assertEquals(beginn, gelesen.get("at").asLong());
    // The copy has the same verticals, so its q equals the original's within 1e-9.
    assertEquals(original.get("q").asDouble(), gelesen.get("q").asDouble(), 1e-9);
    assertEquals(4, gelesen.get("verticals").size());
    assertEquals(beginn, get("/protocol?measurementId=" + id).get("header").get("measurementStart").asLong());
    assertEquals(2, get("/measurements?station=" + messstelle + "&namespace=" + namensraum).size());

    // Eine Messung ohne Erfassungsprotokoll wird ohne Protokoll kopiert, die Antwort ohne Messrichtung.
    long ohneProtokoll = messung(namensraum, messstelle, beginn).get("id").asLong();
    try (var st = TestServer.datenbank().createStatement()) {
      // The protocol row is deleted directly in the database to get a measurement without an entry
      // protocol.
      st.execute("delete from am_protokoll where abflussmessung_id=" + ohneProtokoll);
    }
    JsonNode kopieOhne = kopiere(ohneProtokoll, namensraum, messstelle, beginn);
    assertEquals(4, kopieOhne.get("verticals").size());
    assertTrue(kopieOhne.get("direction").isNull());
    // Four measurements by now: the original, its copy, the one without a protocol, and its copy.
    assertEquals(4, get("/measurements?station=" + messstelle + "&namespace=" + namensraum).size());
  }

  @Test
  void checkMeasurement() throws Exception {
    long namensraum = namensraum();
    long id = messung(namensraum, messstelle(namensraum, "w2 Prüfung"), BEGINN).get("id").asLong();

    event("{'type':'check_measurement','measurement':{'id':" + id + ",'checkStatus':2,'quality':3,'comment':'w2 geprüft'}}");

    JsonNode gelesen = get("/measurement?id=" + id);
    assertEquals(2, gelesen.get("checkStatus").get("id").asInt());
    assertEquals(3, gelesen.get("quality").get("id").asInt());
    assertEquals("w2 geprüft", gelesen.get("comment").asText());
  }

  @Test
  void offsetMeasurement() throws Exception {
    long namensraum = namensraum();
    long id = messung(namensraum, messstelle(namensraum, "w2 Nullpunkt"), BEGINN).get("id").asLong();

    event("{'type':'offset_measurement','measurement':{'id':" + id + ",'offset':0.25}}");

    assertEquals(0.25, get("/measurement?id=" + id).get("offset").asDouble());
  }

  @Test
  void offsetTrockenprofil() throws Exception {
    // Ein eigenes Trockenprofil am Pegel 5870, gültig für einen Messquerschnitt, an dem gemessen wird.
    try (var st = TestServer.datenbank().createStatement()) {
      // Three points of a dry profile named 'w2-Profil' at gauge 5870. The check below expects
      // exactly these three points on the measurement.
      for (String punkt : new String[] {"1, 'Oberkante', 0, 147", "2, 'Sohle', 1.5, 146.2", "3, 'Oberkante', 3, 147"}) {
        st.execute("insert into test_gpro_trockenprofil values (5870, 'w2-Profil', 'w2', timestamp '2020-01-01 00:00:00', 1, 'w2', "
            + punkt + ")");
      }
    }
    // Namespace 0 and station 5870 are used, so the cross-section is valid for the 'w2-Profil'
    // inserted above.
    JsonNode querschnitt = messquerschnitt(0, 5870, "w2 Querschnitt", "w2-Profil");
    // The body is parsed and placeOfMeasurement set to the new cross-section's id, which ties the
    // measurement to the profile.
    ObjectNode body = (ObjectNode) JSON.readTree(json(messungsBody(0, 5870, BEGINN, "'sensorId':1")));
    ((ObjectNode) body.get("protocol").get("place")).put("placeOfMeasurement", querschnitt.get("id").asLong());
    long id = event(body).get("id").asLong();

    // The event names the profile, not the measurement, and the offset then shows on the
    // measurement measured at its cross-section.
    event("{'type':'offset_trockenprofil','trockenprofilName':'w2-Profil','verschiebung':0.4}");

    JsonNode gelesen = get("/measurement?id=" + id);
    assertEquals(0.4, gelesen.get("trockenprofilVerschiebung").asDouble());
    assertEquals(3, gelesen.get("trockenprofil").get(0).get("points").size(), gelesen.get("trockenprofil").toString());
    // Eine zweite Verschiebung ersetzt die erste.
    event("{'type':'offset_trockenprofil','trockenprofilName':'w2-Profil','verschiebung':-0.3}");
    // After a second event the stored offset is -0.3, not a sum such as 0.1.
    assertEquals(-0.3, get("/measurement?id=" + id).get("trockenprofilVerschiebung").asDouble());
  }

  @Test
  void deleteMeasurement() throws Exception {
    long namensraum = namensraum();
    long messstelle = messstelle(namensraum, "w2 Löschen");
    long id = messung(namensraum, messstelle, BEGINN).get("id").asLong();

    event("{'type':'delete_measurement','measurementId':" + id + "}");

    assertEquals(0, get("/measurement?id=" + id).size());
    // For a deleted measurement the protocol route answers with JSON null.
    assertEquals("null", get("/protocol?measurementId=" + id).toString());
    assertEquals(0, get("/measurements?station=" + messstelle + "&namespace=" + namensraum).size());
    // Mit der Messung gehen ihre Lotrechten und deren Punkte.
    try (var rs = TestServer.datenbank().createStatement().executeQuery("select (select count(*) from am_lotrechte "
        + "where abflussmessung_id=" + id + ") + (select count(*) from am_lotrechte_messpunkt p where not exists "
        + "(select 1 from am_lotrechte l where l.id=p.lotrechte_id)) from dual")) {
      rs.next();
      assertEquals(0, rs.getInt(1));
    }
  }

  @Test
  void saveDevice() throws Exception {
    // Each entry holds the deviceKind of the event, the list name in GET /devices, and the body
    // that is sent.
    String[][] arten = {
        {"deviceBody", "deviceBodies", "{'number':'w2-FK','manufacturer':'Ott','type':'Flügel','denotation':'C31','yearOfManufacture':0}"},
        {"propeller", "propellers", "{'number':'w2-S','impulsesPerRevolution':1,'diameter':125,'slope':250,'vmin':0.05,'vmax':5}"},
        {"countingDevice", "countingDevices", "{'number':'w2-Z','automaticRecording':2,'comment':'w2'}"},
        {"bediengeraet", "bediengeraete", "{'number':'w2-B','automaticRecording':1}"},
        {"sensor", "sensors", "{'number':'w2-So','type':'ADC','mounting':4,'restDepth':5,'checkDate':" + BEGINN + "}"},
        {"measurementDevice", "measurementDevices", "{'deviceBodyId':1,'propellerId':1,'mounting':1,'calibrationDate':" + BEGINN
            + ",'restDepth':3,'comment':'w2-M','calibrationEquation':{'calibrationNumber':'w2-E','restDepth':3,"
            + "'sections':[{'end':2.5,'gradient':0.25,'offset':0.01},{'end':null,'gradient':0.26,'offset':0.0}]}}"}};
    for (String[] art : arten) {
      event("{'type':'save_device','deviceKind':'" + art[0] + "','device':" + art[2] + "}");
      JsonNode gesendet = JSON.readTree(json(art[2]));
      // A measurement device is looked up by its comment, and every other kind by its number,
      // which these bodies keep unique.
      String feld = art[0].equals("measurementDevice") ? "comment" : "number";
      String wert = gesendet.get(feld).asText();
      JsonNode gerät = gerät(art[1], feld, wert);
      assertTrue(gerät.get("id").isNumber(), art[0]);
      // Zurückgeschickt wie gelesen, ändert sich nichts; beim Messflügel mit seiner Eichgleichung.
      ObjectNode zurück = (ObjectNode) gerät.deepCopy();
      if (art[0].equals("measurementDevice")) {
        // The list entry carries only calibrationEquationId, so the equation is fetched by id and
        // nested the way it is sent on save.
        zurück.set("calibrationEquation", gerät("calibrationEquations", "id", gerät.get("calibrationEquationId").asText()));
      }
      // Every value sent must read back equal, numbers compared as doubles. Fields that only the
      // server adds, such as id, are not checked.
      enthält(gesendet, zurück, art[0]);
      event(mitTyp("save_device", "device", zurück).put("deviceKind", art[0]));
      assertEquals(gerät, gerät(art[1], feld, wert), art[0]);
    }
    // The equation 'w2-E' must exist exactly once after being sent twice, so resending did not
    // create a copy.
    assertEquals(1, get("/devices").get("calibrationEquations").findValuesAsText("calibrationNumber").stream()
        .filter("w2-E"::equals).count());
  }

  @Test
  void saveMeasurementPlaces() throws Exception {
    long namensraum = namensraum();
    long messstelle = messstelle(namensraum, "w2 Querschnitte");

    JsonNode querschnitt = messquerschnitt(namensraum, messstelle, "Steg", "w2-A");

    JsonNode gelesen = get("/measurement_places?station_id=" + messstelle + "&namespace_id=" + namensraum);
    // The station has exactly one cross-section, equal to the one messquerschnitt returned.
    assertEquals("[" + querschnitt + "]", gelesen.toString());
    JsonNode gültigkeit = querschnitt.get("trockenprofilGueltigkeiten").get(0);
    assertEquals(querschnitt.get("id"), gültigkeit.get("messquerschnittId"));
    // gueltigVon 0 and a null gueltigBis are the values the helper adds.
    assertEquals(0, gültigkeit.get("gueltigVon").asLong());
    assertTrue(gültigkeit.get("gueltigBis").isNull());
    // Zurückgeschickt wie gelesen, bleibt alles gleich.
    event("{'type':'save_measurement_places','station':{'id':" + messstelle + ",'namespaceId':" + namensraum
        + "},'measurementPlaces':" + gelesen + "}");
    assertEquals(gelesen, get("/measurement_places?station_id=" + messstelle + "&namespace_id=" + namensraum));
  }

  @Test
  void unknownEventTypeChangesNothing() throws Exception {
    JsonNode vorher = get("/station_namespaces");

    HttpResponse<String> antwort = TestServer.post("/events",
        json("{'type':'save_anything','stationNamespace':{'name':'w2 nie','userId':1}}"), ContentType.JSON);

    // Any status other than 200 is accepted. The check that follows is that no namespace was
    // added.
    assertNotEquals(200, antwort.statusCode());
    assertEquals(vorher, get("/station_namespaces"));
  }

  @Test
  void failingEventIsRolledBack() throws Exception {
    // Die Eichgleichung wird zuerst gespeichert, dann scheitert der Messflügel ohne Eichdatum.
    HttpResponse<String> antwort = TestServer.post("/events", json("{'type':'save_device','deviceKind':'measurementDevice',"
        + "'device':{'deviceBodyId':1,'propellerId':1,'mounting':1,'calibrationEquation':{'calibrationNumber':'w2-nie',"
        + "'restDepth':0,'sections':[]}}}"), ContentType.JSON);

    assertNotEquals(200, antwort.statusCode());
    // A failing event gets an empty body. The missing 'w2-nie' below shows that the equation saved
    // first was rolled back.
    assertTrue(antwort.body().isEmpty());
    assertTrue(get("/devices").get("calibrationEquations").findValuesAsText("calibrationNumber").stream().noneMatch("w2-nie"::equals));
  }

  // Hilfen

  /** Eine neue eigene lokale Datenbank. */
  private static long namensraum() throws Exception {
    // Answers with the new namespace id. An empty operators list is enough for tests that need
    // only a namespace.
    return event("{'type':'save_station_namespace','stationNamespace':{'name':'w2','userId':7,'operators':[]}}").get("id").asLong();
  }

  /** Eine neue Messstelle der lokalen Datenbank, ihre Nummer. */
  private static long messstelle(long namensraum, String name) throws Exception {
    // The station is found again by name, so names must be unique within the namespace. findFirst
    // takes the first match.
    event("{'type':'save_local_station','localStation':{'namespaceId':" + namensraum + ",'name':'" + name
        + "','location':'Ort','bodyOfWater':'Bach','operator':'w2','drainageBasinSize':12.5}}");
    return StreamSupport.stream(get("/stations?namespace=" + namensraum).spliterator(), false)
        .filter(it -> it.get("name").asText().equals(name)).findFirst().orElseThrow().get("id").asLong();
  }

  /**
   * Ein neuer Messquerschnitt der Messstelle, dann, wie der Client es tut, sobald er eine ID hat, die
   * Gültigkeit des Profils ab 1970; der Messquerschnitt, wie GET /measurement_places ihn liefert.
   */
  private static JsonNode messquerschnitt(long namensraum, long messstelle, String name, String profil) throws Exception {
    String pfad = "/measurement_places?station_id=" + messstelle + "&namespace_id=" + namensraum;
    String station = "{'id':" + messstelle + ",'namespaceId':" + namensraum + "}";
    // First save with no validities, so the cross-section gets an id.
    event("{'type':'save_measurement_places','station':" + station + ",'measurementPlaces':[{'name':'" + name
        + "','place':null,'trockenprofilGueltigkeiten':[]}]}");
    ArrayNode querschnitte = (ArrayNode) get(pfad);
    // A validity from 0 with no end is added only to the entry with this name, and the whole list
    // as read is sent back.
    StreamSupport.stream(querschnitte.spliterator(), false).filter(it -> it.get("name").asText().equals(name))
        .forEach(it -> ((ArrayNode) it.get("trockenprofilGueltigkeiten")).addObject().put("trockenprofilName", profil)
            .put("gueltigVon", 0).putNull("gueltigBis"));
    event("{'type':'save_measurement_places','station':" + station + ",'measurementPlaces':" + querschnitte + "}");
    return StreamSupport.stream(get(pfad).spliterator(), false).filter(it -> it.get("name").asText().equals(name))
        .findFirst().orElseThrow();
  }

  /** Eine neue Sondenmessung mit vier Lotrechten an der Messstelle; die Antwort des Events. */
  private static JsonNode messung(long namensraum, long messstelle, long beginn) throws Exception {
    // 'sensorId':1 makes this a probe measurement, unlike the current meter ids in
    // saveMeasurement.
    return event(messungsBody(namensraum, messstelle, beginn, "'sensorId':1"));
  }

  /** Kopiert die Messung an die Messstelle, Messbeginn wie angegeben, eine Stunde lang; die Antwort des Events. */
  private static JsonNode kopiere(long messung, long namensraum, long messstelle, long beginn) throws Exception {
    // The measurement end is always one hour (3 600 000 ms) after the start.
    return event("{'type':'copy_measurement','measurementId':" + messung + ",'station':{'id':" + messstelle
        + ",'namespaceId':" + namensraum + "},'measurementStart':" + beginn + ",'measurementEnd':" + (beginn + 3600000L) + "}");
  }

  /** Die Geräte-IDs wählen Sonde oder Messflügel; jeder Punkt hat die Geschwindigkeit der einen und die Impulse des anderen. */
  private static String messungsBody(long namensraum, long messstelle, long beginn, String gerät) {
    // Three points at 0.1, 0.3 and 0.5, each lasting 30 s, with impulses 23, 32 and 41.
    String punkte = "{'originalH':0.1,'duration':30,'v':0.2,'impulses':23},{'originalH':0.3,'duration':30,'v':0.3,'impulses':32},"
        + "{'originalH':0.5,'duration':30,'v':0.35,'impulses':41}";
    // Four verticals: U verticals at d=0 and d=3 without points, and M verticals at d=1 and d=2
    // with h 0.6 and 0.7, each with the three points.
    String lotrechten = String.join(",", lotrechte(1, "U", 0, 0, "", gerät), lotrechte(2, "M", 1, 0.6, punkte, gerät),
        lotrechte(3, "M", 2, 0.7, punkte, gerät), lotrechte(4, "U", 3, 0, "", gerät));
    // The device ids appear both in the protocol and in every vertical. The end is one hour after
    // the start.
    return "{'type':'save_measurement','bridgeCorrectionAngle':0,'includingRestDepth':false,'comment':'w2','verticals':["
        + lotrechten + "],'protocol':{'header':{'agency':'w2 Amt','measurementStart':" + beginn + ",'measurementEnd':"
        + (beginn + 3600000L) + "},'measurementCrew':'w2 Trupp','place':{'station':{'id':" + messstelle + ",'namespaceId':"
        + namensraum + "},'placeOfMeasurement':null,'placeOfMeasurementDescription':'am Steg'}," + gerät + ","
        + "'measurementType':'vielpunktmessung','duration':30,'details':{'vegetalInvasion':{'state':null},'waterStage':1,"
        + "'precipitation':null,'ice':{'above':2,'below':3.5},'wind':{'direction':{'id':2},'speed':1.5},'temperature':{'air':12.5,'water':9},"
        + "'specifics':'Kies'},'measurementDirectionFromRiverside':'vomLinkenZumRechtenUfer','waterDepth':'wassertiefe'}}";
  }

  private static String lotrechte(int nr, String typ, double d, double h, String punkte, String gerät) {
    return "{'no':" + nr + ",'type':'" + typ + "','direction':'ueberSohle','d':" + d + ",'w':0.5,'originalH':" + h
        + ",'roughness':0,'excluded':false," + gerät + ",'measurementType':'vielpunktmessung','driftCorrection':{},"
        + "'observations':[" + punkte + "]}";
  }

  /** Das Gerät der Liste aus GET /devices, dessen Feld den Wert hat. */
  private static JsonNode gerät(String liste, String feld, String wert) throws Exception {
    // If nothing matches, the AssertionError names the list and the value searched for.
    return StreamSupport.stream(get("/devices").get(liste).spliterator(), false)
        .filter(it -> it.get(feld).asText().equals(wert)).findFirst().orElseThrow(() -> new AssertionError(liste + " " + wert));
  }

  /** Jeder gesendete Wert wird so gelesen, Zahlen als double, damit 125 und 125.0 gleich sind. */
  private static void enthält(JsonNode gesendet, JsonNode gelesen, String wo) {
    // Objects recurse through their fields, and arrays recurse by index after their sizes are
    // compared. Fields that only gelesen has are ignored. A field missing in gelesen becomes a
    // MissingNode through path, so the leaf comparison fails.
    if (gesendet.isContainerNode()) {
      if (gesendet.isArray()) {
        assertEquals(gesendet.size(), gelesen.size(), wo);
      }
      gesendet.fields().forEachRemaining(it -> enthält(it.getValue(), gelesen.path(it.getKey()), wo + "." + it.getKey()));
      for (int i = 0; i < gesendet.size() && gesendet.isArray(); i++) {
        enthält(gesendet.get(i), gelesen.get(i), wo + "." + i);
      }
    } else {
      // Other leaves, null included, are compared as JsonNodes.
      assertEquals(gesendet.isNumber() ? gesendet.asDouble() : gesendet, gelesen.isNumber() ? gelesen.asDouble() : gelesen, wo);
    }
  }

  /** Das Element des JSON-Arrays mit der ID, sonst ein MissingNode. */
  private static JsonNode element(JsonNode liste, long id) {
    // Compares ids as long, so an id given as text in the JSON still matches.
    return StreamSupport.stream(liste.spliterator(), false).filter(it -> it.get("id").asLong() == id)
        .findFirst().orElse(JSON.missingNode());
  }

  private static ObjectNode mitTyp(String typ, String feld, JsonNode wert) {
    ObjectNode body = JSON.createObjectNode().put("type", typ);
    body.set(feld, wert);
    return body;
  }

  /** Ohne die Zeitpunkte von Änderung und Berechnung, die jedes Speichern neu setzt. */
  private static JsonNode ohneZeitstempel(JsonNode node) {
    // Works on a deep copy, so the caller's node keeps its timestamps. findParents also reaches
    // nested objects such as verticals.
    JsonNode kopie = node.deepCopy();
    kopie.findParents("dateCalculated").forEach(it -> ((ObjectNode) it).remove("dateCalculated"));
    kopie.findParents("dateLastChange").forEach(it -> ((ObjectNode) it).remove("dateLastChange"));
    return kopie;
  }

  /** Sendet das Event (einfache Anführungszeichen stehen für doppelte), gibt seine Antwort, leer als MissingNode. */
  private static JsonNode event(String body) throws Exception {
    HttpResponse<String> antwort = TestServer.post("/events", json(body), ContentType.JSON);
    assertEquals(200, antwort.statusCode(), body);
    // A blank answer becomes a MissingNode rather than a parse error.
    return antwort.body().isBlank() ? JSON.missingNode() : JSON.readTree(antwort.body());
  }

  private static JsonNode event(ObjectNode body) throws Exception {
    return event(body.toString());
  }

  private static String json(String body) {
    // Every single quote becomes a double quote, so names and other values in these bodies cannot
    // contain an apostrophe.
    return body.replace('\'', '"');
  }

  private static JsonNode get(String pfad) throws Exception {
    HttpResponse<String> antwort = TestServer.get(pfad);
    // The path is the assertion message, so a failing route can be seen in the test report.
    assertEquals(200, antwort.statusCode(), pfad);
    return JSON.readTree(antwort.body());
  }
}
