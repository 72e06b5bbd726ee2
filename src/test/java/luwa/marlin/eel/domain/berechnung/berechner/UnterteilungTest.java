package luwa.marlin.eel.domain.berechnung.berechner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Die Gruppen der vertikalen Verdichtung, hier Höhen in Metern bei 0,4 m Auflösung.
 */
class UnterteilungTest {

  /**
   * Each test builds its own Unterteilung, so the groups of one test never depend on another.
   */
  @Test
  void gleicheHöhenTeilenEinenPunkt() {
    // Zwei Messungen in 0,45 m Höhe: jede einmal in den Daten und in der einen Gruppe.
    Unterteilung<Double> unterteilung = new Unterteilung<>(List.of(0.1, 0.3, 0.45, 0.45), h -> h, 0.4);
    assertEquals(List.of(0.1, 0.3, 0.45, 0.45), unterteilung.data());
    // apply calls the function once per group, so one inner list means all four heights fell into
    // a single group.
    assertEquals(List.of(List.of(0.1, 0.3, 0.45, 0.45)), unterteilung.apply(gruppe -> gruppe));
  }

  @Test
  void angehängteLetzteGruppeEnthältIhreGrenzeEinmal() {
    // Die letzte Gruppe 0,45–0,55 m ist höchstens halb so breit wie die Auflösung und geht in der vorigen auf.
    assertEquals(List.of(List.of(0.1, 0.3, 0.45, 0.55)),
        new Unterteilung<>(List.of(0.1, 0.3, 0.45, 0.55), h -> h, 0.4).apply(gruppe -> gruppe));
  }
}
