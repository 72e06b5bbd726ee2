/*
 * Maps each Sonde to nine cells in header order. Optional vmin and vmax are converted to metres
 * per second at two decimals, optional prüfdatum and ausscheidedatum appear as dd.MM.yyyy, and
 * missing values leave empty cells.
 */
package luwa.marlin.eel.plugin.csv.messgerue4te;

import java.time.format.DateTimeFormatter;
import java.util.List;

import luwa.marlin.eel.plugin.csv.CSVFormatting;
import luwa.marlin.eel.plugin.csv.CSVSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;

import tech.units.indriya.unit.Units;

public class CSVSondeSerializer implements CSVSerializer<Sonde> {

  private static final DateTimeFormatter datumsformat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
  private static final String empty = "";

  @Override
  public List<String> headers() {
    return List.of("Nummer", "Hersteller", "Typ", "Vmin in m/s", "Vmax in m/s", "Bezeichnung",
        "Prüfdatum", "Gültig bis", "Aufbewahrungsort");
  }

  @Override
  public List<String> record(Sonde sonde) {
    // The "Gültig bis" column takes ausscheidedatum, and a vmax of 2.456 m/s prints "2,46". The
    // text getters must not return null, as List.of rejects nulls.
    return List.of(
        sonde.sondenNummer(),
        sonde.hersteller(),
        sonde.typ(),
        sonde.vmin().map(
                vmin -> CSVFormatting.formatDecimals(vmin.to(Units.METRE_PER_SECOND).getValue().doubleValue(), 2))
            .orElse(empty),
        sonde.vmax()
            .map(vmax -> CSVFormatting.formatDecimals(vmax.to(Units.METRE_PER_SECOND).getValue().doubleValue(), 2))
            .orElse(empty),
        sonde.bezeichnung(),
        sonde.prüfdatum().map(datumsformat::format).orElse(empty),
        sonde.ausscheidedatum().map(datumsformat::format).orElse(empty),
        sonde.aufbewahrungsort()
    );
  }
}
