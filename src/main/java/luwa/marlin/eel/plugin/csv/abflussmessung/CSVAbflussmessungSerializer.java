/*
 * Writes one thirteen-column row per Abflussmessung, joining it with its Erfassungsprotokoll from
 * a map built once in the constructor. Messstelle and LokaleDatenbank names are fetched through
 * the two provider functions. Each record first gathers the measurement and its optional protocol
 * into a RecordData and then formats the columns: results become unit-converted numbers with comma
 * decimals, and missing parts become empty cells.
 */
package luwa.marlin.eel.plugin.csv.abflussmessung;

import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.csv.CSVFormatting;
import luwa.marlin.eel.plugin.csv.CSVSerializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;

import tech.units.indriya.unit.Units;

public class CSVAbflussmessungSerializer implements CSVSerializer<Abflussmessung> {

  private static final DateTimeFormatter messzeitpunktFormat = DateTimeFormatter.ofPattern(
      "dd.MM.yyyy HH:mm");
  private static final String empty = "";
  /**
   * Keyed by each protocol's abflussmessungsId; a measurement without a protocol simply finds
   * nothing here.
   */
  private final Map<Optional<Long>, Erfassungsprotokoll> erfassungsprotokollFürAbflussmessungsId;
  private final Function<MessstellenVerweis, Optional<Messstelle>> messstellenProvider;
  private final Function<Long, Optional<LokaleDatenbank>> lokaleDatenbankProvider;

  public CSVAbflussmessungSerializer(
      Collection<Erfassungsprotokoll> erfassungsprotokolle,
      Function<MessstellenVerweis, Optional<Messstelle>> messstellenProvider,
      Function<Long, Optional<LokaleDatenbank>> lokaleDatenbankProvider
  ) {
    // Collectors.toMap throws IllegalStateException when two protocols share an abflussmessungsId,
    // so the collection must hold at most one protocol per measurement.
    erfassungsprotokollFürAbflussmessungsId = erfassungsprotokolle.stream()
        .collect(Collectors.toMap(Erfassungsprotokoll::abflussmessungsId, Function.identity()));
    this.messstellenProvider = messstellenProvider;
    this.lokaleDatenbankProvider = lokaleDatenbankProvider;
  }

  @Override
  public List<String> headers() {
    return List.of("Messstelle",
        "Datum",
        "W in cm",
        "Q in m³/s",
        "A in m²",
        "vm in m/s",
        "Breite in m",
        "Prüfstatus",
        "Qualität",
        "Messart",
        "Messquerschnitt",
        "Bemerkung",
        "Besondere Ufer-, Sohleigenschaften"
    );
  }

  @Override
  public List<String> record(Abflussmessung abflussmessung) {
    return record(recordData(abflussmessung));
  }

  private List<String> record(RecordData data) {
    // Cells must stay in the order of headers(), and List.of rejects null, so every getter used
    // here must return a value. Without ergebnisse the W, Q, A, vm and width cells are empty. W is
    // given in centimetres to one decimal and Q to three significant digits, e.g. 12.345 m³/s
    // prints "12,3". A, vm and width use three decimals.
    return List.of(
        messstellenName(data.abflussmessung().messstellenVerweis()),
        messzeitpunktFormat.format(data.abflussmessung().messzeitpunkt()),
        data.abflussmessung().ergebnisse()
            .map(ergebnisse -> CSVFormatting.formatDecimals(ergebnisse
                .mittlererWasserstand()
                .to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue(), 1))
            .orElse(empty),
        data.abflussmessung().ergebnisse()
            .map(ergebnisse -> CSVFormatting.formatWithSignificantDigits(ergebnisse
                .abfluss()
                .to(luwa.marlin.qmeasurement.domain.units.Units.CUBIC_METRE_PER_SECOND)
                .getValue().doubleValue(), 3))
            .orElse(empty),
        data.abflussmessung().ergebnisse()
            .map(ergebnisse -> CSVFormatting.formatDecimals(ergebnisse
                .durchflussquerschnitt()
                .to(Units.SQUARE_METRE).getValue().doubleValue(), 3))
            .orElse(empty),
        data.abflussmessung().ergebnisse()
            .map(ergebnisse -> CSVFormatting.formatDecimals(ergebnisse
                .mittlereFließgeschwindigkeit()
                .to(Units.METRE_PER_SECOND).getValue().doubleValue(), 3))
            .orElse(empty),
        data.abflussmessung().ergebnisse()
            .map(ergebnisse -> CSVFormatting.formatDecimals(
                ergebnisse
                    .wasserspiegelbreite()
                    .to(Units.METRE)
                    .getValue().doubleValue(), 3))
            .orElse(empty),
        data.abflussmessung().prüfstatus().nameOrEmpty(),
        data.abflussmessung().qualität().nameOrEmpty(),
        data.abflussmessung().messart().beschreibung(),
        data.erfassungsprotokoll().flatMap(it -> it.messstelle().messquerschnitt())
            .map(Messquerschnitt::name)
            .orElse(empty),
        ohneZeilenumbrüche(data.abflussmessung().bemerkung()),
        data.erfassungsprotokoll()
            .map(protokoll -> protokoll.weitereAngaben().besondereUferOderSohleigenschaften())
            .orElse(empty)
    );
  }

  /**
   * Only line feeds are replaced by spaces; carriage returns stay in the text.
   */
  private static String ohneZeilenumbrüche(String text) {
    return text.replaceAll("\n", " ");
  }

  /**
   * Messstellen in the main database are shown by number alone. Others show "name [database
   * name]", and either part is empty when its provider finds nothing, giving " []" if both lookups
   * fail.
   */
  private String messstellenName(MessstellenVerweis messstellenVerweis) {
    if (messstellenVerweis.inHauptDatenbank()) {
      return String.valueOf(messstellenVerweis.messstellenNummer());
    }
    return messstellenProvider.apply(messstellenVerweis).map(Messstelle::name).orElse(empty)
        + " [" +
        lokaleDatenbankProvider.apply(messstellenVerweis.lokaleDatenbankId())
            .map(LokaleDatenbank::name).orElse(empty) + "]";
  }

  /**
   * ofNullable turns a missing protocol into an empty Optional, which leaves the Messquerschnitt
   * and the Ufer/Sohle columns empty.
   */
  private RecordData recordData(Abflussmessung abflussmessung) {
    return new RecordData(
        abflussmessung,
        Optional.ofNullable(
            erfassungsprotokollFürAbflussmessungsId.get(abflussmessung.id()))
    );
  }

  /**
   * Orders by messzeitpunkt with the latest first.
   */
  private static Comparator<Abflussmessung> antichronological() {
    return Comparator.comparing(Abflussmessung::messzeitpunkt).reversed();
  }

  /**
   * Pairs a measurement with its optional protocol so the map lookup happens once per element.
   */
  private static class RecordData {

    private final Abflussmessung abflussmessung;
    private final Optional<Erfassungsprotokoll> erfassungsprotokoll;

    public RecordData(Abflussmessung abflussmessung,
        Optional<Erfassungsprotokoll> erfassungsprotokoll) {
      this.abflussmessung = abflussmessung;
      this.erfassungsprotokoll = erfassungsprotokoll;
    }

    public Abflussmessung abflussmessung() {
      return abflussmessung;
    }

    public Optional<Erfassungsprotokoll> erfassungsprotokoll() {
      return erfassungsprotokoll;
    }
  }
}
