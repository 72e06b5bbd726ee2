package luwa.marlin.qmeasurement.plugin.repository.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static tech.units.indriya.unit.Units.METRE;

import java.sql.Connection;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import org.junit.jupiter.api.Test;

import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.profil.Profilpunkt;
import luwa.marlin.qmeasurement.domain.profil.TrockenprofilVorschlag;
import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;

import tech.units.indriya.quantity.Quantities;

class SQLGProTrockenprofilRepositoryTest {

  private static SQLGProTrockenprofilRepository repository(Connection connection) {
    return new SQLGProTrockenprofilRepository(connection, "TEST_GPRO_TROCKENPROFIL", "v_pegelnullpunkt");
  }

  private static double meter(Quantity<Length> länge) {
    return länge.to(METRE).getValue().doubleValue();
  }

  @Test
  void liestProfilteileMitTiefenÜberDemPegelnullpunkt() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("gpro_profil")) {
      // A second profile of station 2412 (gauge zero 203.75 m NN) in two parts.
      for (String werte : List.of("1, 'Links', 1, 'Oberkante', 0.0, 204.0", "1, 'Links', 2, 'Sohle', 1.5, 203.5",
          "2, 'Rechts', 1, 'Sohle', 4.0, 203.25")) {
        SQLHelpers.executeStatement(connection, "insert into test_gpro_trockenprofil values "
            + "(2412, '2412-A', 'Zwei Teile', timestamp '2019-05-01 00:00:00', " + werte + ")");
      }

      List<Trockenprofilteil> steg = repository(connection).trockenprofil(192, "192-2015");
      assertEquals(1, steg.size());
      assertEquals(OptionalInt.of(1), steg.get(0).teilprofilNr());
      assertEquals("192-2015", steg.get(0).trockenprofilId());
      assertEquals("Steg", steg.get(0).messquerschnitt());
      assertEquals(8, steg.get(0).punkte().size());
      Profilpunkt punkt = steg.get(0).punkte().get(4);
      assertEquals(5, punkt.laufendeNummer());
      assertEquals("Sohle", punkt.typ());
      assertEquals(5.0, meter(punkt.abstand()), 1e-9);
      assertEquals(111.32 - 111.50, meter(punkt.tiefe()), 1e-9);

      List<Trockenprofilteil> zweiTeile = repository(connection).trockenprofil(2412, "2412-A");
      assertEquals(List.of("Links", "Rechts"), zweiTeile.stream().map(Trockenprofilteil::messquerschnitt).toList());
      assertEquals(List.of(2, 1), zweiTeile.stream().map(it -> it.punkte().size()).toList());
      assertEquals(-0.5, meter(zweiTeile.get(1).punkte().get(0).tiefe()), 1e-9);
      assertEquals(List.of(), repository(connection).trockenprofil(3301, "192-2015"));
    }
  }

  @Test
  void nenntDieProfileEinerMessstelleNeuesteZuerst() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("gpro_vorschlaege")) {
      List<TrockenprofilVorschlag> vorschläge = repository(connection).trockenprofilVorschläge(192);

      assertEquals(List.of("192-2021", "192-2015"), vorschläge.stream().map(TrockenprofilVorschlag::trockenprofilId).toList());
      assertEquals("Pegelprofil am Steg", vorschläge.get(1).beschreibung());
      assertEquals(ZonedDateTime.of(2015, 6, 10, 0, 0, 0, 0, TimeZone.timeZoneMEZ), vorschläge.get(1).aufnahmedatum());
      assertEquals(List.of(), repository(connection).trockenprofilVorschläge(3301));
    }
  }

  @Test
  void speichertUndLiestVerschiebungUndIdsDerGültigkeiten() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("gpro_verschiebung")) {
      var repository = repository(connection);
      assertEquals(Optional.empty(), repository.trockenprofilVerschiebung("192-2015"));

      repository.updateTrockenprofilVerschiebung("192-2015", Quantities.getQuantity(0.25, METRE));
      assertEquals(0.25, meter(repository.trockenprofilVerschiebung("192-2015").get()), 1e-9);
      repository.updateTrockenprofilVerschiebung("192-2015", Quantities.getQuantity(-30, MetricPrefix.CENTI(METRE)));
      assertEquals(-0.3, meter(repository.trockenprofilVerschiebung("192-2015").get()), 1e-9);
      assertEquals(Optional.empty(), repository.trockenprofilVerschiebung("192-2021"));

      for (int messquerschnittId : List.of(7, 8, 7)) {
        SQLHelpers.executeStatement(connection, "insert into am_trockenprofil_gueltigkeit (messquerschnitt_id, trockenprofil_name) "
            + "values (" + messquerschnittId + ", '192-2015')");
      }
      assertEquals(List.of(1L, 3L), repository.idsVorhandenerTrockenprofilgültigkeiten(7));
    }
  }
}
