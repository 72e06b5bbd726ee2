package luwa.marlin.qmeasurement.domain.protokoll;

import java.time.ZonedDateTime;

/**
 * Header of a protocol. The start time can be changed in place, as the XML import sets the start
 * time given with the upload.
 */
public class Kopfinformationen {

  private final String dienststelle;

  /**
   * Not final, so that ändereZeitpunktMessbeginn can replace it. Nothing here keeps it before
   * zeitpunktMessende.
   */
  private ZonedDateTime zeitpunktMessbeginn;

  private final ZonedDateTime zeitpunktMessende;

  public Kopfinformationen(String dienststelle, ZonedDateTime zeitpunktMessbeginn, ZonedDateTime zeitpunktMessende) {
    this.dienststelle = dienststelle;
    this.zeitpunktMessbeginn = zeitpunktMessbeginn;
    this.zeitpunktMessende = zeitpunktMessende;
  }

  public String dienststelle() {
    return dienststelle;
  }

  public ZonedDateTime zeitpunktMessbeginn() {
    return zeitpunktMessbeginn;
  }

  public ZonedDateTime zeitpunktMessende() {
    return zeitpunktMessende;
  }

  /**
   * Changes this header in place, so every holder of it sees the new start.
   */
  public void ändereZeitpunktMessbeginn(ZonedDateTime zeitpunktMessbeginn) {
    this.zeitpunktMessbeginn = zeitpunktMessbeginn;
  }
}
