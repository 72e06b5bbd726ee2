/*
 * Maps each Flufcgelkuf6rper to seven cells in header order. The optional baujahr and
 * ausscheidedatum are printed as dd.MM.yyyy or left empty, and ausscheidedatum fills the "Gültig
 * bis" column.
 */
package luwa.marlin.eel.plugin.csv.messgerue4te;

import java.time.format.DateTimeFormatter;
import java.util.List;

import luwa.marlin.eel.plugin.csv.CSVSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;

public class CSVFlufcgelkuf6rperSerializer implements CSVSerializer<Flufcgelkuf6rper> {

  private static final DateTimeFormatter datumsformat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
  private static final String empty = "";

  @Override
  public List<String> headers() {
    return List.of("Nummer", "Hersteller", "Typ", "Bezeichnung", "Baujahr", "Gültig bis",
        "Aufbewahrungsort");
  }

  @Override
  public List<String> record(Flufcgelkuf6rper flügelkörper) {
    // List.of rejects nulls, so the text getters and aufbewahrungsort must not return null.
    return List.of(
        flügelkörper.flügelkörperNummer(),
        flügelkörper.hersteller(),
        flügelkörper.typ(),
        flügelkörper.bezeichnung(),
        flügelkörper.baujahr().map(datumsformat::format).orElse(empty),
        flügelkörper.ausscheidedatum().map(datumsformat::format).orElse(empty),
        flügelkörper.aufbewahrungsort()
    );
  }
}
