package luwa.marlin.qmeasurement.plugin.repository.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;
import luwa.marlin.qmeasurement.domain.filter.Verknufcpfung;

class SQLFilterRepositoryTest {

  @Test
  void liestFiltergruppenInIhrerReihenfolgeMitBedingungen() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("filter")) {
      for (String sql : List.of(
          "insert into am_filtergruppe values (1, 'Geprüft und gut', '#00ff00', 'nur verlässliche', 'und', 2)",
          "insert into am_filtergruppe values (2, 'Offen', '#ff0000', null, 'oder', 1)",
          "insert into am_filtergruppe_pruefstatus values (1, 2)",
          "insert into am_filtergruppe_qualitaet values (1, 3)",
          "insert into am_filtergruppe_qualitaet values (1, 2)",
          "insert into am_filtergruppe_pruefstatus values (2, 1)",
          "insert into am_filtergruppe_pruefstatus values (2, 3)")) {
        SQLHelpers.executeStatement(connection, sql);
      }

      List<Filtergruppe> gruppen = new SQLFilterRepository(connection).filtergruppen();

      assertEquals(List.of(2, 1), gruppen.stream().map(Filtergruppe::id).toList());
      Filtergruppe offen = gruppen.get(0);
      assertEquals("Offen", offen.name());
      assertEquals("#ff0000", offen.farbe());
      assertEquals("", offen.beschreibung());
      assertEquals(Verknufcpfung.oder, offen.bedingungen().verknüpfung());
      assertEquals(List.of(1, 3), offen.bedingungen().prüfstatusIds());
      assertEquals(List.of(), offen.bedingungen().qualitätIds());
      Filtergruppe gut = gruppen.get(1);
      assertEquals(Verknufcpfung.und, gut.bedingungen().verknüpfung());
      assertEquals(List.of(2), gut.bedingungen().prüfstatusIds());
      assertEquals(List.of(2, 3), gut.bedingungen().qualitätIds());
    }
  }
}
