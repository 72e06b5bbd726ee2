/*
 * Checks the order in which Abflussmessung.sortierteLotrechten places verticals by distance. The
 * cases cover bank points at equal distance, distances that count as equal below 1 cm, and
 * soundings beside measuring verticals, whatever the input order. Each vertical is built by one
 * helper that varies only its running number, type and distance, and the assertions compare the
 * running numbers in the sorted result.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;

import org.junit.jupiter.api.Test;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

class AbflussmessungTest {

  @Test
  void uferpunkteLiegenBeiGleichemAbstandAußen() {
    List<Lotrechte<?>> lotrechten = List.of(lotrechte(1, LotrechtenTyp.Peilung, 10), lotrechte(2, LotrechtenTyp.Messung, 5),
        lotrechte(3, LotrechtenTyp.Uferpunkt, 10), lotrechte(4, LotrechtenTyp.Peilung, 0),
        lotrechte(5, LotrechtenTyp.Uferpunkt, 0));
    // At 0 m the bank point 5 comes before sounding 4; at 10 m bank point 3 comes after sounding
    // 1, giving 5, 4, 2, 1, 3.
    assertEquals(List.of(5, 4, 2, 1, 3), nummern(Abflussmessung.sortierteLotrechten(lotrechten)));
  }

  @Test
  void abständeUnter1cmGeltenAlsGleich() {
    // 5.004 m is further out than 5 m, but counts as equal, so the running numbers decide.
    List<Lotrechte<?>> lotrechten = List.of(lotrechte(7, LotrechtenTyp.Messung, 5.004),
        lotrechte(6, LotrechtenTyp.Messung, 5), lotrechte(8, LotrechtenTyp.Messung, 2));
    // 2 m sorts first; 5 m and 5.004 m tie, so running number 6 comes before 7.
    assertEquals(List.of(8, 6, 7), nummern(Abflussmessung.sortierteLotrechten(lotrechten)));
  }

  @Test
  void peilungenLiegenBeiGleichemAbstandInnenInJederReihenfolge() {
    // Mitte 5 m: links folgt die Peilung der Messlotrechten, rechts geht sie ihr voraus.
    List<Lotrechte<?>> lotrechten = List.of(lotrechte(1, LotrechtenTyp.Uferpunkt, 0), lotrechte(2, LotrechtenTyp.Peilung, 2),
        lotrechte(3, LotrechtenTyp.Messung, 2), lotrechte(4, LotrechtenTyp.Messung, 8), lotrechte(5, LotrechtenTyp.Peilung, 8),
        lotrechte(6, LotrechtenTyp.Uferpunkt, 10));
    List<Lotrechte<?>> umgekehrt = new ArrayList<>(lotrechten);
    Collections.reverse(umgekehrt);
    // The reversed input must give the same order, so the input order does not decide a tie.
    assertEquals(List.of(1, 3, 2, 5, 4, 6), nummern(Abflussmessung.sortierteLotrechten(lotrechten)));
    assertEquals(List.of(1, 3, 2, 5, 4, 6), nummern(Abflussmessung.sortierteLotrechten(umgekehrt)));
  }

  private static List<Integer> nummern(List<Lotrechte<?>> lotrechten) {
    // Reduces the sorted verticals to their running numbers for the comparison.
    return lotrechten.stream().map(Lotrechte::laufendeNummer).collect(Collectors.toList());
  }

  private static Lotrechte<?> lotrechte(int nummer, LotrechtenTyp typ, double abstandInMeter) {
    // Every argument except number, type and distance is fixed: 1 m values, 0.5, use for
    // calculation, the current MEZ time and one-point measurement.
    return new SondenLotrechte(Optional.empty(), nummer, typ, Messrichtung.überSohle,
        Quantities.getQuantity(abstandInMeter, Units.METRE), Quantities.getQuantity(1, Units.METRE),
        Quantities.getQuantity(1, Units.METRE), 0.5, LotrechteVerwendung.zurBerechnung,
        ZonedDateTime.now(TimeZone.timeZoneMEZ), 1, Optional.empty(), Optional.empty(), List.of(),
        Messart.einpunktmessung, Abtriftkorrektur.keine(), Optional.empty());
  }
}
