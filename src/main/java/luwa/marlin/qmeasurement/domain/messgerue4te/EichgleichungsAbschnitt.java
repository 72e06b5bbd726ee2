package luwa.marlin.qmeasurement.domain.messgerue4te;

import java.util.Optional;

/**
 * One straight section of a calibration equation: v = steigung · n + versatzY, valid for
 * revolutions per second n up to ende. The last section has no end.
 */
public class EichgleichungsAbschnitt {

  private final Optional<Long> id;

  /**
   * Empty means no upper bound. Eichgleichung sorts such a section after all others and uses it
   * for every n above the last end.
   */
  private final Optional<Double> ende;

  private final double steigung;

  private final double versatzY;

  /**
   * Nothing orders the ends or checks that only one section is open; Eichgleichung sorts them
   * itself.
   */
  public EichgleichungsAbschnitt(Optional<Long> id, Optional<Double> ende, double steigung, double versatzY) {
    this.id = id;
    this.ende = ende;
    this.steigung = steigung;
    this.versatzY = versatzY;
  }

  public Optional<Long> id() {
    return id;
  }

  public Optional<Double> ende() {
    return ende;
  }

  public double steigung() {
    return steigung;
  }

  public double versatzY() {
    return versatzY;
  }
}
