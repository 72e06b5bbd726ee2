package luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;

/**
 * Befestigung eines Messflügels oder einer Sonde (Tabelle sl_befestigung, ids 1–14) mit der
 * Messrichtung, die für sie vorausgewählt wird.
 */
public class Befestigung extends NamedEnumValue {

  private final Messrichtung standardMessrichtung;

  /**
   * Nur die id ist bekannt (JSON); vorausgewählt ist dann überSohle, wie bei der Vorauswahl 0.
   */
  public Befestigung(int id) {
    super(id, Optional.empty());
    this.standardMessrichtung = Messrichtung.überSohle;
  }

  /**
   * Keeps standardMessrichtung as given; unlike the id-only constructor, a null value is not
   * replaced by überSohle.
   */
  public Befestigung(int id, String name, Messrichtung standardMessrichtung) {
    super(id, name);
    this.standardMessrichtung = standardMessrichtung;
  }

  public Messrichtung standardMessrichtung() {
    return standardMessrichtung;
  }
}
