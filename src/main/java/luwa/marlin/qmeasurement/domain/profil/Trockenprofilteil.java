/*
 * One part of a dry profile, with an optional part number, the measuring cross-section and its
 * points as given.
 */
package luwa.marlin.qmeasurement.domain.profil;

import java.util.List;
import java.util.OptionalInt;

/**
 * One part of a dry profile; trockenprofilId is the profile name.
 */
public class Trockenprofilteil {

  /**
   * An OptionalInt rather than Optional<Integer>, empty when the part has no number.
   */
  private final OptionalInt teilprofilNr;

  private final String trockenprofilId;

  private final String messquerschnitt;

  /**
   * Kept as passed in and in the caller's order; it is neither copied nor sorted here.
   */
  private final List<Profilpunkt> punkte;

  public Trockenprofilteil(OptionalInt teilprofilNr, String trockenprofilId, String messquerschnitt,
      List<Profilpunkt> punkte) {
    this.teilprofilNr = teilprofilNr;
    this.trockenprofilId = trockenprofilId;
    this.messquerschnitt = messquerschnitt;
    this.punkte = punkte;
  }

  public OptionalInt teilprofilNr() {
    return teilprofilNr;
  }

  public String trockenprofilId() {
    return trockenprofilId;
  }

  public String messquerschnitt() {
    return messquerschnitt;
  }

  public List<Profilpunkt> punkte() {
    return punkte;
  }
}
