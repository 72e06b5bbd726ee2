/*
 * Holds one measuring cross-section: optional database ids, a name, an in-use flag and its list of
 * dry-profile validities. It can answer which dry-profile names apply at a given time. All fields
 * are set once in the constructor, and the list is stored and returned by reference, so changes
 * made through the caller's list show up here.
 */
package luwa.marlin.qmeasurement.domain.protokoll;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Measuring cross-section of a station. stelleId is the id of the former place (MessquerschnittAlt).
 */
public class Messquerschnitt {

  private final Optional<Long> id;

  private final String name;

  private final Optional<Long> stelleId;

  private final List<TrockenprofilGufcltigkeit> trockenprofilGültigkeiten;

  private final boolean inVerwendung;

  public Messquerschnitt(Optional<Long> id, String name, Optional<Long> stelleId,
      List<TrockenprofilGufcltigkeit> trockenprofilGültigkeiten, boolean inVerwendung) {
    this.id = id;
    this.name = name;
    this.stelleId = stelleId;
    this.trockenprofilGültigkeiten = trockenprofilGültigkeiten;
    this.inVerwendung = inVerwendung;
  }

  public Optional<Long> id() {
    return id;
  }

  public String name() {
    return name;
  }

  public Optional<Long> stelleId() {
    return stelleId;
  }

  public List<TrockenprofilGufcltigkeit> trockenprofilGültigkeiten() {
    return trockenprofilGültigkeiten;
  }

  public boolean inVerwendung() {
    return inVerwendung;
  }

  /**
   * Names of the dry profiles valid at the given time, in list order. Both bounds are inclusive.
   */
  public List<String> trockenprofilNameZumZeitpunkt(ZonedDateTime zeitpunkt) {
    // A validity matches when zeitpunkt is not before gültigVon and not after gültigBis, and an
    // absent bound never excludes it. Example: with von at time T and no bis, a query one second
    // before T drops it, while a query at T itself keeps it. Overlapping validities each
    // contribute a name, and no match gives an empty list.
    return trockenprofilGültigkeiten.stream()
        .filter(g -> g.gültigVon().map(von -> !zeitpunkt.isBefore(von)).orElse(true))
        .filter(g -> g.gültigBis().map(bis -> !zeitpunkt.isAfter(bis)).orElse(true))
        .map(TrockenprofilGufcltigkeit::trockenprofilName)
        .collect(Collectors.toList());
  }
}
