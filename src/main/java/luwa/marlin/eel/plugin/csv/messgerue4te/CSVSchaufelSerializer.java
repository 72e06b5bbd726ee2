/*
 * Maps each Schaufel to nine cells in header order. Pitch and diameter are converted to
 * millimetres and vmin and vmax to metres per second, all with two decimals and a comma separator,
 * while the optional dates are printed as dd.MM.yyyy.
 */
package luwa.marlin.eel.plugin.csv.messgerue4te;

import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.csv.CSVFormatting;
import luwa.marlin.eel.plugin.csv.CSVSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;

import tech.units.indriya.unit.Units;

public class CSVSchaufelSerializer implements CSVSerializer<Schaufel> {

  private static final DateTimeFormatter datumsformat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
  private static final String empty = "";

  @Override
  public List<String> headers() {
    return List.of("Nummer",
        "Hersteller",
        "Schaufelsteigung in mm",
        "Vmin in m/s",
        "Vmax in m/s",
        "Durchmesser in mm",
        "Baujahr",
        "Aufbewahrungsort",
        "Gültig bis"
    );
  }


  @Override
  public List<String> record(Schaufel schaufel) {
    // Missing vmin, vmax, baujahr or ausscheidedatum give empty cells, and ausscheidedatum fills
    // the last column, "Gültig bis". schaufelsteigung and schaufeldurchmesser are required: a
    // pitch of 0.125 m becomes 125 mm and prints "125,0".
    return List.of(
        schaufel.schaufelNummer(),
        schaufel.hersteller(),
        CSVFormatting.formatDecimals(
            schaufel.schaufelsteigung().to(MetricPrefix.MILLI(Units.METRE)).getValue().doubleValue(),
            2),
        schaufel.vmin().map(
                vmin -> CSVFormatting.formatDecimals(vmin.to(Units.METRE_PER_SECOND).getValue().doubleValue(), 2))
            .orElse(empty),
        schaufel.vmax().map(
                vmax -> CSVFormatting.formatDecimals(vmax.to(Units.METRE_PER_SECOND).getValue().doubleValue(), 2))
            .orElse(empty),
        CSVFormatting.formatDecimals(
            schaufel.schaufeldurchmesser().to(MetricPrefix.MILLI(Units.METRE)).getValue()
                .doubleValue(), 2),
        schaufel.baujahr().map(datumsformat::format).orElse(empty),
        schaufel.aufbewahrungsort(),
        schaufel.ausscheidedatum().map(datumsformat::format).orElse(empty)
    );
  }
}
