package luwa.marlin.configuration.stammdaten;

/**
 * Namen der Sichten, über die die Stammdaten der Pegel gelesen werden.
 */
public record Stammdaten(String pegeldatenView, String pegelnullpunktView) {
}
