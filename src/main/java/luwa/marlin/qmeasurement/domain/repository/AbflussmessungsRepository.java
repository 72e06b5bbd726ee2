/*
 * Read contract for discharge measurements: lookup by id or by station and start time, lists
 * filtered by station or by a single device id, and protocols fetched one at a time or in bulk.
 * Single lookups return an empty Optional for a missing measurement, and list queries return
 * lists.
 */
package luwa.marlin.qmeasurement.domain.repository;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;

/**
 * Reads discharge measurements with their stored results, and their protocols.
 */
public interface AbflussmessungsRepository {
  Optional<Abflussmessung> abflussmessung(long abflussmessungsId);

  /**
   * Returns at most one measurement for the given station and start time.
   */
  Optional<Abflussmessung> abflussmessungFürZeitpunkt(MessstellenVerweis messstellenVerweis, ZonedDateTime messbeginn);

  /** Must still find the measurements after the station itself has been deleted. */
  List<Abflussmessung> abflussmessungenFürMessstelle(MessstellenVerweis messstellenVerweis);

  List<Abflussmessung> abflussmessungenFürMessflügel(long messflügelId);

  List<Abflussmessung> abflussmessungenFürFlügelkörper(long flügelkörperId);

  List<Abflussmessung> abflussmessungenFürSchaufel(long schaufelId);

  List<Abflussmessung> abflussmessungenFürZählgerät(long zählgerätId);

  List<Abflussmessung> abflussmessungenFürBediengerät(long bediengerätId);

  List<Abflussmessung> abflussmessungenFürSonde(long sondenId);

  Optional<Erfassungsprotokoll> erfassungsprotokollFürAbflussmessung(long abflussmessungsId);

  /**
   * Bulk form of erfassungsprotokollFürAbflussmessung; it returns a plain list, not a map keyed by
   * measurement id.
   */
  List<Erfassungsprotokoll> erfassungsprotokolleFürAbflussmessungen(Collection<Long> abflussmessungsIds);
}
