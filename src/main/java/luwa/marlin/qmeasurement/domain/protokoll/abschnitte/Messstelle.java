/*
 * Place section of a protocol: the station reference, an optional cross-section and free text for
 * another place. Only the reference can change, through ändereMessstelleZu. emptyAt builds the
 * minimal form that ErfassungsprotokollBuilder starts with.
 */
package luwa.marlin.qmeasurement.domain.protokoll.abschnitte;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;

/**
 * Place section of a protocol. The station reference can be changed in place, as the XML import
 * moves an imported protocol to its target station.
 */
public class Messstelle {

  private MessstellenVerweis messstellenVerweis;

  private final Optional<Messquerschnitt> messquerschnitt;

  private final String beschreibungAndereStelle;

  public Messstelle(MessstellenVerweis messstellenVerweis, Optional<Messquerschnitt> messquerschnitt,
      String beschreibungAndereStelle) {
    this.messstellenVerweis = messstellenVerweis;
    this.messquerschnitt = messquerschnitt;
    this.beschreibungAndereStelle = beschreibungAndereStelle;
  }

  /**
   * No cross-section and an empty description; the reference is stored as given, null included.
   */
  public static Messstelle emptyAt(MessstellenVerweis messstellenVerweis) {
    return new Messstelle(messstellenVerweis, Optional.empty(), "");
  }

  public MessstellenVerweis messstellenVerweis() {
    return messstellenVerweis;
  }

  public Optional<Messquerschnitt> messquerschnitt() {
    return messquerschnitt;
  }

  public String beschreibungAndereStelle() {
    return beschreibungAndereStelle;
  }

  /**
   * Changes this instance in place, so every protocol holding it sees the new station.
   */
  public void ändereMessstelleZu(MessstellenVerweis messstellenVerweis) {
    this.messstellenVerweis = messstellenVerweis;
  }
}
