package luwa.marlin.qmeasurement.domain.messgerue4te;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;
import javax.measure.quantity.Time;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Calibration equation of a current meter, made of straight sections over the revolutions per
 * second.
 */
public class Eichgleichung {

  private final Optional<Long> id;

  private final String eichnummer;

  private final Quantity<Length> resttiefe;

  private final List<EichgleichungsAbschnitt> abschnitte;

  private final String bemerkung;

  public Eichgleichung(Optional<Long> id, String eichnummer, Quantity<Length> resttiefe,
      List<EichgleichungsAbschnitt> abschnitte, String bemerkung) {
    this.id = id;
    this.eichnummer = eichnummer;
    this.resttiefe = resttiefe;
    this.abschnitte = abschnitte;
    this.bemerkung = bemerkung;
  }

  public Optional<Long> id() {
    return id;
  }

  public String eichnummer() {
    return eichnummer;
  }

  public Quantity<Length> resttiefe() {
    return resttiefe;
  }

  public List<EichgleichungsAbschnitt> abschnitte() {
    return abschnitte;
  }

  public String bemerkung() {
    return bemerkung;
  }

  /**
   * n = impulse / messdauer in seconds picks the first section (by ascending end) whose end is at
   * least n; above all ends the open (or else the highest) section applies. Then v = steigung · n
   * + versatzY in m/s.
   */
  public ComparableQuantity<Speed> fließgeschwindigkeit(Quantity<Time> messdauer, int impulse) {
    // Converted to seconds first, so a duration in minutes works: 120 impulses in 1 min give n =
    // 2.0. A zero duration gives infinity, or NaN with 0 impulses.
    double n = impulse / messdauer.to(Units.SECOND).getValue().doubleValue();
    // Sections without ende sort as +infinity, so they come last. The sort is stable, so sections
    // with equal ends keep their list order.
    List<EichgleichungsAbschnitt> sortiert = abschnitte.stream()
        .sorted(Comparator.comparingDouble(Eichgleichung::obergrenze))
        .collect(Collectors.toList());
    // orElse is evaluated before any match is sought, so an empty section list throws
    // IndexOutOfBoundsException. NaN fits no section and takes the last one.
    EichgleichungsAbschnitt abschnitt = sortiert.stream()
        .filter(a -> n <= obergrenze(a))
        .findFirst()
        .orElse(sortiert.get(sortiert.size() - 1));
    // Example: steigung 0.25, versatzY 0.01 and n = 2.0 give 0.51 m/s. The result is always in
    // metres per second.
    return Quantities.getQuantity(abschnitt.steigung() * n + abschnitt.versatzY(), Units.METRE_PER_SECOND);
  }

  /**
   * An open section is bounded at +infinity, so any finite n fits it.
   */
  private static double obergrenze(EichgleichungsAbschnitt abschnitt) {
    return abschnitt.ende().orElse(Double.POSITIVE_INFINITY);
  }
}
