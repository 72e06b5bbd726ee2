/*
 * Groups a protocol's further observations into one immutable object. Weed, icing, wind and
 * temperature are held directly as section objects, water level and precipitation as optional list
 * values, and bank or bed remarks as free text. In the builder's output the sections are present
 * objects whose own fields carry the emptiness, while the two Optionals mark absence directly.
 */
package luwa.marlin.qmeasurement.domain.protokoll.abschnitte;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Niederschlag;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;

/**
 * Further observations of a protocol.
 */
public class WeitereAngaben {

  private final Verkrautung verkrautung;

  private final Optional<Wasserstand> wasserstand;

  private final Optional<Niederschlag> niederschlag;

  private final Vereisung vereisung;

  private final Wind wind;

  private final Temperatur temperatur;

  /**
   * Free text; ErfassungsprotokollBuilder passes "" rather than null when there is none.
   */
  private final String besondereUferOderSohleigenschaften;

  public WeitereAngaben(Verkrautung verkrautung, Optional<Wasserstand> wasserstand,
      Optional<Niederschlag> niederschlag, Vereisung vereisung, Wind wind, Temperatur temperatur,
      String besondereUferOderSohleigenschaften) {
    this.verkrautung = verkrautung;
    this.wasserstand = wasserstand;
    this.niederschlag = niederschlag;
    this.vereisung = vereisung;
    this.wind = wind;
    this.temperatur = temperatur;
    this.besondereUferOderSohleigenschaften = besondereUferOderSohleigenschaften;
  }

  public Verkrautung verkrautung() {
    return verkrautung;
  }

  public Optional<Wasserstand> wasserstand() {
    return wasserstand;
  }

  public Optional<Niederschlag> niederschlag() {
    return niederschlag;
  }

  public Vereisung vereisung() {
    return vereisung;
  }

  public Wind wind() {
    return wind;
  }

  public Temperatur temperatur() {
    return temperatur;
  }

  public String besondereUferOderSohleigenschaften() {
    return besondereUferOderSohleigenschaften;
  }
}
