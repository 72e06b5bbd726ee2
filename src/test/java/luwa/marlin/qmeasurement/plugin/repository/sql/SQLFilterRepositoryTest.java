/*
 * Loads the filter groups of the stub data through SQLFilterRepository. It checks their order,
 * display fields and conditions, including how each group combines its status and quality
 * conditions.
 */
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
    // The two filter groups of stubs/pegeldaten-stammdaten.sql.
    try (Connection connection = TestDatenbank.erstelle("filter")) {
      List<Filtergruppe> gruppen = new SQLFilterRepository(connection).filtergruppen();

      // Group 2 comes before group 1, so the result must follow a stored order, not ascending id.
      assertEquals(List.of(2, 1), gruppen.stream().map(Filtergruppe::id).toList());
      Filtergruppe offen = gruppen.get(0);
      assertEquals("Offen", offen.name());
      assertEquals("#c62828", offen.farbe());
      // An empty description is expected as "" rather than null.
      assertEquals("", offen.beschreibung());
      assertEquals(Verknufcpfung.oder, offen.bedingungen().verknüpfung());
      assertEquals(List.of(1, 3), offen.bedingungen().prüfstatusIds());
      // A group with no quality conditions gets an empty list, not null.
      assertEquals(List.of(), offen.bedingungen().qualitätIds());
      Filtergruppe geprüft = gruppen.get(1);
      // The checked group joins one status id and two quality ids with "und".
      assertEquals(Verknufcpfung.und, geprüft.bedingungen().verknüpfung());
      assertEquals(List.of(2), geprüft.bedingungen().prüfstatusIds());
      assertEquals(List.of(1, 2), geprüft.bedingungen().qualitätIds());
    }
  }
}
