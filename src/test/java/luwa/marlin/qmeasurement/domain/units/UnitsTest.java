package luwa.marlin.qmeasurement.domain.units;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tech.units.indriya.quantity.Quantities;

class UnitsTest {

  @Test
  void abflussspendeAusAbflussUndEinzugsgebietInLiterProSekundeUndQuadratkilometer() {
    var q = Quantities.getQuantity(2, Units.CUBIC_METRE_PER_SECOND)
        .divide(Quantities.getQuantity(10, Units.SQUARE_KILOMETRE)).asType(Abflussspende.class);
    assertEquals(200.0, q.to(Units.LITRE_PER_SECOND_TIMES_SQUARE_KILOMETRE).getValue().doubleValue(), 1e-9);
  }

  @Test
  void winkelInGradWirdInBogenmaßUmgerechnet() {
    var winkel = Quantities.getQuantity(60, Units.DEGREE_ANGLE).to(tech.units.indriya.unit.Units.RADIAN);
    assertEquals(Math.PI / 3, winkel.getValue().doubleValue(), 1e-12);
  }
}
