/*
 * Checks AbflussmessungsFilter.filter with one criterion set at a time, on a measurement and an
 * optional protocol. The constructor takes filter groups, start and end date, water level from and
 * to, discharge from and to, and a measurement place; the helpers leave everything else empty.
 * Every measurement is unchecked, taken at ZEITPUNKT and refers to station 4711, and results are
 * present only where a test gives a water level. The place criterion is read from the protocol's
 * Messstelle, which is why a protocol can be passed.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import javax.measure.MetricPrefix;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.filter.Bedingungen;
import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;
import luwa.marlin.qmeasurement.domain.filter.Verknufcpfung;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.ErfassungsprotokollBuilder;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.units.Abfluss;

import org.junit.jupiter.api.Test;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

class AbflussmessungsFilterTest {

  private static final MessstellenVerweis VERWEIS = MessstellenVerweis.inHauptDatenbank(4711);

  private static final ZonedDateTime ZEITPUNKT = ZonedDateTime.of(2020, 5, 1, 10, 0, 0, 0, TimeZone.timeZoneMEZ);

  @Test
  void ohneKriterienPasstJedeMessung() {
    // With no groups and every bound empty, the filter accepts the measurement.
    assertTrue(filter(List.of(), empty(), empty(), empty()).filter(messung(Optional.empty()), Optional.empty()));
  }

  @Test
  void eineFiltergruppeGenügt() {
    // Each group holds one check status joined with "und"; the measurement is unchecked, so only
    // the second group matches it.
    Filtergruppe geprüft = gruppe(List.of(Prufcfstatus.geprüft.id()));
    Filtergruppe ungeprüft = gruppe(List.of(Prufcfstatus.ungeprüft.id()));
    // One matching group is enough for the measurement to pass.
    assertTrue(filter(List.of(geprüft, ungeprüft), empty(), empty(), empty()).filter(messung(Optional.empty()), Optional.empty()));
    assertFalse(filter(List.of(geprüft), empty(), empty(), empty()).filter(messung(Optional.empty()), Optional.empty()));
  }

  @Test
  void datumsgrenzenSindInklusive() {
    // From and to both equal the measurement time and it passes; a to-date one nanosecond earlier
    // rejects it.
    assertTrue(new AbflussmessungsFilter(List.of(), Optional.of(ZEITPUNKT), Optional.of(ZEITPUNKT), empty(), empty(),
        empty(), empty(), empty()).filter(messung(Optional.empty()), Optional.empty()));
    assertFalse(new AbflussmessungsFilter(List.of(), empty(), Optional.of(ZEITPUNKT.minusNanos(1)), empty(), empty(),
        empty(), empty(), empty()).filter(messung(Optional.empty()), Optional.empty()));
  }

  @Test
  void wasserstandWirdÜberEinheitenHinwegVerglichen() {
    // 1.2 m matches the range 120–120 cm, so units are converted and both bounds are inclusive;
    // 121–130 cm rejects it.
    Abflussmessung messung = messung(Optional.of(ergebnisse(Quantities.getQuantity(1.2, Units.METRE))));
    assertTrue(wasserstandFilter(120, 120).filter(messung, Optional.empty()));
    assertFalse(wasserstandFilter(121, 130).filter(messung, Optional.empty()));
  }

  @Test
  void ohneErgebnisseScheitertJedeAbflussgrenze() {
    // Even a lower bound of 0 m³/s rejects a measurement that has no results.
    Optional<ComparableQuantity<Abfluss>> abflussVon = Optional.of(Quantities.getQuantity(0,
        luwa.marlin.qmeasurement.domain.units.Units.CUBIC_METRE_PER_SECOND));
    assertFalse(new AbflussmessungsFilter(List.of(), empty(), empty(), empty(), empty(), abflussVon, empty(), empty())
        .filter(messung(Optional.empty()), Optional.empty()));
  }

  @Test
  void messquerschnittWirdÜberDieIdGefunden() {
    // The protocol's place with id 3 passes. Id 4 fails, and so does a missing protocol.
    AbflussmessungsFilter filter = filter(List.of(), empty(), empty(), Optional.of(querschnitt(3)));
    assertTrue(filter.filter(messung(Optional.empty()), Optional.of(protokoll(querschnitt(3)))));
    assertFalse(filter.filter(messung(Optional.empty()), Optional.of(protokoll(querschnitt(4)))));
    assertFalse(filter.filter(messung(Optional.empty()), Optional.empty()));
  }

  /**
   * Generic, so one call fills parameters of any Optional type.
   */
  private static <T> Optional<T> empty() {
    return Optional.empty();
  }

  private static AbflussmessungsFilter filter(List<Filtergruppe> gruppen, Optional<ComparableQuantity<Length>> wVon,
      Optional<ComparableQuantity<Length>> wBis, Optional<Messquerschnitt> messquerschnitt) {
    return new AbflussmessungsFilter(gruppen, empty(), empty(), wVon, wBis, empty(), empty(), messquerschnitt);
  }

  /**
   * Builds a filter with lower and upper water-level bounds given in centimetres.
   */
  private static AbflussmessungsFilter wasserstandFilter(double vonInCm, double bisInCm) {
    return filter(List.of(), Optional.of(Quantities.getQuantity(vonInCm, MetricPrefix.CENTI(Units.METRE))),
        Optional.of(Quantities.getQuantity(bisInCm, MetricPrefix.CENTI(Units.METRE))), empty());
  }

  private static Filtergruppe gruppe(List<Integer> prüfstatusIds) {
    // Group id 1 with empty texts; only the check-status ids take part.
    return new Filtergruppe(1, "", "", new Bedingungen(prüfstatusIds, Verknufcpfung.und, List.of()), "");
  }

  private static Messquerschnitt querschnitt(long id) {
    // A place with the given id, no further data and flag true; only the id decides the match.
    return new Messquerschnitt(Optional.of(id), "", Optional.empty(), List.of(), true);
  }

  private static Erfassungsprotokoll protokoll(Messquerschnitt messquerschnitt) {
    // Start and end both ZEITPUNKT; the Messstelle carries the place the filter compares.
    return new ErfassungsprotokollBuilder(ZEITPUNKT, ZEITPUNKT, "", VERWEIS, Messart.einpunktmessung, Optional.empty(),
        MessrichtungVonUfer.vomLinkenZumRechtenUfer)
        .mitMessstelle(new Messstelle(VERWEIS, Optional.of(messquerschnitt), "")).build();
  }

  private static Abflussmessung messung(Optional<AbflussmessungErgebnisse> ergebnisse) {
    // Id 1, check status unchecked, time ZEITPUNKT; only the optional results vary between tests.
    return new Abflussmessung(Optional.of(1L), VERWEIS, ZEITPUNKT, Quantities.getQuantity(0,
        luwa.marlin.qmeasurement.domain.units.Units.DEGREE_ANGLE), Prufcfstatus.ungeprüft,
        Qualitue4t.bewertungNochNichtVergeben, Messart.einpunktmessung, List.of(), Optional.empty(), ZEITPUNKT,
        Quantities.getQuantity(0, Units.METRE), false, Optional.empty(), Optional.empty(), "", ergebnisse);
  }

  private static AbflussmessungErgebnisse ergebnisse(ComparableQuantity<Length> wasserstand) {
    // All results are 1 or 0 except the water level, which fills three positions.
    ComparableQuantity<Length> null_m = Quantities.getQuantity(0, Units.METRE);
    return new AbflussmessungErgebnisse(Quantities.getQuantity(1, luwa.marlin.qmeasurement.domain.units.Units.CUBIC_METRE_PER_SECOND),
        Quantities.getQuantity(1, Units.SQUARE_METRE), Quantities.getQuantity(1, Units.METRE_PER_SECOND),
        Quantities.getQuantity(1, Units.METRE_PER_SECOND), Quantities.getQuantity(1, Units.METRE_PER_SECOND), null_m,
        wasserstand, wasserstand, wasserstand, Optional.empty(), null_m, null_m, null_m,
        Quantities.getQuantity(0, luwa.marlin.qmeasurement.domain.units.Units.METRE_POW_8_DIV_3), "", "", "", false,
        ZEITPUNKT, Optional.empty(), Optional.empty());
  }
}
