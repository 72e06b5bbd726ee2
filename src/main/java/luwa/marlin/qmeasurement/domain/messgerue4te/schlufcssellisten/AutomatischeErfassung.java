package luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Art der automatischen Erfassung eines Zähl- oder Bediengeräts (Tabelle
 * sl_zaehlgeraet_auto_erfassung: 1 = nein, 2 = ja).
 */
public class AutomatischeErfassung extends NamedEnumValue {

  /**
   * Only the id is known; the name is left empty.
   */
  public AutomatischeErfassung(int id) {
    super(id, Optional.empty());
  }

  /**
   * For values whose name is known along with the id.
   */
  public AutomatischeErfassung(int id, String name) {
    super(id, name);
  }
}
