package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.domain.units.Units.SQUARE_KILOMETRE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import luwa.marlin.eel.domain.bearbeitung.messstelle.LokaleDatenbankSpeichernDaten;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernDaten;
import luwa.marlin.eel.domain.bearbeitung.messstelle.NichtPegelMessstelleSpeichernDaten;
import luwa.marlin.eel.plugin.repository.sql.SQLMessquerschnitteSpeichernRepository;
import luwa.marlin.eel.plugin.repository.sql.SQLMessstelleSpeichernRepository;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.TrockenprofilGufcltigkeit;

import tech.units.indriya.quantity.Quantities;

class SQLMessstellenRepositoryTest {

  @Test
  void liestPegelAusDerStammdatensichtMitBetreiber() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("messstellen_pegel")) {
      var repository = new SQLMessstellenRepository(connection, "v_pegeldaten");

      Messstelle pegel = repository.messstelle(MessstellenVerweis.inHauptDatenbank(3301)).get();
      assertEquals("Mühlhausen", pegel.name());
      assertEquals("Lindenach", pegel.gewässer());
      assertEquals("Gewässerdirektion Süd", pegel.betreiber());
      assertEquals(312.0, pegel.einzugsgebietgröße().to(SQUARE_KILOMETRE).getValue().doubleValue(), 1e-9);
      assertEquals("Landesmessnetz", pegel.messnetz());
      assertEquals(Optional.empty(), repository.messstelle(MessstellenVerweis.inHauptDatenbank(1)));
      assertEquals(List.of(192L, 2412L, 3301L, 5870L), repository.messstellenFürLokaleDatenbank(0).stream()
          .map(it -> it.verweis().messstellenNummer()).toList());
    }
  }

  @Test
  void liestLokaleDatenbankUndIhreMessstellenAuchNachDemLöschenDerDatenbank() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("messstellen_lokal")) {
      var speichern = new SQLMessstelleSpeichernRepository(connection);
      long datenbankId = speichern.speichereLokaleDatenbank(
          new LokaleDatenbankSpeichernDaten(Optional.empty(), "Projekt Aue", 7, List.of(13L, 11L)));
      MessstellenVerweis verweis = speichern.speichereNichtPegelMessstelle(new NichtPegelMessstelleSpeichernDaten(
          Optional.empty(), datenbankId, "Aue 1", "Furt", "Wiesbach", "Büro Aue",
          Quantities.getQuantity(12.5, SQUARE_KILOMETRE)));
      var repository = new SQLMessstellenRepository(connection, "v_pegeldaten");

      LokaleDatenbank datenbank = repository.lokaleDatenbank(datenbankId).get();
      assertEquals("Projekt Aue", datenbank.name());
      assertEquals(7, datenbank.benutzerId());
      assertEquals(List.of(11L, 13L), datenbank.geteiltMitOrganisationseinheitenIDs());
      assertEquals(1, repository.lokaleDatenbanken().size());

      Messstelle messstelle = repository.messstelle(verweis).get();
      assertEquals(verweis, messstelle.verweis());
      assertEquals("Furt", messstelle.standort());
      assertEquals("Büro Aue", messstelle.betreiber());
      assertEquals(12.5, messstelle.einzugsgebietgröße().to(SQUARE_KILOMETRE).getValue().doubleValue(), 1e-9);
      assertEquals("", messstelle.messnetz());
      assertEquals(5, repository.alleMessstellen().size());

      speichern.löscheLokaleDatenbank(datenbankId);
      assertEquals(Optional.empty(), repository.lokaleDatenbank(datenbankId));
      assertEquals(List.of(verweis), repository.messstellenFürLokaleDatenbank(datenbankId).stream().map(Messstelle::verweis).toList());
    }
  }

  @Test
  void liestMessquerschnitteMitGültigkeitenUndVerwendungSowieAlteStellen() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("messstellen_querschnitte")) {
      MessstellenVerweis pegel = MessstellenVerweis.inHauptDatenbank(192);
      var speichern = new SQLMessquerschnitteSpeichernRepository(connection,
          new SQLGProTrockenprofilRepository(connection, "TEST_GPRO_TROCKENPROFIL", "v_pegelnullpunkt"));
      var repository = new SQLMessstellenRepository(connection, "v_pegeldaten");
      speichern.speichereMessquerschnitte(new MessquerschnitteSpeichernDaten(pegel,
          List.of(new Messquerschnitt(Optional.empty(), "Steg", Optional.of(2L), List.of(), true))));
      long id = repository.messquerschnitte(pegel).get(0).id().get();
      ZonedDateTime von = ZonedDateTime.of(2015, 6, 10, 0, 0, 0, 0, TimeZone.timeZoneMEZ);
      speichern.speichereMessquerschnitte(new MessquerschnitteSpeichernDaten(pegel, List.of(new Messquerschnitt(
          Optional.of(id), "Steg oben", Optional.of(2L),
          List.of(new TrockenprofilGufcltigkeit(Optional.empty(), "192-2015", Optional.of(id), Optional.of(von), Optional.empty())),
          true))));

      Messquerschnitt messquerschnitt = repository.messquerschnitte(pegel).get(0);
      assertEquals("Steg oben", messquerschnitt.name());
      assertEquals(Optional.of(2L), messquerschnitt.stelleId());
      assertFalse(messquerschnitt.inVerwendung());
      TrockenprofilGufcltigkeit gültigkeit = messquerschnitt.trockenprofilGültigkeiten().get(0);
      assertTrue(gültigkeit.id().isPresent());
      assertEquals("192-2015", gültigkeit.trockenprofilName());
      assertEquals(Optional.of(id), gültigkeit.messquerschnittId());
      assertEquals(Optional.of(von), gültigkeit.gültigVon());
      assertEquals(Optional.empty(), gültigkeit.gültigBis());
      assertEquals(List.of(), repository.messquerschnitte(MessstellenVerweis.inHauptDatenbank(3301)));

      SQLHelpers.executeStatement(connection, "insert into am_protokoll (messtellen_nr, messquerschnitt_id, stelle) values (192, " + id + ", 5)");
      SQLHelpers.executeStatement(connection, "insert into am_protokoll (messtellen_nr, stelle) values (192, 2)");
      SQLHelpers.executeStatement(connection, "insert into am_protokoll (messtellen_nr, stelle) values (192, 5)");
      SQLHelpers.executeStatement(connection, "insert into am_protokoll (messtellen_nr, stelle) values (3301, 3)");
      assertTrue(repository.messquerschnitte(pegel).get(0).inVerwendung());

      List<Messquerschnitt> alte = repository.alteMessquerschnitte(pegel);
      assertEquals(List.of("messsteg", "pegellatte"), alte.stream().map(Messquerschnitt::name).toList());
      assertEquals(List.of(Optional.of(2L), Optional.of(5L)), alte.stream().map(Messquerschnitt::stelleId).toList());
      assertEquals(Optional.empty(), alte.get(0).id());
    }
  }
}
