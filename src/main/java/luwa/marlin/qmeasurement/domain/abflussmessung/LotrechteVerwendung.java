package luwa.marlin.qmeasurement.domain.abflussmessung;

/**
 * Whether a vertical takes part in the calculation.
 */
public enum LotrechteVerwendung {
  /**
   * Lotrechte.ausgeschlossen() tests only for ausgeschlossen.
   */
  zurBerechnung, ausgeschlossen
}
