/*
 * Writes one row per Messflufcgel, combining it with its Flufcgelkuf6rper, Schaufel and
 * Eichgleichung, which are looked up by id in three maps built once in the constructor. Each
 * record collects these references into a RecordData. Every column whose referenced object is
 * missing becomes an empty cell, so an unresolved id does not stop the export.
 */
package luwa.marlin.eel.plugin.csv.messgerue4te;

import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import luwa.marlin.eel.plugin.csv.CSVSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;

public class CSVMessflufcgelSerializer implements CSVSerializer<Messflufcgel> {

  private static final DateTimeFormatter datumsformat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
  private static final String empty = "";

  /**
   * Keys are the entities' own Optional ids. Lookups always wrap with Optional.of, so an entity
   * stored under an empty id is never found.
   */
  private final Map<Optional<Long>, Flufcgelkuf6rper> flügelkörperFürId;

  private final Map<Optional<Long>, Schaufel> schaufelFürId;

  private final Map<Optional<Long>, Eichgleichung> eichgleichungFürId;

  /**
   * Each toMap throws IllegalStateException if two entities of one kind share an id.
   */
  public CSVMessflufcgelSerializer(Collection<Flufcgelkuf6rper> flügelkörper,
      Collection<Schaufel> schaufeln, Collection<Eichgleichung> eichgleichungen) {
    flügelkörperFürId = flügelkörper.stream()
        .collect(Collectors.toMap(Flufcgelkuf6rper::id, Function.identity()));
    schaufelFürId = schaufeln.stream().collect(Collectors.toMap(Schaufel::id, Function.identity()));
    eichgleichungFürId = eichgleichungen.stream()
        .collect(Collectors.toMap(Eichgleichung::id, Function.identity()));
  }

  @Override
  public List<String> headers() {
    return List.of("Eichgleichung", "Typ", "Befestigung",
        "Schaufel Nummer", "Schaufel Hersteller",
        "Flügelkörper Nummer", "Flügelkörper Hersteller",
        "Eichdatum", "Gültig von", "Gültig bis",
        "Aufbewahrungsort Flügelkörper"
    );
  }

  @Override
  public List<String> record(Messflufcgel messflügel) {
    return record(recordData(messflügel));
  }

  /**
   * Column order must match headers(). Typ, both Flügelkörper columns and the storage place come
   * from the Flufcgelkuf6rper, not from the Messflufcgel. eichdatum is required and formatted
   * directly, while the validity dates and the befestigung name may be absent and then give empty
   * cells.
   */
  private static List<String> record(RecordData data) {
    return List.of(
        data.eichgleichung().map(Eichgleichung::eichnummer).orElse(empty),
        data.flügelkörper().map(Flufcgelkuf6rper::typ).orElse(empty),
        data.messflügel().befestigung().name().orElse(empty),
        data.schaufel().map(Schaufel::schaufelNummer).orElse(empty),
        data.schaufel().map(Schaufel::hersteller).orElse(empty),
        data.flügelkörper().map(Flufcgelkuf6rper::flügelkörperNummer).orElse(empty),
        data.flügelkörper().map(Flufcgelkuf6rper::hersteller).orElse(empty),
        datumsformat.format(data.messflügel().eichdatum()),
        data.messflügel().gültigVon().map(datumsformat::format).orElse(empty),
        data.messflügel().gültigBis().map(datumsformat::format).orElse(empty),
        data.flügelkörper().map(Flufcgelkuf6rper::aufbewahrungsort).orElse(empty)
    );
  }

  /**
   * Each referenced id is wrapped with Optional.of before the lookup, which throws
   * NullPointerException for a null id. A reference with no entry in its map yields an empty
   * Optional rather than an error.
   */
  private RecordData recordData(Messflufcgel messflügel) {
    return new RecordData(
        messflügel,
        Optional.ofNullable(flügelkörperFürId.get(Optional.of(messflügel.flügelkörperId()))),
        Optional.ofNullable(schaufelFürId.get(Optional.of(messflügel.schaufelId()))),
        Optional.ofNullable(eichgleichungFürId.get(Optional.of(messflügel.eichgleichungsId())))
    );
  }

  /**
   * Holds the Messflufcgel with its three resolved references so the static record method reads
   * them without repeating lookups.
   */
  private static class RecordData {

    private final Messflufcgel messflügel;
    private final Optional<Flufcgelkuf6rper> flügelkörper;
    private final Optional<Schaufel> schaufel;
    private final Optional<Eichgleichung> eichgleichung;

    public RecordData(Messflufcgel messflügel, Optional<Flufcgelkuf6rper> flügelkörper,
        Optional<Schaufel> schaufel,
        Optional<Eichgleichung> eichgleichung) {
      this.messflügel = messflügel;
      this.flügelkörper = flügelkörper;
      this.schaufel = schaufel;
      this.eichgleichung = eichgleichung;
    }

    public Messflufcgel messflügel() {
      return messflügel;
    }

    public Optional<Flufcgelkuf6rper> flügelkörper() {
      return flügelkörper;
    }

    public Optional<Schaufel> schaufel() {
      return schaufel;
    }

    public Optional<Eichgleichung> eichgleichung() {
      return eichgleichung;
    }
  }
}
