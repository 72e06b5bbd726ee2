package luwa.marlin.qmeasurement.domain.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BedingungenTest {

  @Test
  void undVerlangtBeide() {
    Bedingungen bedingungen = new Bedingungen(List.of(1, 2), Verknufcpfung.und, List.of(5));
    assertTrue(bedingungen.erfülltVon(2, 5));
    assertFalse(bedingungen.erfülltVon(2, 6));
    assertFalse(bedingungen.erfülltVon(3, 5));
  }

  @Test
  void oderReichtEine() {
    Bedingungen bedingungen = new Bedingungen(List.of(1), Verknufcpfung.oder, List.of(5));
    assertTrue(bedingungen.erfülltVon(1, 6));
    assertTrue(bedingungen.erfülltVon(3, 5));
    assertFalse(bedingungen.erfülltVon(3, 6));
  }

  @Test
  void leereListeSetztKeineBedingung() {
    assertTrue(new Bedingungen(List.of(), Verknufcpfung.oder, List.of(5)).erfülltVon(9, 5));
    assertFalse(new Bedingungen(List.of(), Verknufcpfung.oder, List.of(5)).erfülltVon(9, 6));
    assertFalse(new Bedingungen(List.of(1), Verknufcpfung.und, List.of()).erfülltVon(9, 6));
    assertTrue(new Bedingungen(List.of(), Verknufcpfung.und, List.of()).erfülltVon(9, 6));
  }
}
