package luwa.marlin.qmeasurement.domain.repository;

import java.util.List;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;
import luwa.marlin.qmeasurement.domain.profil.TrockenprofilVorschlag;

/**
 * Dry profile lookups by station number and profile name.
 */
public interface TrockenprofilRepository {
  /** The parts of a dry profile; depths relative to the gauge zero. */
  List<Trockenprofilteil> trockenprofil(long messstellenNummer, String trockenprofilName);

  /**
   * Looked up by profile name alone, without the station number that the parts need.
   */
  Optional<Quantity<Length>> trockenprofilVerschiebung(String trockenprofilName);

  void updateTrockenprofilVerschiebung(String trockenprofilName, Quantity<Length> verschiebung);

  /**
   * Ids of the validity records already present for the given cross section.
   */
  List<Long> idsVorhandenerTrockenprofilgültigkeiten(long messquerschnittId);

  /** The dry profiles surveyed for the station. */
  List<TrockenprofilVorschlag> trockenprofilVorschläge(long messstellenNummer);
}
