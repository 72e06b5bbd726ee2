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
    try (Connection connection = TestDatenbank.erstelle("delta_q")) {
      SQLHelpers.executeStatement(connection, "insert into am_delta_q values (1, 12.5)");
      SQLHelpers.executeStatement(connection, "insert into am_delta_q values (2, -4)");
      SQLHelpers.executeStatement(connection, "insert into am_delta_q values (3, null)");
      var repository = new SQLDeltaQRepository(connection);

      Map<Long, DeltaQ> abweichungen = repository.abflussmessungsAbweichungenZuKurve(List.of(1L, 3L, 4L));

      assertEquals(Set.of(1L), abweichungen.keySet());
      assertEquals(12.5, abweichungen.get(1L).abweichungZuKurve().to(Units.PERCENT).getValue().doubleValue(), 1e-9);
      assertEquals(0.125, abweichungen.get(1L).abweichungZuKurve().to(AbstractUnit.ONE).getValue().doubleValue(), 1e-9);
      assertEquals(Map.of(), repository.abflussmessungsAbweichungenZuKurve(List.of()));
    }
  }
}
