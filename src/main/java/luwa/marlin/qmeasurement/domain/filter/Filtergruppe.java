/*
 * Named, coloured group of discharge measurements. Which measurements belong to it is left to the
 * held Bedingungen; this class only carries that object together with display data.
 */
package luwa.marlin.qmeasurement.domain.filter;

/**
 * Named, coloured group of discharge measurements, given by conditions on check status and quality.
 */
public class Filtergruppe {

  private final int id;

  private final String name;

  private final String farbe;

  /**
   * Membership is tested through bedingungen().erfülltVon(prüfstatusId, qualitätId); nothing in
   * this class does that test itself.
   */
  private final Bedingungen bedingungen;

  private final String beschreibung;

  public Filtergruppe(int id, String name, String farbe, Bedingungen bedingungen, String beschreibung) {
    this.id = id;
    this.name = name;
    this.farbe = farbe;
    this.bedingungen = bedingungen;
    this.beschreibung = beschreibung;
  }

  public int id() {
    return id;
  }

  public String name() {
    return name;
  }

  public String farbe() {
    return farbe;
  }

  public Bedingungen bedingungen() {
    return bedingungen;
  }

  public String beschreibung() {
    return beschreibung;
  }
}
