package luwa.marlin.qmeasurement.domain.filter;

/**
 * How the check status and the quality condition of a filter group are combined.
 */
public enum Verknufcpfung {
  und, oder;

  /**
   * The key is the constant name, so renaming und or oder changes it.
   */
  public String key() {
    return name();
  }

  boolean verknüpfe(boolean prüfstatusErfüllt, boolean qualitätErfüllt) {
    // Every value other than und combines with or.
    return this == und ? prüfstatusErfüllt && qualitätErfüllt : prüfstatusErfüllt || qualitätErfüllt;
  }
}
