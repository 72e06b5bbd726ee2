/*
 * Checks that Eichgleichung picks its calibration section by revolutions per second (impulses over
 * measuring time) and computes velocity as slope times n plus offset. The sections are listed out
 * of order, so the expected values require the section with the smallest end not below n, whatever
 * its list position, and the open section for n above every end.
 */
package luwa.marlin.qmeasurement.domain.messgerue4te;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

class EichgleichungTest {

  // Sections given out of order: the open one first, then ends 2.0 and 1.0.
  private final Eichgleichung eichgleichung = new Eichgleichung(Optional.empty(), "E1",
      Quantities.getQuantity(0, Units.METRE),
      List.of(new EichgleichungsAbschnitt(Optional.empty(), Optional.empty(), 0.3, 0.03),
          new EichgleichungsAbschnitt(Optional.empty(), Optional.of(2.0), 0.2, 0.02),
          new EichgleichungsAbschnitt(Optional.empty(), Optional.of(1.0), 0.1, 0.01)),
      "");

  /**
   * Fixes the measuring time at 10 s, so n is impulse / 10; for example, 15 impulses give n = 1.5.
   * The result is read as a plain double in m/s so the tolerance comparison works.
   */
  private double v(int impulse) {
    return eichgleichung.fließgeschwindigkeit(Quantities.getQuantity(10, Units.SECOND), impulse)
        .to(Units.METRE_PER_SECOND).getValue().doubleValue();
  }

  @Test
  void nimmtDenAbschnittDerUmdrehungenProSekunde() {
    assertEquals(0.1 * 0.5 + 0.01, v(5), 1e-9);   // n = 0.5
    assertEquals(0.1 * 1.0 + 0.01, v(10), 1e-9);  // n = 1.0, end inclusive
    // At n = 1.5 the end-1.0 section is passed, so the end-2.0 section applies: 0.2 · 1.5 + 0.02 =
    // 0.32 m/s.
    assertEquals(0.2 * 1.5 + 0.02, v(15), 1e-9);  // n = 1.5
    assertEquals(0.3 * 3.0 + 0.03, v(30), 1e-9);  // n = 3.0, open section
  }
}
