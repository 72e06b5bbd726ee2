package luwa.marlin.qmeasurement.domain.repository;

import java.util.List;
import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;

/**
 * Reads the stations of the main and the local databases, with their cross sections.
 */
public interface MessstellenRepository {
  /**
   * Empty when the reference names no station.
   */
  Optional<Messstelle> messstelle(MessstellenVerweis verweis);

  List<Messstelle> alleMessstellen();

  /** Must still find the stations after the local database row itself has been deleted. */
  List<Messstelle> messstellenFürLokaleDatenbank(long lokaleDatenbankId);

  /**
   * May be empty for an id whose stations messstellenFürLokaleDatenbank still returns.
   */
  Optional<LokaleDatenbank> lokaleDatenbank(long lokaleDatenbankId);

  List<LokaleDatenbank> lokaleDatenbanken();

  /** Every cross section of the station, with ids and dry-profile validities. */
  List<Messquerschnitt> messquerschnitte(MessstellenVerweis verweis);

  /** The legacy cross sections ('stelle') still named by the station's protocols. */
  List<Messquerschnitt> alteMessquerschnitte(MessstellenVerweis verweis);
}
