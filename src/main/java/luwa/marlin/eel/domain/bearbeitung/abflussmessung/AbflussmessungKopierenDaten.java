/*
 * Immutable copy request: which measurement to copy, the target station, and the new start and end
 * times. AbflussmessungKopierenEvent obtains it from its deserializer.
 */
package luwa.marlin.eel.domain.bearbeitung.abflussmessung;

import java.time.ZonedDateTime;

import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public class AbflussmessungKopierenDaten {
  private final long abflussmessungsId;
  private final MessstellenVerweis messstellenVerweis;
  /**
   * Replaces the start time on both the copied measurement and its copied capture protocol.
   */
  private final ZonedDateTime zeitpunktMessbeginn;
  /**
   * Used only for the copied capture protocol, not for the measurement itself.
   */
  private final ZonedDateTime zeitpunktMessende;

  public AbflussmessungKopierenDaten(final long abflussmessungsId, final MessstellenVerweis messstellenVerweis,
                                     final ZonedDateTime zeitpunktMessbeginn, final ZonedDateTime zeitpunktMessende) {
    this.abflussmessungsId = abflussmessungsId;
    this.messstellenVerweis = messstellenVerweis;
    this.zeitpunktMessbeginn = zeitpunktMessbeginn;
    this.zeitpunktMessende = zeitpunktMessende;
  }

  public long abflussmessungsId() {
    return this.abflussmessungsId;
  }

  public MessstellenVerweis messstellenVerweis() {
    return this.messstellenVerweis;
  }

  public ZonedDateTime zeitpunktMessbeginn() {
    return this.zeitpunktMessbeginn;
  }

  public ZonedDateTime zeitpunktMessende() {
    return this.zeitpunktMessende;
  }
}
