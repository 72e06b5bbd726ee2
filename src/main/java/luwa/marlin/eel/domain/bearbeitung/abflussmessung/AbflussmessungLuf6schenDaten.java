/*
 * Delete request holding only the id of the discharge measurement to remove.
 */
package luwa.marlin.eel.domain.bearbeitung.abflussmessung;

public class AbflussmessungLuf6schenDaten {
  private final long abflussmessungsId;

  public AbflussmessungLuf6schenDaten(final long abflussmessungsId) {
    this.abflussmessungsId = abflussmessungsId;
  }

  public long abflussmessungsId() {
    return this.abflussmessungsId;
  }
}
