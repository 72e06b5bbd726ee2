/*
 * Reads discharge-measurement deviations from the rating curve through SQLDeltaQRepository on an
 * H2 test database. It checks that only requested ids with a stored deviation come back, and that
 * a percentage converts to a dimensionless fraction.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import luwa.marlin.qmeasurement.domain.abflussmessung.DeltaQ;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

class SQLDeltaQRepositoryTest {

  @Test
  void liestAbweichungenNurDerGefragtenMessungen() throws Exception {
    // The deviations of stubs/pegeldaten-stammdaten.sql: 4.2 % for 1, -7.5 % for 2, none for 3.
    try (Connection connection = TestDatenbank.erstelle("delta_q")) {
      var repository = new SQLDeltaQRepository(connection);

      Map<Long, DeltaQ> abweichungen = repository.abflussmessungsAbweichungenZuKurve(List.of(1L, 3L, 4L));

      // Id 2 has a deviation but was not asked for, 3 has none, and 4 is not among the stub
      // deviations, so only 1 remains.
      assertEquals(Set.of(1L), abweichungen.keySet());
      assertEquals(4.2, abweichungen.get(1L).abweichungZuKurve().to(Units.PERCENT).getValue().doubleValue(), 1e-9);
      // 4.2 % in unit ONE is 4.2 / 100 = 0.042.
      assertEquals(0.042, abweichungen.get(1L).abweichungZuKurve().to(AbstractUnit.ONE).getValue().doubleValue(), 1e-9);
      // An empty id list yields an empty map.
      assertEquals(Map.of(), repository.abflussmessungsAbweichungenZuKurve(List.of()));
    }
  }
}
