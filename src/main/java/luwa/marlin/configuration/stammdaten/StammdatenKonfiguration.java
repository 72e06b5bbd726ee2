/*
 * Builds the Pegel view names from the environment on each call and falls back to fixed defaults
 * when a variable is absent.
 */
package luwa.marlin.configuration.stammdaten;

/**
 * Stammdaten-Sichten aus den Umgebungsvariablen {@code STAMMDATEN_PEGELDATEN_VIEW} und
 * {@code STAMMDATEN_PEGELNULLPUNKT_VIEW}.
 */
public final class StammdatenKonfiguration {
  private StammdatenKonfiguration() { }

  public static Stammdaten stammdaten() {
    return new Stammdaten(System.getenv().getOrDefault("STAMMDATEN_PEGELDATEN_VIEW", "v_pegeldaten"),
        System.getenv().getOrDefault("STAMMDATEN_PEGELNULLPUNKT_VIEW", "v_pegelnullpunkt"));
  }
}
