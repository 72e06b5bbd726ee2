/*
 * Starts the eel service: resolves its configured network and hands it to a web server started for
 * that network.
 */
package luwa.marlin.eel;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.eel.plugin.http.WebServer;

public final class Main {
  private Main() { }

  public static void main(String[] args) throws Exception {
    final var network = ConfiguredNetwork.forService(Component.eel);

    new WebServer().startFor(network);
  }
}
