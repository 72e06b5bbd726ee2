/*
 * Serves dry-profile lookups from the maps of a shared FakeDatabase: profile parts by station
 * number and profile name, a shift per profile name, validity ids taken from stored
 * cross-sections, and proposals per station. Reads return new ArrayList copies of the stored
 * lists, so callers may change them without changing the database maps. The shift update writes
 * straight into the shared map.
 */
package luwa.marlin.qmeasurement.plugin.repository.fake;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.profil.TrockenprofilVorschlag;
import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;
import luwa.marlin.qmeasurement.domain.repository.TrockenprofilRepository;

/**
 * Not seeded: holds only the profiles put into the database from outside.
 */
public class FakeTrockenprofilRepository implements TrockenprofilRepository {

  private final FakeDatabase db;

  public FakeTrockenprofilRepository(FakeDatabase db) {
    this.db = db;
  }

  @Override
  public List<Trockenprofilteil> trockenprofil(long messstellenNummer, String trockenprofilName) {
    // A missing station or profile name yields an empty list rather than null, through the two
    // getOrDefault steps.
    return new ArrayList<>(db.trockenprofile().getOrDefault(messstellenNummer, Map.of()).getOrDefault(trockenprofilName, List.of()));
  }

  @Override
  public Optional<Quantity<Length>> trockenprofilVerschiebung(String trockenprofilName) {
    // Empty when no shift has been stored for the name.
    return Optional.ofNullable(db.trockenprofilVerschiebungen().get(trockenprofilName));
  }

  @Override
  public void updateTrockenprofilVerschiebung(String trockenprofilName, Quantity<Length> verschiebung) {
    // Overwrites any earlier shift for the same name; the next trockenprofilVerschiebung call
    // returns it.
    db.trockenprofilVerschiebungen().put(trockenprofilName, verschiebung);
  }

  @Override
  public List<Long> idsVorhandenerTrockenprofilgültigkeiten(long messquerschnittId) {
    // Searches every cross-section of every station, because the map is not keyed by cross-section
    // id. Cross-sections without an id never match, and validities without an id drop out through
    // the stream of their Optional.
    return db.messquerschnitte().values().stream()
        .flatMap(List::stream)
        .filter(messquerschnitt -> messquerschnitt.id().equals(Optional.of(messquerschnittId)))
        .flatMap(messquerschnitt -> messquerschnitt.trockenprofilGültigkeiten().stream())
        .flatMap(gültigkeit -> gültigkeit.id().stream())
        .collect(Collectors.toList());
  }

  @Override
  public List<TrockenprofilVorschlag> trockenprofilVorschläge(long messstellenNummer) {
    return new ArrayList<>(db.trockenprofilVorschläge().getOrDefault(messstellenNummer, List.of()));
  }
}
