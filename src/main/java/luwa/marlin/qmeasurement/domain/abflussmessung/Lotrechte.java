/*
 * Base of a vertical that keeps its entered values fixed, hands the spline calculation a sortable
 * view of its points through ReduzierteLotrechte, and takes the calculated results back through
 * setErgebnisse. The corrected distance, corrected depth, velocity area and mean velocity are read
 * from those results and throw until they are set, whereas the surface velocity just comes back
 * empty. Point order depends on messrichtung, so the same heights sort in opposite order for the
 * two directions. Subclasses add device ids and extend equals and hashCode with them.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.units.Geschwindigkeitsflue4che;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Vertical of a discharge measurement with its entered values and point measurements. The
 * results are set by the calculation on the very object the measurement holds; the corrected
 * values are read from them and never recomputed here.
 */
public abstract class Lotrechte<P extends Punktmessung> implements ReduzierteLotrechte<P> {

  private final Optional<Long> id;

  private final int laufendeNummer;

  private final LotrechtenTyp typ;

  private final Messrichtung messrichtung;

  private final ComparableQuantity<Length> eingegebenerAbstand;

  private final Quantity<Length> wasserstandAnPegellatte;

  private final Quantity<Length> eingegebeneWassertiefe;

  private final double rauheit;

  private final LotrechteVerwendung verwendung;

  private final ZonedDateTime datumLetzteÄnderung;

  private final Optional<String> gerätenummer;

  private final List<P> punktmessungen;

  private final Messart messart;

  private final Abtriftkorrektur abtriftkorrektur;

  /**
   * The only mutable field: empty until the calculation calls setErgebnisse, and replaced on each
   * later call.
   */
  private Optional<LotrechteErgebnisse> ergebnisse;

  protected Lotrechte(Optional<Long> id, int laufendeNummer, LotrechtenTyp typ, Messrichtung messrichtung,
      Quantity<Length> eingegebenerAbstand, Quantity<Length> wasserstandAnPegellatte,
      Quantity<Length> eingegebeneWassertiefe, double rauheit, LotrechteVerwendung verwendung,
      ZonedDateTime datumLetzteÄnderung, Optional<String> gerätenummer, List<P> punktmessungen, Messart messart,
      Abtriftkorrektur abtriftkorrektur, Optional<LotrechteErgebnisse> ergebnisse) {
    this.id = id;
    this.laufendeNummer = laufendeNummer;
    this.typ = typ;
    this.messrichtung = messrichtung;
    // Rebuilt from value and unit so any Quantity becomes a ComparableQuantity; the unit is kept,
    // so 150 cm stays 150 cm, not 1.5 m.
    this.eingegebenerAbstand = Quantities.getQuantity(eingegebenerAbstand.getValue(), eingegebenerAbstand.getUnit());
    this.wasserstandAnPegellatte = wasserstandAnPegellatte;
    this.eingegebeneWassertiefe = eingegebeneWassertiefe;
    this.rauheit = rauheit;
    this.verwendung = verwendung;
    this.datumLetzteÄnderung = datumLetzteÄnderung;
    this.gerätenummer = gerätenummer;
    // Immutable copy, so later changes to the caller's list do not reach this vertical;
    // List.copyOf also rejects null elements.
    this.punktmessungen = List.copyOf(punktmessungen);
    this.messart = messart;
    this.abtriftkorrektur = abtriftkorrektur;
    this.ergebnisse = ergebnisse;
  }

  /**
   * Orders heights from the bed to the water surface: ascending above the bed, descending for
   * depths below the surface. Heights are compared in metres, whatever their unit.
   */
  public static int vergleicheHöhenEntsprechendMessrichtung(Messrichtung messrichtung, Quantity<Length> h1,
      Quantity<Length> h2) {
    // Converts both heights to metres first: 30 cm against 0.5 m compares 0.3 with 0.5 and gives a
    // negative value, so the 30 cm point comes first.
    int vergleich = Double.compare(h1.to(Units.METRE).getValue().doubleValue(),
        h2.to(Units.METRE).getValue().doubleValue());
    // For depths below the surface the sign flips: a depth of 0.5 m lies nearer the bed than one
    // of 0.3 m, so it now comes first.
    return messrichtung == Messrichtung.unterWasserspiegel ? -vergleich : vergleich;
  }

  public int vergleicheHöhenEntsprechendMessrichtung(Quantity<Length> h1, Quantity<Length> h2) {
    return vergleicheHöhenEntsprechendMessrichtung(messrichtung, h1, h2);
  }

  public Optional<Long> id() {
    return id;
  }

  @Override
  public int laufendeNummer() {
    return laufendeNummer;
  }

  @Override
  public LotrechtenTyp typ() {
    return typ;
  }

  @Override
  public Messrichtung messrichtung() {
    return messrichtung;
  }

  public ComparableQuantity<Length> eingegebenerAbstand() {
    return eingegebenerAbstand;
  }

  @Override
  public Quantity<Length> wasserstandAnPegellatte() {
    return wasserstandAnPegellatte;
  }

  public Quantity<Length> eingegebeneWassertiefe() {
    return eingegebeneWassertiefe;
  }

  @Override
  public double rauheit() {
    return rauheit;
  }

  /**
   * The other value, zurBerechnung, counts as included.
   */
  public boolean ausgeschlossen() {
    return verwendung == LotrechteVerwendung.ausgeschlossen;
  }

  public ZonedDateTime datumLetzteÄnderung() {
    return datumLetzteÄnderung;
  }

  public Optional<String> gerätenummer() {
    return gerätenummer;
  }

  /**
   * In the order they were entered.
   */
  public List<P> punktmessungen() {
    return punktmessungen;
  }

  /**
   * Sorted by h(), which for current-meter points is the drift-corrected H once results exist.
   */
  @Override
  public List<P> punktmessungenSortiertEntsprechendMessrichtung() {
    // Copies the stored list, which cannot be sorted in place, and sorts anew on each call because
    // h() of a current-meter point changes once its results are set.
    List<P> sortiert = new ArrayList<>(punktmessungen);
    sortiert.sort((p1, p2) -> vergleicheHöhenEntsprechendMessrichtung(p1.h(), p2.h()));
    // Read-only, like the entered list, so callers cannot reorder the vertical's points.
    return Collections.unmodifiableList(sortiert);
  }

  @Override
  public Messart messart() {
    return messart;
  }

  public Abtriftkorrektur abtriftkorrektur() {
    return abtriftkorrektur;
  }

  public Optional<LotrechteErgebnisse> ergebnisse() {
    return ergebnisse;
  }

  public void setErgebnisse(LotrechteErgebnisse ergebnisse) {
    this.ergebnisse = Optional.of(ergebnisse);
  }

  @Override
  public Quantity<Length> korrigierterAbstand() {
    // Throws IllegalStateException through berechnet() while no results are set, as do the depth,
    // velocity-area and vm getters below.
    return berechnet().korrigierterAbstand();
  }

  @Override
  public Quantity<Length> korrigierteWassertiefe() {
    return berechnet().korrigierteWassertiefe();
  }

  public Quantity<Geschwindigkeitsflue4che> geschwindigkeitsfläche() {
    return berechnet().geschwindigkeitsfläche();
  }

  public Quantity<Speed> vm() {
    return berechnet().mittlereFließgeschwindigkeit();
  }

  public Optional<ComparableQuantity<Speed>> oberflächengeschwindigkeit() {
    // Unlike the getters around it, this never throws: it is empty both before the calculation and
    // when the results hold no surface velocity.
    return ergebnisse.flatMap(LotrechteErgebnisse::oberflächengeschwindigkeit);
  }

  private LotrechteErgebnisse berechnet() {
    // The message names the running number so the uncalculated vertical can be found.
    return ergebnisse.orElseThrow(() -> new IllegalStateException("Lotrechte " + laufendeNummer + " ist nicht berechnet"));
  }

  /**
   * The results are left out: they are set later and would change the hash code.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Lotrechte<?> that = (Lotrechte<?>) o;
    // Double.compare keeps equals consistent with the boxed hash of rauheit, treating NaN as equal
    // to itself and 0.0 as different from -0.0.
    return laufendeNummer == that.laufendeNummer && Double.compare(rauheit, that.rauheit) == 0
        && Objects.equals(id, that.id) && typ == that.typ && messrichtung == that.messrichtung
        && Objects.equals(eingegebenerAbstand, that.eingegebenerAbstand)
        && Objects.equals(wasserstandAnPegellatte, that.wasserstandAnPegellatte)
        && Objects.equals(eingegebeneWassertiefe, that.eingegebeneWassertiefe) && verwendung == that.verwendung
        && Objects.equals(datumLetzteÄnderung, that.datumLetzteÄnderung)
        && Objects.equals(gerätenummer, that.gerätenummer) && Objects.equals(punktmessungen, that.punktmessungen)
        && messart == that.messart && Objects.equals(abtriftkorrektur, that.abtriftkorrektur);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so verticals that are equal always share a hash.
    return Objects.hash(id, laufendeNummer, typ, messrichtung, eingegebenerAbstand, wasserstandAnPegellatte,
        eingegebeneWassertiefe, rauheit, verwendung, datumLetzteÄnderung, gerätenummer, punktmessungen, messart,
        abtriftkorrektur);
  }
}
