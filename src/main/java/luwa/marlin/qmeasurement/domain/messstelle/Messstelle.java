/*
 * Station master data. Its identity comes from the MessstellenVerweis; the rest is descriptive
 * text plus the catchment area. No equals is defined, so two instances compare by reference,
 * unlike their verweis.
 */
package luwa.marlin.qmeasurement.domain.messstelle;

import javax.measure.Quantity;
import javax.measure.quantity.Area;

/**
 * Master data of a station. A catchment area of 0 means unknown.
 */
public class Messstelle {

  private final MessstellenVerweis verweis;

  private final String name;

  private final String standort;

  private final String gewässer;

  private final String betreiber;

  /**
   * Any area unit is accepted, since the Quantity keeps its own unit. Test for the unknown case by
   * value, not by object identity.
   */
  private final Quantity<Area> einzugsgebietgröße;

  private final String messnetz;

  public Messstelle(MessstellenVerweis verweis, String name, String standort, String gewässer, String betreiber,
      Quantity<Area> einzugsgebietgröße, String messnetz) {
    this.verweis = verweis;
    this.name = name;
    this.standort = standort;
    this.gewässer = gewässer;
    this.betreiber = betreiber;
    this.einzugsgebietgröße = einzugsgebietgröße;
    this.messnetz = messnetz;
  }

  public MessstellenVerweis verweis() {
    return verweis;
  }

  public String name() {
    return name;
  }

  public String standort() {
    return standort;
  }

  public String gewässer() {
    return gewässer;
  }

  public String betreiber() {
    return betreiber;
  }

  public Quantity<Area> einzugsgebietgröße() {
    return einzugsgebietgröße;
  }

  public String messnetz() {
    return messnetz;
  }
}
