/*
 * One point of a profile: a running number, a type as text, and distance and depth as length
 * quantities, all fixed at construction.
 */
package luwa.marlin.qmeasurement.domain.profil;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

public class Profilpunkt {

  /**
   * The point's position in its profile; nothing here checks that these numbers are unique or
   * ordered.
   */
  private final int laufendeNummer;

  private final String typ;

  private final Quantity<Length> abstand;

  private final Quantity<Length> tiefe;

  public Profilpunkt(int laufendeNummer, String typ, Quantity<Length> abstand, Quantity<Length> tiefe) {
    this.laufendeNummer = laufendeNummer;
    this.typ = typ;
    this.abstand = abstand;
    this.tiefe = tiefe;
  }

  public int laufendeNummer() {
    return laufendeNummer;
  }

  public String typ() {
    return typ;
  }

  public Quantity<Length> abstand() {
    return abstand;
  }

  public Quantity<Length> tiefe() {
    return tiefe;
  }
}
