package luwa.marlin.configuration;

import luwa.marlin.component.Component;

/**
 * Host und Port, unter denen eine Komponente erreichbar ist, aus den Umgebungsvariablen
 * {@code <KOMPONENTE>_HOST} (Vorgabe localhost) und {@code <KOMPONENTE>_PORT} (Vorgabe 8080).
 */
public record ConfiguredNetwork(String host, int port) {

  /**
   * Reads the environment anew on every call; eel gives EEL_HOST and EEL_PORT.
   */
  public static ConfiguredNetwork forService(Component component) {
    var prefix = component.name().toUpperCase();
    var host = System.getenv().getOrDefault(prefix + "_HOST", "localhost");
    // A set value that is not an int throws NumberFormatException.
    var port = Integer.parseInt(System.getenv().getOrDefault(prefix + "_PORT", "8080"));
    return new ConfiguredNetwork(host, port);
  }
}
