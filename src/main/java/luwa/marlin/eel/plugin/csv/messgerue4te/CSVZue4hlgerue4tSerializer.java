/*
 * Maps each Zue4hlgerue4t to the same five columns as the Bediengerue4t export, taking Gerätetyp
 * from bezeichnung(). List.of throws NullPointerException if any getter returns null.
 */
package luwa.marlin.eel.plugin.csv.messgerue4te;

import java.util.List;

import luwa.marlin.eel.plugin.csv.CSVSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;

public class CSVZue4hlgerue4tSerializer implements CSVSerializer<Zue4hlgerue4t> {

  @Override
  public List<String> headers() {
    return List.of("Nummer", "Hersteller", "Gerätetyp", "autom. Erfassung", "Aufbewahrungsort");
  }

  @Override
  public List<String> record(Zue4hlgerue4t zählgerät) {
    return List.of(
        zählgerät.zählgerätNummer(),
        zählgerät.hersteller(),
        zählgerät.bezeichnung(),
        zählgerät.automatischeErfassung().nameOrEmpty(),
        zählgerät.aufbewahrungsort()
    );
  }

}
