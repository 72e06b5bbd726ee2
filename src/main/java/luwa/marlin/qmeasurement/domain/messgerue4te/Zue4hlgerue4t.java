/*
 * Counter device record with the same field layout as Bediengerue4t: number, maker, label, storage
 * place, automatic-capture setting and remark, all final.
 */
package luwa.marlin.qmeasurement.domain.messgerue4te;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.AutomatischeErfassung;

public class Zue4hlgerue4t {

  private final Optional<Long> id;

  /**
   * Held as text, not as a number.
   */
  private final String zählgerätNummer;

  private final String hersteller;

  private final String bezeichnung;

  private final String aufbewahrungsort;

  /**
   * Key-list value; the AutomatischeErfassung(int) constructor gives one known only by its id.
   */
  private final AutomatischeErfassung automatischeErfassung;

  private final String bemerkung;

  /**
   * Stores every argument as given; text fields are not checked for null or blank.
   */
  public Zue4hlgerue4t(Optional<Long> id, String zählgerätNummer, String hersteller, String bezeichnung,
      String aufbewahrungsort, AutomatischeErfassung automatischeErfassung, String bemerkung) {
    this.id = id;
    this.zählgerätNummer = zählgerätNummer;
    this.hersteller = hersteller;
    this.bezeichnung = bezeichnung;
    this.aufbewahrungsort = aufbewahrungsort;
    this.automatischeErfassung = automatischeErfassung;
    this.bemerkung = bemerkung;
  }

  public Optional<Long> id() {
    return id;
  }

  public String zählgerätNummer() {
    return zählgerätNummer;
  }

  public String hersteller() {
    return hersteller;
  }

  public String bezeichnung() {
    return bezeichnung;
  }

  public String aufbewahrungsort() {
    return aufbewahrungsort;
  }

  public AutomatischeErfassung automatischeErfassung() {
    return automatischeErfassung;
  }

  public String bemerkung() {
    return bemerkung;
  }
}
