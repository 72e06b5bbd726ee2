/*
 * Legacy place codes numbered one to five; each constant only exposes its fixed database id, and
 * there is no lookup from an id back to a constant.
 */
package luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten;

/**
 * Messort aus den HYAP-Protokollen (Spalte am_protokoll.stelle).
 */
public enum MessquerschnittAlt {
  andereStelle(1),
  messsteg(2),
  HW_MW_Profil(3),
  NW_Profil(4),
  pegellatte(5);

  private final int databaseId;

  MessquerschnittAlt(int databaseId) {
    this.databaseId = databaseId;
  }

  public int databaseId() {
    return databaseId;
  }
}
