/*
 * Bundles the seven device and calibration lists into one value with read-only accessors. It
 * derives nothing and does not link entries across lists.
 */
package luwa.marlin.qmeasurement.domain.messgerue4te;

import java.util.List;

/**
 * All measuring devices, as handed out together to the client.
 */
public class AlleMessgerue4te {

  /**
   * A Messflufcgel holds only the ids of its body, propeller and calibration equation. Those
   * objects travel separately in the flügelkörper, schaufeln and eichgleichungen lists beside it.
   */
  private final List<Messflufcgel> messflügel;

  private final List<Eichgleichung> eichgleichungen;

  private final List<Flufcgelkuf6rper> flügelkörper;

  private final List<Schaufel> schaufeln;

  private final List<Sonde> sonden;

  private final List<Zue4hlgerue4t> zählgeräte;

  private final List<Bediengerue4t> bediengeräte;

  public AlleMessgerue4te(List<Messflufcgel> messflügel, List<Eichgleichung> eichgleichungen,
      List<Flufcgelkuf6rper> flügelkörper, List<Schaufel> schaufeln, List<Sonde> sonden,
      List<Zue4hlgerue4t> zählgeräte, List<Bediengerue4t> bediengeräte) {
    // Lists are stored by reference, without null checks or copies. A change the caller later
    // makes to a passed list therefore shows through the accessors.
    this.messflügel = messflügel;
    this.eichgleichungen = eichgleichungen;
    this.flügelkörper = flügelkörper;
    this.schaufeln = schaufeln;
    this.sonden = sonden;
    this.zählgeräte = zählgeräte;
    this.bediengeräte = bediengeräte;
  }

  public List<Messflufcgel> messflügel() {
    return messflügel;
  }

  public List<Eichgleichung> eichgleichungen() {
    return eichgleichungen;
  }

  public List<Flufcgelkuf6rper> flügelkörper() {
    return flügelkörper;
  }

  public List<Schaufel> schaufeln() {
    return schaufeln;
  }

  public List<Sonde> sonden() {
    return sonden;
  }

  public List<Zue4hlgerue4t> zählgeräte() {
    return zählgeräte;
  }

  public List<Bediengerue4t> bediengeräte() {
    return bediengeräte;
  }
}
