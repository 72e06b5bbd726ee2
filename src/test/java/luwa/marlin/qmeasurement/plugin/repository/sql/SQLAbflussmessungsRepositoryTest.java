package luwa.marlin.qmeasurement.plugin.repository.sql;

import static javax.measure.MetricPrefix.CENTI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static tech.units.indriya.quantity.Quantities.getQuantity;
import static tech.units.indriya.unit.Units.CELSIUS;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Speed;

import org.junit.jupiter.api.Test;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abtriftkorrektur;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteVerwendung;
import luwa.marlin.qmeasurement.domain.abflussmessung.PunktmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Kopfinformationen;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Temperatur;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Vereisung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Verkrautung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.WeitereAngaben;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Wind;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wassertiefe;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Windrichtung;
import luwa.marlin.qmeasurement.domain.units.Units;

class SQLAbflussmessungsRepositoryTest {

  private static final ZonedDateTime BEGINN = ZonedDateTime.of(2021, 6, 14, 9, 15, 0, 0, TimeZone.timeZoneMEZ);

  private static final MessstellenVerweis VERWEIS = MessstellenVerweis.inHauptDatenbank(4711);

  /** Devices, as the Importer would leave them, plus one cross-section. */
  private record Geräte(long messflügelId, long sondenId, long messquerschnittId) {
  }

  private static Geräte legeGeräteAn(Connection connection) throws Exception {
    long eichgleichung = neueId(connection, "insert into am_eichgleichung (eichnummer) values ('E-1')");
    long messflügel = neueId(connection, "insert into am_messfluegel (fluegelkoerper_id, schaufel_id, eichgleichung_id) "
        + "values (7, 8, " + eichgleichung + ")");
    long sonde = neueId(connection, "insert into am_sonde (sonde_nr) values ('S-1')");
    long messquerschnitt = neueId(connection, "insert into am_messquerschnitt (messtellen_nr, name) values (4711, 'Steg')");
    neueId(connection, "insert into am_trockenprofil_gueltigkeit (messquerschnitt_id, trockenprofil_name) values ("
        + messquerschnitt + ", 'TP-1')");
    return new Geräte(messflügel, sonde, messquerschnitt);
  }

  private static long neueId(Connection connection, String sql) throws Exception {
    try (PreparedStatement st = connection.prepareStatement(sql, new String[] {"id"})) {
      st.executeUpdate();
      try (ResultSet keys = st.getGeneratedKeys()) {
        keys.next();
        return keys.getLong(1);
      }
    }
  }

  private static FlufcgelLotrechte flügel(Geräte g, Optional<Long> id, Optional<String> nummer, Optional<Long> p1,
      Optional<Long> p2) {
    return new FlufcgelLotrechte(id, 1, LotrechtenTyp.Messung, Messrichtung.überSohle, getQuantity(2.0, METRE),
        getQuantity(1.25, METRE), getQuantity(0.8, METRE), 0.3, LotrechteVerwendung.zurBerechnung, BEGINN,
        g.messflügelId(), 12L, nummer, List.of(
            new FlufcgelPunktmessung(p1, getQuantity(0.2, METRE), getQuantity(30.0, SECOND), 85,
                Optional.of(getQuantity(5.0, Units.DEGREE_ANGLE)), BEGINN, Optional.empty()),
            new FlufcgelPunktmessung(p2, getQuantity(0.6, METRE), getQuantity(30.0, SECOND), 120, Optional.empty(),
                BEGINN, Optional.empty())),
        Messart.vielpunktmessung, new Abtriftkorrektur(Optional.of(getQuantity(1.5, METRE)),
            Optional.of(getQuantity(10.0, Units.DEGREE_ANGLE)), Optional.empty()), Optional.empty());
  }

  private static SondenLotrechte sonde(Geräte g, Optional<Long> id, Optional<String> nummer, Optional<Long> p1) {
    return new SondenLotrechte(id, 2, LotrechtenTyp.Messung, Messrichtung.unterWasserspiegel, getQuantity(5.0, METRE),
        getQuantity(1.25, METRE), getQuantity(1.1, METRE), 0.0, LotrechteVerwendung.ausgeschlossen, BEGINN,
        g.sondenId(), nummer, Optional.of(33L), List.of(new SondenPunktmessung(p1, getQuantity(0.4, METRE),
            Optional.of(getQuantity(20.0, SECOND)), getQuantity(0.75, METRE_PER_SECOND), Optional.empty(), BEGINN)),
        Messart.einpunktmessung, Abtriftkorrektur.keine(), Optional.empty());
  }

  private static Erfassungsprotokoll protokoll(Geräte g) {
    return new Erfassungsprotokoll(Optional.empty(), new Kopfinformationen("Dienststelle", BEGINN, BEGINN.plusHours(2)),
        "Trupp A", new Messstelle(VERWEIS, Optional.of(new Messquerschnitt(Optional.of(g.messquerschnittId()), "",
            Optional.empty(), List.of(), true)), "neben der Brücke"),
        Optional.of(g.messflügelId()), Optional.of(12L), Optional.of(g.sondenId()), Optional.of(33L),
        Messart.vielpunktmessung, Optional.of(getQuantity(30.0, SECOND)),
        new WeitereAngaben(new Verkrautung(Optional.empty(), Optional.of(getQuantity(3.0, METRE)), Optional.empty()),
            Optional.of(Wasserstand.steigend), Optional.empty(),
            new Vereisung(Optional.empty(), Optional.of(getQuantity(2.0, METRE)), Optional.of(getQuantity(4.0, CENTI(METRE)))),
            new Wind(Optional.of(new Windrichtung(3, Optional.empty())), Optional.of(getQuantity(1.5, METRE_PER_SECOND))),
            new Temperatur(Optional.of(getQuantity(18.5, CELSIUS)), Optional.empty()), "steinig"),
        MessrichtungVonUfer.vomRechtenZumLinkenUfer, Wassertiefe.wassertiefe);
  }

  private static long speichere(Connection connection, Geräte g) {
    return new SQLAbflussmessungSpeichernRepository(connection, new SQLErgebnisseSpeichernRepository(connection))
        .speichereAbflussmessung(new AbflussmessungSpeichernDaten(protokoll(g),
            List.of(sonde(g, Optional.empty(), Optional.empty(), Optional.empty()),
                flügel(g, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty())),
            getQuantity(4.0, Units.DEGREE_ANGLE), false, Optional.of(getQuantity(10.0, CENTI(METRE))), Optional.empty(),
            "Bemerkung", Optional.empty()));
  }

  @Test
  void liestGespeicherteMessungMitLotrechtenPunktenErgebnissenUndProtokoll() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("abflussmessung_speichern")) {
      Geräte g = legeGeräteAn(connection);
      long id = speichere(connection, g);
      var repository = new SQLAbflussmessungsRepository(connection);

      Abflussmessung geladen = repository.abflussmessung(id).get();
      assertEquals(VERWEIS, geladen.messstellenVerweis());
      assertEquals(BEGINN, geladen.messzeitpunkt());
      assertEquals(getQuantity(4.0, Units.DEGREE_ANGLE), geladen.brückenkorrekturwinkel());
      assertSame(Prufcfstatus.ungeprüft, geladen.prüfstatus());
      assertEquals(Messart.vielpunktmessung, geladen.messart());
      assertEquals(Optional.of(getQuantity(10.0, CENTI(METRE))), geladen.vertikalVerdichtungMitAuflösung());
      assertEquals("Bemerkung", geladen.bemerkung());
      assertEquals(Optional.empty(), geladen.ergebnisse());
      Lotrechte<?> l1 = geladen.lotrechten().get(0);
      Lotrechte<?> l2 = geladen.lotrechten().get(1);
      assertEquals(List.of(
          flügel(g, l1.id(), Optional.of("E-1"), l1.punktmessungen().get(0).id(), l1.punktmessungen().get(1).id()),
          sonde(g, l2.id(), Optional.of("S-1"), l2.punktmessungen().get(0).id())), geladen.lotrechten());

      var ergebnisse = new AbflussmessungErgebnisse(getQuantity(2.5, Units.CUBIC_METRE_PER_SECOND),
          getQuantity(4.0, SQUARE_METRE), getQuantity(0.625, METRE_PER_SECOND), getQuantity(0.9, METRE_PER_SECOND),
          getQuantity(0.8, METRE_PER_SECOND), getQuantity(6.0, METRE), getQuantity(125.0, CENTI(METRE)),
          getQuantity(124.0, CENTI(METRE)), getQuantity(126.0, CENTI(METRE)),
          Optional.of(getQuantity(20.0, Units.LITRE_PER_SECOND_TIMES_SQUARE_KILOMETRE)), getQuantity(7.0, METRE),
          getQuantity(0.57, METRE), getQuantity(1.1, METRE), getQuantity(2.75, Units.METRE_POW_8_DIV_3),
          "Pegelvorschrift", "Potenzfunktion", "Splinefunktion", false, BEGINN.plusDays(1), Optional.of(0.9),
          Optional.empty());
      var lotrechteErgebnisse = new LotrechteErgebnisse(getQuantity(0.85, METRE),
          getQuantity(0.5, Units.SQUARE_METRE_PER_SECOND), getQuantity(1.99, METRE),
          Optional.of(getQuantity(0.7, METRE_PER_SECOND)), Optional.<Quantity<Speed>>empty(),
          getQuantity(0.59, METRE_PER_SECOND), BEGINN.plusDays(1));
      var punktErgebnisse = new PunktmessungErgebnisse(getQuantity(0.21, METRE), getQuantity(0.66, METRE_PER_SECOND),
          BEGINN.plusDays(1));
      l1.setErgebnisse(lotrechteErgebnisse);
      ((FlufcgelPunktmessung) l1.punktmessungen().get(0)).setErgebnisse(punktErgebnisse);
      new SQLErgebnisseSpeichernRepository(connection).speichereErgebnisse(geladen.mitErgebnissen(ergebnisse));

      Abflussmessung berechnet = repository.abflussmessung(id).get();
      assertEquals(Optional.of(ergebnisse), berechnet.ergebnisse());
      assertEquals(Optional.of(lotrechteErgebnisse), berechnet.lotrechten().get(0).ergebnisse());
      assertEquals(Optional.of(punktErgebnisse), berechnet.lotrechten().get(0).punktmessungen().get(0).ergebnisse());
      assertEquals(Optional.empty(), berechnet.lotrechten().get(1).ergebnisse());

      Erfassungsprotokoll protokoll = repository.erfassungsprotokollFürAbflussmessung(id).get();
      assertEquals(Optional.of(id), protokoll.abflussmessungsId());
      assertEquals(BEGINN.plusHours(2), protokoll.kopfinformationen().zeitpunktMessende());
      assertEquals("Trupp A", protokoll.messtrupp());
      assertEquals(VERWEIS, protokoll.messstelle().messstellenVerweis());
      Messquerschnitt messquerschnitt = protokoll.messstelle().messquerschnitt().get();
      assertEquals("Steg", messquerschnitt.name());
      assertEquals(List.of("TP-1"), messquerschnitt.trockenprofilNameZumZeitpunkt(BEGINN));
      assertEquals(Optional.of(33L), protokoll.bediengerätId());
      assertEquals(Optional.of(getQuantity(30.0, SECOND)), protokoll.messdauerProPunktmessung());
      WeitereAngaben angaben = protokoll.weitereAngaben();
      assertEquals(Optional.of(getQuantity(3.0, METRE)), angaben.verkrautung().entkrautetBisOberhalb());
      assertEquals(Optional.of(Wasserstand.steigend), angaben.wasserstand());
      assertEquals(Optional.of(getQuantity(2.0, METRE)), angaben.vereisung().unterhalb());
      assertEquals(Optional.of(getQuantity(4.0, CENTI(METRE))), angaben.vereisung().eisdicke());
      assertEquals(Optional.of("gegen Fließrichtung"), angaben.wind().richtung().get().name());
      assertEquals(Optional.of(getQuantity(18.5, CELSIUS)), angaben.temperatur().lufttemeratur());
      assertEquals(MessrichtungVonUfer.vomRechtenZumLinkenUfer, protokoll.messrichtungVonUfer());
      assertEquals(List.of(protokoll.abflussmessungsId()), repository.erfassungsprotokolleFürAbflussmessungen(List.of(id))
          .stream().map(Erfassungsprotokoll::abflussmessungsId).toList());

      new SQLAbflussmessungSpeichernRepository(connection, new SQLErgebnisseSpeichernRepository(connection))
          .löscheAbflussmessung(id);
      assertEquals(Optional.empty(), repository.abflussmessung(id));
      assertEquals(Optional.empty(), repository.erfassungsprotokollFürAbflussmessung(id));
      try (ResultSet rs = connection.prepareStatement("select (select count(*) from am_lotrechte) "
          + "+ (select count(*) from am_lotrechte_messpunkt) from dual").executeQuery()) {
        rs.next();
        assertEquals(0, rs.getInt(1));
      }
    }
  }

  @Test
  void findetMessungenNachMessstelleZeitpunktUndGerät() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("abflussmessung_listen")) {
      Geräte g = legeGeräteAn(connection);
      long id = speichere(connection, g);
      var repository = new SQLAbflussmessungsRepository(connection);

      assertEquals(List.of(Optional.of(id)), ids(repository.abflussmessungenFürMessstelle(VERWEIS)));
      assertEquals(List.of(), repository.abflussmessungenFürMessstelle(MessstellenVerweis.inHauptDatenbank(4712)));
      assertEquals(Optional.of(id), repository.abflussmessungFürZeitpunkt(VERWEIS,
          BEGINN.withZoneSameInstant(ZoneOffset.UTC)).get().id());
      assertEquals(List.of(Optional.of(id)), ids(repository.abflussmessungenFürMessflügel(g.messflügelId())));
      assertEquals(List.of(Optional.of(id)), ids(repository.abflussmessungenFürFlügelkörper(7)));
      assertEquals(List.of(Optional.of(id)), ids(repository.abflussmessungenFürSchaufel(8)));
      assertEquals(List.of(Optional.of(id)), ids(repository.abflussmessungenFürZählgerät(12)));
      assertEquals(List.of(Optional.of(id)), ids(repository.abflussmessungenFürSonde(g.sondenId())));
      assertEquals(List.of(Optional.of(id)), ids(repository.abflussmessungenFürBediengerät(33)));
      assertEquals(List.of(), repository.abflussmessungenFürSonde(g.sondenId() + 1));
    }
  }

  private static List<Optional<Long>> ids(List<Abflussmessung> abflussmessungen) {
    return abflussmessungen.stream().map(Abflussmessung::id).toList();
  }
}
