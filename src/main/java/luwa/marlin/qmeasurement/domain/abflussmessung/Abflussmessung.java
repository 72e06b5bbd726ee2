/*
 * Holds one measurement record as an immutable value whose verticals are always kept ordered by
 * distance. The constructor copies and sorts the given verticals. messungsmitte finds the midpoint
 * between the smallest and the largest distance, and vergleicheLotrechten uses it to order
 * verticals that lie within 1 cm of each other. The copy methods build new instances through the
 * same constructor, so their verticals are sorted again. lotrechten hands out only a read-only
 * view of the sorted list.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.stream.Collectors;

import javax.measure.Quantity;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.technical.time.Clock;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class Abflussmessung {

  /**
   * Empty on copies made by kopieMit; mitNeuerId sets it.
   */
  private final Optional<Long> id;

  private final MessstellenVerweis messstellenVerweis;

  private final ZonedDateTime messzeitpunkt;

  private final Quantity<Angle> brückenkorrekturwinkel;

  private final Prufcfstatus prüfstatus;

  private final Qualitue4t qualität;

  private final Messart messart;

  /**
   * Always the sorted copy built by sortierteLotrechten, never the caller's list.
   */
  private final List<? extends Lotrechte<?>> lotrechten;

  /**
   * Cleared by both kopieMit and mitNeuerId.
   */
  private final Optional<Long> hyapMessprotokollId;

  /**
   * Both kopieMit and mitNeuerId reset this to Clock.now(); mitErgebnissen keeps it.
   */
  private final ZonedDateTime datumLetzteÄnderung;

  private final Quantity<Length> nullpunktsverschiebung;

  private final boolean inklusiveResttiefe;

  private final Optional<Quantity<Length>> vertikalVerdichtungMitAuflösung;

  private final Optional<Quantity<Length>> horizontalVerdichtungMitAuflösung;

  private final String bemerkung;

  private final Optional<AbflussmessungErgebnisse> ergebnisse;

  public Abflussmessung(Optional<Long> id, MessstellenVerweis messstellenVerweis, ZonedDateTime messzeitpunkt,
      Quantity<Angle> brückenkorrekturwinkel, Prufcfstatus prüfstatus, Qualitue4t qualität, Messart messart,
      List<? extends Lotrechte<?>> lotrechten,
      Optional<Long> hyapMessprotokollId, ZonedDateTime datumLetzteÄnderung, Quantity<Length> nullpunktsverschiebung,
      boolean inklusiveResttiefe, Optional<Quantity<Length>> vertikalVerdichtungMitAuflösung,
      Optional<Quantity<Length>> horizontalVerdichtungMitAuflösung, String bemerkung,
      Optional<AbflussmessungErgebnisse> ergebnisse) {
    this.id = id;
    this.messstellenVerweis = messstellenVerweis;
    this.messzeitpunkt = messzeitpunkt;
    this.brückenkorrekturwinkel = brückenkorrekturwinkel;
    this.prüfstatus = prüfstatus;
    this.qualität = qualität;
    this.messart = messart;
    // Sorting here gives every instance, including each copy, its verticals in order.
    this.lotrechten = sortierteLotrechten(lotrechten);
    this.hyapMessprotokollId = hyapMessprotokollId;
    this.datumLetzteÄnderung = datumLetzteÄnderung;
    this.nullpunktsverschiebung = nullpunktsverschiebung;
    this.inklusiveResttiefe = inklusiveResttiefe;
    this.vertikalVerdichtungMitAuflösung = vertikalVerdichtungMitAuflösung;
    this.horizontalVerdichtungMitAuflösung = horizontalVerdichtungMitAuflösung;
    this.bemerkung = bemerkung;
    this.ergebnisse = ergebnisse;
  }

  /**
   * Returns a new ArrayList, so the caller's collection is neither sorted in place nor shared. The
   * midpoint is computed once, before sorting, because the comparator needs it for every tie.
   */
  protected static List<Lotrechte<?>> sortierteLotrechten(Collection<? extends Lotrechte<?>> lotrechten) {
    Quantity<Length> mitte = messungsmitte(lotrechten);
    List<Lotrechte<?>> sortiert = new ArrayList<>(lotrechten);
    sortiert.sort((lotrechte1, lotrechte2) -> vergleicheLotrechten(mitte, lotrechte1, lotrechte2));
    return sortiert;
  }

  /**
   * The minimum starts at 1000 m and the maximum at 0 m, so distances above 1000 m leave the
   * minimum at 1000 m. An empty input gives 1000 + (0 − 1000) / 2 = 500 m. Distances of 2, 10 and
   * 18 m give minD 2, maxD 18 and a midpoint of 2 + 16 / 2 = 10 m.
   */
  private static Quantity<Length> messungsmitte(Iterable<? extends Lotrechte<?>> lotrechten) {
    ComparableQuantity<Length> minD = Quantities.getQuantity(1000, Units.METRE);
    ComparableQuantity<Length> maxD = Quantities.getQuantity(0, Units.METRE);
    for (Lotrechte<?> lotrechte : lotrechten) {
      minD = minD.isGreaterThan(lotrechte.eingegebenerAbstand()) ? lotrechte.eingegebenerAbstand() : minD;
      maxD = maxD.isLessThan(lotrechte.eingegebenerAbstand()) ? lotrechte.eingegebenerAbstand() : maxD;
    }
    ComparableQuantity<Length> dd = maxD.subtract(minD);
    return minD.add(dd.divide(2));
  }

  /**
   * Distances closer than 1 cm count as equal. Then a bank point goes to the outer side: before
   * the others left of the centre, after them right of it. A sounding goes to the inner side of
   * an ordinary vertical: after it left of the centre, before it right of it.
   */
  protected static int vergleicheLotrechten(Quantity<Length> mitte, Lotrechte<?> lotrechte1,
      Lotrechte<?> lotrechte2) {
    ComparableQuantity<Length> d1 = lotrechte1.eingegebenerAbstand();
    ComparableQuantity<Length> d2 = lotrechte2.eingegebenerAbstand();
    // With the midpoint at 10 m, a bank point at 2.000 m and an ordinary vertical at 2.005 m count
    // as tied; the bank point lies left, so it sorts first. At 18.000 m and 18.005 m the bank
    // point sorts last.
    if (nearlyEquals(lotrechte1.eingegebenerAbstand(), lotrechte2.eingegebenerAbstand())) {
      // Bei gleichem Abstand liegt ein Uferpunkt stets außen, abhängig von der Seite der Messungsmitte
      if (lotrechte1.typ() == LotrechtenTyp.Uferpunkt) {
        // The first argument is checked first, so when both are bank points only the side of
        // lotrechte1 decides the result.
        return d1.isLessThan(mitte) ? -1 : 1;
      }
      if (lotrechte2.typ() == LotrechtenTyp.Uferpunkt) {
        return d2.isLessThan(mitte) ? 1 : -1;
      }
      // Here the sounding is lotrechte1. With the sounding at 15 m and the midpoint at 10 m, the
      // result is -1 and the sounding comes before the ordinary vertical.
      if (lotrechte1.typ() == LotrechtenTyp.Peilung && lotrechte2.typ() != LotrechtenTyp.Peilung) {
        return d2.isLessThan(mitte) ? 1 : -1;
      }
      // The mirror case, with the sounding as lotrechte2: left of the midpoint the ordinary
      // vertical comes first.
      if (lotrechte2.typ() == LotrechtenTyp.Peilung && lotrechte1.typ() != LotrechtenTyp.Peilung) {
        return d1.isLessThan(mitte) ? -1 : 1;
      }
      // Two ordinary verticals or two soundings at the same distance keep the order of their
      // running numbers.
      return Integer.compare(lotrechte1.laufendeNummer(), lotrechte2.laufendeNummer());
    }
    // Outside the 1 cm tolerance, plain distance order applies.
    return d1.compareTo(d2);
  }

  /**
   * Both values are converted to metres first. For example, 2.004 m and 2.012 m differ by 0.008
   * and count as equal, while 2.00 m and 2.02 m do not.
   */
  private static boolean nearlyEquals(Quantity<Length> a, Quantity<Length> b) {
    return Math.abs(a.to(Units.METRE).getValue().doubleValue() - b.to(Units.METRE).getValue().doubleValue()) < 0.01;
  }

  /**
   * Keeps the sorted order and drops every vertical flagged ausgeschlossen; each call builds a new
   * list.
   */
  public List<Lotrechte<?>> lotrechtenFürBerechnung() {
    return lotrechten().stream().filter(l -> !l.ausgeschlossen()).collect(Collectors.toList());
  }

  public Optional<Long> id() {
    return id;
  }

  public MessstellenVerweis messstellenVerweis() {
    return messstellenVerweis;
  }

  public ZonedDateTime messzeitpunkt() {
    return messzeitpunkt;
  }

  public Prufcfstatus prüfstatus() {
    return prüfstatus;
  }

  public Qualitue4t qualität() {
    return qualität;
  }

  public Messart messart() {
    return messart;
  }

  public Quantity<Angle> brückenkorrekturwinkel() {
    return brückenkorrekturwinkel;
  }

  public Quantity<Length> nullpunktsverschiebung() {
    return nullpunktsverschiebung;
  }

  /**
   * A read-only view over the internal sorted list, not a copy.
   */
  public List<Lotrechte<?>> lotrechten() {
    return Collections.unmodifiableList(this.lotrechten);
  }

  public Optional<Long> hyapMessprotokollId() {
    return hyapMessprotokollId;
  }

  public boolean inklusiveResttiefe() {
    return inklusiveResttiefe;
  }

  public Optional<Quantity<Length>> vertikalVerdichtungMitAuflösung() {
    return vertikalVerdichtungMitAuflösung;
  }

  public Optional<Quantity<Length>> horizontalVerdichtungMitAuflösung() {
    return horizontalVerdichtungMitAuflösung;
  }

  public String bemerkung() {
    return bemerkung;
  }

  public ZonedDateTime datumLetzteÄnderung() {
    return datumLetzteÄnderung;
  }

  public Optional<AbflussmessungErgebnisse> ergebnisse() {
    return ergebnisse;
  }

  /**
   * Averages rauheit over every vertical except bank points; for example, 0.4 and 0.8 plus a bank
   * point with 0.5 give 0.6. Returns empty when there are only bank points or no verticals.
   */
  public Optional<Double> mittlereRauheit() {
    OptionalDouble mittel = lotrechten().stream().filter(l -> l.typ() != LotrechtenTyp.Uferpunkt)
        .mapToDouble(Lotrechte::rauheit).average();
    return mittel.isPresent() ? Optional.of(mittel.getAsDouble()) : Optional.empty();
  }

  /**
   * Keeps the id, the protocol id and the change date; only the results are replaced.
   */
  public Abflussmessung mitErgebnissen(AbflussmessungErgebnisse ergebnisse) {
    return new Abflussmessung(id(), messstellenVerweis(), messzeitpunkt(), brückenkorrekturwinkel(), prüfstatus(),
        qualität(), messart(), lotrechten(), hyapMessprotokollId(), datumLetzteÄnderung(), nullpunktsverschiebung(),
        inklusiveResttiefe(), vertikalVerdichtungMitAuflösung(), horizontalVerdichtungMitAuflösung, bemerkung(),
        Optional.of(ergebnisse));
  }

  /**
   * Copies the measurement under another messstellenVerweis and time. It drops the id,
   * hyapMessprotokollId and the results, sets the change date to Clock.now(), and carries over all
   * other data and the verticals.
   */
  public Abflussmessung kopieMit(MessstellenVerweis messstellenVerweis, ZonedDateTime messzeitpunkt) {
    return new Abflussmessung(Optional.empty(), messstellenVerweis, messzeitpunkt, brückenkorrekturwinkel(), prüfstatus(),
        qualität(), messart(), lotrechten(),
        Optional.empty(), Clock.now(), nullpunktsverschiebung(), inklusiveResttiefe(),
        vertikalVerdichtungMitAuflösung(), horizontalVerdichtungMitAuflösung, bemerkung(), Optional.empty());
  }

  /**
   * Unlike mitErgebnissen, this also clears hyapMessprotokollId and stamps the change date with
   * Clock.now(); the results are kept.
   */
  public Abflussmessung mitNeuerId(long id) {
    return new Abflussmessung(Optional.of(id), messstellenVerweis(), messzeitpunkt(), brückenkorrekturwinkel(), prüfstatus(),
        qualität(), messart(), lotrechten(), Optional.empty(), Clock.now(), nullpunktsverschiebung(), inklusiveResttiefe(),
        vertikalVerdichtungMitAuflösung(), horizontalVerdichtungMitAuflösung, bemerkung(), ergebnisse());
  }

  /**
   * messart and inklusiveResttiefe are not compared, so two instances that differ only in those
   * fields are equal; prüfstatus and qualität are compared by identity.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Abflussmessung that = (Abflussmessung) o;
    return Objects.equals(messstellenVerweis, that.messstellenVerweis) && Objects.equals(id, that.id)
        && Objects.equals(messzeitpunkt, that.messzeitpunkt)
        && Objects.equals(brückenkorrekturwinkel, that.brückenkorrekturwinkel) && prüfstatus == that.prüfstatus
        && qualität == that.qualität && Objects.equals(lotrechten, that.lotrechten)
        && Objects.equals(hyapMessprotokollId, that.hyapMessprotokollId)
        && Objects.equals(datumLetzteÄnderung, that.datumLetzteÄnderung)
        && Objects.equals(nullpunktsverschiebung, that.nullpunktsverschiebung)
        && Objects.equals(vertikalVerdichtungMitAuflösung, that.vertikalVerdichtungMitAuflösung)
        && Objects.equals(horizontalVerdichtungMitAuflösung, that.horizontalVerdichtungMitAuflösung)
        && Objects.equals(bemerkung, that.bemerkung) && Objects.equals(ergebnisse, that.ergebnisse);
  }

  /**
   * Hashes only fields that equals also compares, so equal instances get equal hash codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, messstellenVerweis, messzeitpunkt, brückenkorrekturwinkel,
    vertikalVerdichtungMitAuflösung,
    horizontalVerdichtungMitAuflösung, lotrechten, hyapMessprotokollId);
  }

}
