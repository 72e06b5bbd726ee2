/*
 * Maps each Bediengerue4t to five cells in header order, taking the Gerätetyp column from
 * bezeichnung(). List.of throws NullPointerException if any getter returns null.
 */
package luwa.marlin.eel.plugin.csv.messgerue4te;

import java.util.List;

import luwa.marlin.eel.plugin.csv.CSVSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;

public class CSVBediengerue4tSerializer implements CSVSerializer<Bediengerue4t> {

  @Override
  public List<String> headers() {
    return List.of("Nummer", "Hersteller", "Gerätetyp", "autom. Erfassung", "Aufbewahrungsort");
  }

  @Override
  public List<String> record(Bediengerue4t bediengerät) {
    return List.of(
        bediengerät.gerätenummer(),
        bediengerät.hersteller(),
        bediengerät.bezeichnung(),
        bediengerät.automatischeErfassung().nameOrEmpty(),
        bediengerät.aufbewahrungsort()
    );
  }

}
