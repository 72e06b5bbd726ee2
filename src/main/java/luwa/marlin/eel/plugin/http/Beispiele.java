/*
 * Holds the landing page served at the root path: a titled list of example links to query URLs for
 * measurements, dry profiles, measurement places, enums and devices.
 */
package luwa.marlin.eel.plugin.http;

import java.util.List;

import luwa.marlin.web.OutputView;
import luwa.marlin.web.beispielseite.Einstiegsseite;

public class Beispiele {

  /**
   * Built once when the class loads and then shared by every request to the root path.
   */
  public final static OutputView Seite =
      new Einstiegsseite("Server-Komponente für Abflussmessungen", List.of(Einstiegsseite.BeispielLink.link("Abflussmessung", "/measurement?load3d=true&id=89407"), Einstiegsseite.BeispielLink.link("Abflussmessung II", "/measurement?id=1"), Einstiegsseite.BeispielLink.link(
          "Trockenprofile für Pegel 192", "/profiles?station_id=192"), Einstiegsseite.BeispielLink.link("Messquerschnitte für Pegel 3301", "/measurement_places?station_id=3301"), Einstiegsseite.BeispielLink.link("Schlüssellisten", "/enums"), Einstiegsseite.BeispielLink.link("Messgeräte", "/devices")));

}
