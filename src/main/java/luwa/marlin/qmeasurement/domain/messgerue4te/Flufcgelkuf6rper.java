/*
 * Record of a current-meter body: number, storage place, maker, type, label, optional construction
 * and retirement dates, and a remark, all set once in the constructor. Messflufcgel refers to it
 * by flügelkörperId.
 */
package luwa.marlin.qmeasurement.domain.messgerue4te;

import java.time.ZonedDateTime;
import java.util.Optional;

/**
 * Body of a current meter.
 */
public class Flufcgelkuf6rper {

  private final Optional<Long> id;

  private final String flügelkörperNummer;

  private final String aufbewahrungsort;

  private final String hersteller;

  private final String typ;

  private final String bezeichnung;

  /**
   * Held as a full ZonedDateTime, not as a year number, and empty when not given.
   */
  private final Optional<ZonedDateTime> baujahr;

  /**
   * Empty while no retirement date is set; nothing here compares it with baujahr or with the
   * present.
   */
  private final Optional<ZonedDateTime> ausscheidedatum;

  private final String bemerkung;

  /**
   * Arguments are stored unchecked, so the two dates may arrive in any order.
   */
  public Flufcgelkuf6rper(Optional<Long> id, String flügelkörperNummer, String aufbewahrungsort,
      String hersteller, String typ, String bezeichnung, Optional<ZonedDateTime> baujahr,
      Optional<ZonedDateTime> ausscheidedatum, String bemerkung) {
    this.id = id;
    this.flügelkörperNummer = flügelkörperNummer;
    this.aufbewahrungsort = aufbewahrungsort;
    this.hersteller = hersteller;
    this.typ = typ;
    this.bezeichnung = bezeichnung;
    this.baujahr = baujahr;
    this.ausscheidedatum = ausscheidedatum;
    this.bemerkung = bemerkung;
  }

  public Optional<Long> id() {
    return id;
  }

  public String flügelkörperNummer() {
    return flügelkörperNummer;
  }

  public String aufbewahrungsort() {
    return aufbewahrungsort;
  }

  public String hersteller() {
    return hersteller;
  }

  public String typ() {
    return typ;
  }

  public String bezeichnung() {
    return bezeichnung;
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
