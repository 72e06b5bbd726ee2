/*
 * Checks which dry-profile names Messquerschnitt reports as valid at a given instant. The validity
 * periods have open starts, open ends and overlaps, and the names are expected in the order the
 * periods were listed, not sorted by start.
 */
package luwa.marlin.qmeasurement.domain.protokoll;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class MessquerschnittTest {

  /**
   * Every instant is 1 January at midnight in UTC+1, so period borders and query times compare
   * exactly.
   */
  private static ZonedDateTime tag(int jahr) {
    return ZonedDateTime.of(jahr, 1, 1, 0, 0, 0, 0, ZoneOffset.ofHours(1));
  }

  private static TrockenprofilGufcltigkeit gültigkeit(String name, Optional<ZonedDateTime> von, Optional<ZonedDateTime> bis) {
    return new TrockenprofilGufcltigkeit(Optional.empty(), name, Optional.of(1L), von, bis);
  }

  /**
   * "alt" has an open start and ends 2010, "neu" starts 2010 with an open end, and "zwischen"
   * (2012–2014) lies entirely inside "neu".
   */
  private final Messquerschnitt messquerschnitt = new Messquerschnitt(Optional.of(1L), "Steg", Optional.empty(), List.of(
      gültigkeit("alt", Optional.empty(), Optional.of(tag(2010))),
      gültigkeit("neu", Optional.of(tag(2010)), Optional.empty()),
      gültigkeit("zwischen", Optional.of(tag(2012)), Optional.of(tag(2014)))), true);

  @Test
  void nenntDieZumZeitpunktGültigenProfileInListenfolge() {
    assertEquals(List.of("alt"), messquerschnitt.trockenprofilNameZumZeitpunkt(tag(2005)));
    // 2010 is both the end of "alt" and the start of "neu", so both names are expected and both
    // borders count as inclusive.
    assertEquals(List.of("alt", "neu"), messquerschnitt.trockenprofilNameZumZeitpunkt(tag(2010)));
    assertEquals(List.of("neu", "zwischen"), messquerschnitt.trockenprofilNameZumZeitpunkt(tag(2013)));
    assertEquals(List.of("neu"), messquerschnitt.trockenprofilNameZumZeitpunkt(tag(2015)));
  }
}
