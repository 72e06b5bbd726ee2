package luwa.marlin.configuration;

/**
 * Betriebsart aus der Umgebungsvariable {@code RUNTIME_MODE}; ohne sie {@link #development}.
 */
public enum RuntimeMode {
  development, test, production;

  public static RuntimeMode current() {
    var mode = System.getenv("RUNTIME_MODE");
    // valueOf is case-sensitive: "PRODUCTION" or any other unknown value throws
    // IllegalArgumentException.
    return mode == null ? development : valueOf(mode);
  }
}
