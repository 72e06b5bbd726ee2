/*
 * Propeller record: number, maker, storage place, optional speed bounds, pulses per turn, diameter
 * and pitch as lengths, optional dates and a remark. Fields are final and are read only through
 * accessors; Messflufcgel refers to a propeller by schaufelId.
 */
package luwa.marlin.qmeasurement.domain.messgerue4te;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

/**
 * Propeller of a current meter.
 */
public class Schaufel {

  private final Optional<Long> id;

  private final String schaufelNummer;

  private final String hersteller;

  private final String aufbewahrungsort;

  /**
   * The lower and upper speed bounds are each optional and independent of each other. A Quantity
   * keeps its own unit, so compare values after converting with to(...), as Eichgleichung does for
   * seconds.
   */
  private final Optional<Quantity<Speed>> vmin;

  private final Optional<Quantity<Speed>> vmax;

  /**
   * A plain int that is always present; it has no range check, so zero or negative values are
   * accepted.
   */
  private final int impulseProUmdrehung;

  /**
   * Both lengths are required and may carry any length unit.
   */
  private final Quantity<Length> schaufeldurchmesser;

  private final Quantity<Length> schaufelsteigung;

  private final Optional<ZonedDateTime> baujahr;

  private final Optional<ZonedDateTime> ausscheidedatum;

  private final String bemerkung;

  /**
   * Stores everything as given. A vmin above vmax, or a retirement date before baujahr, is not
   * rejected here.
   */
  public Schaufel(Optional<Long> id, String schaufelNummer, String hersteller, String aufbewahrungsort,
      Optional<Quantity<Speed>> vmin, Optional<Quantity<Speed>> vmax, int impulseProUmdrehung,
      Quantity<Length> schaufeldurchmesser, Quantity<Length> schaufelsteigung, Optional<ZonedDateTime> baujahr,
      Optional<ZonedDateTime> ausscheidedatum, String bemerkung) {
    this.id = id;
    this.schaufelNummer = schaufelNummer;
    this.hersteller = hersteller;
    this.aufbewahrungsort = aufbewahrungsort;
    this.vmin = vmin;
    this.vmax = vmax;
    this.impulseProUmdrehung = impulseProUmdrehung;
    this.schaufeldurchmesser = schaufeldurchmesser;
    this.schaufelsteigung = schaufelsteigung;
    this.baujahr = baujahr;
    this.ausscheidedatum = ausscheidedatum;
    this.bemerkung = bemerkung;
  }

  public Optional<Long> id() {
    return id;
  }

  public String schaufelNummer() {
    return schaufelNummer;
  }

  public String hersteller() {
    return hersteller;
  }

  public String aufbewahrungsort() {
    return aufbewahrungsort;
  }

  public Optional<Quantity<Speed>> vmin() {
    return vmin;
  }

  public Optional<Quantity<Speed>> vmax() {
    return vmax;
  }

  public int impulseProUmdrehung() {
    return impulseProUmdrehung;
  }

  public Quantity<Length> schaufeldurchmesser() {
    return schaufeldurchmesser;
  }

  public Quantity<Length> schaufelsteigung() {
    return schaufelsteigung;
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
