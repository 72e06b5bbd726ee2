/*
 * Serves station, local database and cross-section queries from the shared FakeDatabase. The two
 * seeded references are package-visible, so the seed data of the other fakes can point at the same
 * stations. messquerschnitte reads the dedicated cross-section map. alteMessquerschnitte instead
 * derives cross sections from the stored capture protocols, so the two can differ.
 */
package luwa.marlin.qmeasurement.plugin.repository.fake;

import static luwa.marlin.qmeasurement.domain.units.Units.SQUARE_KILOMETRE;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;

import tech.units.indriya.quantity.Quantities;

public class FakeMessstellenRepository implements MessstellenRepository {

  /** Seeded stations: one in the main database, one in the seeded local database. */
  static final MessstellenVerweis PEGEL = MessstellenVerweis.inHauptDatenbank(192);
  /**
   * Its local database id 1 matches the LokaleDatenbank seeded in addInitialData, so
   * messstellenFürLokaleDatenbank(1) finds it.
   */
  static final MessstellenVerweis LOKALE_MESSSTELLE = MessstellenVerweis.inLokalerDatenbank(1).fürMessstellenNummer(1);

  private final FakeDatabase db;

  public FakeMessstellenRepository(FakeDatabase db) {
    this.db = db;
  }

  /**
   * Seeds a local database (id 1), a station in the main database and a station in the local
   * database.
   */
  public static void addInitialData(FakeDatabase db) {
    // The map key 1L equals the id inside the record, and lokaleDatenbank(1) relies on that.
    db.lokaleDatenbanken().put(1L, new LokaleDatenbank(Optional.of(1L), "Lokale Messstellen", 1, List.of()));
    db.messstellen().put(PEGEL, new Messstelle(PEGEL, "Musterpegel", "Musterstadt", "Musterfluss", "Betrieb Nord",
        Quantities.getQuantity(120.5, SQUARE_KILOMETRE), "Landesmessnetz"));
    db.messstellen().put(LOKALE_MESSSTELLE, new Messstelle(LOKALE_MESSSTELLE, "Brücke Mühlweg", "Mühlweg",
        "Musterbach", "Betrieb Nord", Quantities.getQuantity(0, SQUARE_KILOMETRE), ""));
  }

  @Override
  public Optional<Messstelle> messstelle(MessstellenVerweis verweis) {
    return Optional.ofNullable(db.messstellen().get(verweis));
  }

  @Override
  public List<Messstelle> alleMessstellen() {
    return new ArrayList<>(db.messstellen().values());
  }

  @Override
  public List<Messstelle> messstellenFürLokaleDatenbank(long lokaleDatenbankId) {
    // Filters on the local database id stored in each reference. The result keeps insertion order
    // and is empty when no station matches.
    return db.messstellen().values().stream()
        .filter(messstelle -> messstelle.verweis().lokaleDatenbankId() == lokaleDatenbankId)
        .collect(Collectors.toList());
  }

  @Override
  public Optional<LokaleDatenbank> lokaleDatenbank(long lokaleDatenbankId) {
    return Optional.ofNullable(db.lokaleDatenbanken().get(lokaleDatenbankId));
  }

  @Override
  public List<LokaleDatenbank> lokaleDatenbanken() {
    return new ArrayList<>(db.lokaleDatenbanken().values());
  }

  @Override
  public List<Messquerschnitt> messquerschnitte(MessstellenVerweis verweis) {
    // A station without an entry gives an empty list. The copy is mutable even then, because
    // List.of() is copied into an ArrayList.
    return new ArrayList<>(db.messquerschnitte().getOrDefault(verweis, List.of()));
  }

  /**
   * The cross sections the station's protocols name.
   */
  @Override
  public List<Messquerschnitt> alteMessquerschnitte(MessstellenVerweis verweis) {
    // Protocols whose cross section is empty add nothing. distinct relies on
    // Messquerschnitt.equals and keeps the first occurrence in protocol insertion order.
    return db.erfassungsprotokolle().values().stream()
        .filter(protokoll -> protokoll.messstelle().messstellenVerweis().equals(verweis))
        .flatMap(protokoll -> protokoll.messstelle().messquerschnitt().stream())
        .distinct()
        .collect(Collectors.toList());
  }
}
