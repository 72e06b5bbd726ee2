package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.units.Abfluss;

import tech.units.indriya.ComparableQuantity;

/**
 * Selects discharge measurements for the list views. A measurement passes when it meets every
 * criterion that is set; an absent criterion does not restrict.
 */
public final class AbflussmessungsFilter {

  private final List<Filtergruppe> filtergruppen;

  private final Optional<ZonedDateTime> datumVon;

  private final Optional<ZonedDateTime> datumBis;

  private final Optional<ComparableQuantity<Length>> wasserstandVon;

  private final Optional<ComparableQuantity<Length>> wasserstandBis;

  private final Optional<ComparableQuantity<Abfluss>> abflussVon;

  private final Optional<ComparableQuantity<Abfluss>> abflussBis;

  private final Optional<Messquerschnitt> messquerschnitt;

  public AbflussmessungsFilter(List<Filtergruppe> filtergruppen, Optional<ZonedDateTime> datumVon,
      Optional<ZonedDateTime> datumBis, Optional<ComparableQuantity<Length>> wasserstandVon,
      Optional<ComparableQuantity<Length>> wasserstandBis, Optional<ComparableQuantity<Abfluss>> abflussVon,
      Optional<ComparableQuantity<Abfluss>> abflussBis, Optional<Messquerschnitt> messquerschnitt) {
    // List.copyOf keeps later changes to the caller's list out of the filter. It throws
    // NullPointerException for a null list or a null group.
    this.filtergruppen = List.copyOf(filtergruppen);
    this.datumVon = datumVon;
    this.datumBis = datumBis;
    this.wasserstandVon = wasserstandVon;
    this.wasserstandBis = wasserstandBis;
    this.abflussVon = abflussVon;
    this.abflussBis = abflussBis;
    this.messquerschnitt = messquerschnitt;
  }

  public boolean filter(Abflussmessung abflussmessung, Optional<Erfassungsprotokoll> erfassungsprotokoll) {
    // The checks short-circuit in this order, so the protocol is only looked at once all other
    // criteria have passed.
    return inFiltergruppe(abflussmessung) && imZeitraum(abflussmessung.messzeitpunkt())
        && imBereich(abflussmessung, AbflussmessungErgebnisse::mittlererWasserstand, wasserstandVon, wasserstandBis)
        && imBereich(abflussmessung, AbflussmessungErgebnisse::abfluss, abflussVon, abflussBis)
        && amMessquerschnitt(erfassungsprotokoll);
  }

  /**
   * Without groups every measurement passes, otherwise it has to fit at least one of them.
   */
  private boolean inFiltergruppe(Abflussmessung abflussmessung) {
    return filtergruppen.isEmpty() || filtergruppen.stream().anyMatch(gruppe -> gruppe.bedingungen()
        .erfülltVon(abflussmessung.prüfstatus().id(), abflussmessung.qualität().id()));
  }

  /**
   * Both bounds are inclusive.
   */
  private boolean imZeitraum(ZonedDateTime messzeitpunkt) {
    // An absent bound lets everything through. isBefore and isAfter compare instants, so the same
    // moment given in two zones counts as equal to a bound.
    return datumVon.map(von -> !messzeitpunkt.isBefore(von)).orElse(true)
        && datumBis.map(bis -> !messzeitpunkt.isAfter(bis)).orElse(true);
  }

  /**
   * Both bounds are inclusive and compared across units. A measurement without results fails
   * whenever a bound is set.
   */
  private static <Q extends Quantity<Q>> boolean imBereich(Abflussmessung abflussmessung,
      Function<AbflussmessungErgebnisse, Quantity<Q>> wert, Optional<ComparableQuantity<Q>> von,
      Optional<ComparableQuantity<Q>> bis) {
    // Returning here lets a measurement without results pass when neither bound is set.
    if (von.isEmpty() && bis.isEmpty()) {
      return true;
    }
    Optional<Quantity<Q>> gemessen = abflussmessung.ergebnisse().map(wert);
    // isPresent is checked first so that the get() calls inside the lambdas cannot throw. Across
    // units, for example, a lower bound of 50 cm admits a measured 0.5 m.
    return gemessen.isPresent() && von.map(v -> v.isLessThanOrEqualTo(gemessen.get())).orElse(true)
        && bis.map(b -> b.isGreaterThanOrEqualTo(gemessen.get())).orElse(true);
  }

  /**
   * Compares the ids only. A measurement without protocol or cross-section fails when a
   * cross-section is asked for.
   */
  private boolean amMessquerschnitt(Optional<Erfassungsprotokoll> erfassungsprotokoll) {
    if (messquerschnitt.isEmpty()) {
      return true;
    }
    // If the requested cross-section has no id itself, the isPresent check below makes every
    // measurement fail.
    Optional<Long> gesuchteId = messquerschnitt.get().id();
    return erfassungsprotokoll.flatMap(protokoll -> protokoll.messstelle().messquerschnitt())
        .map(querschnitt -> querschnitt.id().isPresent() && querschnitt.id().equals(gesuchteId))
        .orElse(false);
  }
}
