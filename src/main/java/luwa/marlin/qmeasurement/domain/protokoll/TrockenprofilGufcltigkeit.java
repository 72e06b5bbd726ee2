/*
 * Immutable value that links a dry-profile name to a cross-section over an optional time range.
 * Messquerschnitt.trockenprofilNameZumZeitpunkt reads both bounds to decide which names apply.
 * Both ids are optional, and nothing here checks that the bounds are in order.
 */
package luwa.marlin.qmeasurement.domain.protokoll;

import java.time.ZonedDateTime;
import java.util.Optional;

/**
 * Names the dry profile valid for a cross-section between gültigVon and gültigBis; an empty bound
 * is open.
 */
public class TrockenprofilGufcltigkeit {

  private final Optional<Long> id;

  private final String trockenprofilName;

  private final Optional<Long> messquerschnittId;

  /**
   * Inclusive, so a time equal to this bound still counts as valid.
   */
  private final Optional<ZonedDateTime> gültigVon;

  /**
   * Also inclusive. If it lies before gültigVon, no time can match this validity.
   */
  private final Optional<ZonedDateTime> gültigBis;

  public TrockenprofilGufcltigkeit(Optional<Long> id, String trockenprofilName,
      Optional<Long> messquerschnittId, Optional<ZonedDateTime> gültigVon, Optional<ZonedDateTime> gültigBis) {
    this.id = id;
    this.trockenprofilName = trockenprofilName;
    this.messquerschnittId = messquerschnittId;
    this.gültigVon = gültigVon;
    this.gültigBis = gültigBis;
  }

  public Optional<Long> id() {
    return id;
  }

  public String trockenprofilName() {
    return trockenprofilName;
  }

  public Optional<Long> messquerschnittId() {
    return messquerschnittId;
  }

  public Optional<ZonedDateTime> gültigVon() {
    return gültigVon;
  }

  public Optional<ZonedDateTime> gültigBis() {
    return gültigBis;
  }
}
