/*
 * Light entry for choosing a dry profile: its id, a description and the recording date, without
 * any points.
 */
package luwa.marlin.qmeasurement.domain.profil;

import java.time.ZonedDateTime;

/**
 * Choice entry for a dry profile.
 */
public class TrockenprofilVorschlag {

  /**
   * Text id, of the same type as Trockenprofilteil.trockenprofilId.
   */
  private final String trockenprofilId;

  private final String beschreibung;

  private final ZonedDateTime aufnahmedatum;

  public TrockenprofilVorschlag(String trockenprofilId, String beschreibung, ZonedDateTime aufnahmedatum) {
    this.trockenprofilId = trockenprofilId;
    this.beschreibung = beschreibung;
    this.aufnahmedatum = aufnahmedatum;
  }

  public String trockenprofilId() {
    return trockenprofilId;
  }

  public String beschreibung() {
    return beschreibung;
  }

  public ZonedDateTime aufnahmedatum() {
    return aufnahmedatum;
  }
}
