/*
 * Probe record with number, maker, label, storage place and type, plus optional mounting and
 * residual depth. It also holds optional speed bounds and optional check, validity, construction
 * and retirement dates. All values are final and are set in the constructor without checks.
 */
package luwa.marlin.qmeasurement.domain.messgerue4te;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;

public class Sonde {

  /**
   * May be empty, like the ids of the other device records.
   */
  private final Optional<Long> id;

  private final String sondenNummer;

  private final String hersteller;

  private final String bezeichnung;

  private final String aufbewahrungsort;

  /**
   * Free text, not a key-list value like befestigung.
   */
  private final String typ;

  /**
   * Optional here, unlike in Messflufcgel; when present, it also supplies the Messrichtung
   * preselected for that mounting.
   */
  private final Optional<Befestigung> befestigung;

  /**
   * Required, unlike the speed bounds and dates; the Quantity carries its own length unit.
   */
  private final Quantity<Length> resttiefe;

  private final Optional<Quantity<Speed>> vmin;

  private final Optional<Quantity<Speed>> vmax;

  /**
   * prüfdatum and gültigBis are separate optionals; nothing here derives the end of validity from
   * the check date or checks their order.
   */
  private final Optional<ZonedDateTime> prüfdatum;

  private final Optional<ZonedDateTime> gültigBis;

  private final Optional<ZonedDateTime> baujahr;

  private final Optional<ZonedDateTime> ausscheidedatum;

  private final String bemerkung;

  /**
   * Takes fifteen arguments in a fixed order. Several share a type, such as String or
   * Optional<ZonedDateTime>, so swapped arguments still compile.
   */
  public Sonde(Optional<Long> id, String sondenNummer, String hersteller, String bezeichnung,
      String aufbewahrungsort, String typ, Optional<Befestigung> befestigung, Quantity<Length> resttiefe,
      Optional<Quantity<Speed>> vmin, Optional<Quantity<Speed>> vmax, Optional<ZonedDateTime> prüfdatum,
      Optional<ZonedDateTime> gültigBis, Optional<ZonedDateTime> baujahr,
      Optional<ZonedDateTime> ausscheidedatum, String bemerkung) {
    this.id = id;
    this.sondenNummer = sondenNummer;
    this.hersteller = hersteller;
    this.bezeichnung = bezeichnung;
    this.aufbewahrungsort = aufbewahrungsort;
    this.typ = typ;
    this.befestigung = befestigung;
    this.resttiefe = resttiefe;
    this.vmin = vmin;
    this.vmax = vmax;
    this.prüfdatum = prüfdatum;
    this.gültigBis = gültigBis;
    this.baujahr = baujahr;
    this.ausscheidedatum = ausscheidedatum;
    this.bemerkung = bemerkung;
  }

  public Optional<Long> id() {
    return id;
  }

  public String sondenNummer() {
    return sondenNummer;
  }

  public String hersteller() {
    return hersteller;
  }

  public String bezeichnung() {
    return bezeichnung;
  }

  public String aufbewahrungsort() {
    return aufbewahrungsort;
  }

  public String typ() {
    return typ;
  }

  public Optional<Befestigung> befestigung() {
    return befestigung;
  }

  public Quantity<Length> resttiefe() {
    return resttiefe;
  }

  public Optional<Quantity<Speed>> vmin() {
    return vmin;
  }

  public Optional<Quantity<Speed>> vmax() {
    return vmax;
  }

  public Optional<ZonedDateTime> prüfdatum() {
    return prüfdatum;
  }

  public Optional<ZonedDateTime> gültigBis() {
    return gültigBis;
  }

  public Optional<ZonedDateTime> baujahr() {
    return baujahr;
  }

  public Optional<ZonedDateTime> ausscheidedatum() {
    return ausscheidedatum;
  }

  public String bemerkung() {
    return bemerkung;
  }
}
