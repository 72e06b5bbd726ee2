/*
 * Answers measurement and protocol queries by scanning the shared FakeDatabase maps, with no
 * index. Every device query walks all stored measurements and their verticals. The device queries
 * funnel into abflussmessungenMit, which keeps a measurement when any of its verticals passes a
 * predicate. The Flügelkörper and Schaufel queries first resolve the Messflügel of a
 * FlufcgelLotrechte through messflügel. addInitialData seeds one measurement with its protocol.
 */
package luwa.marlin.qmeasurement.plugin.repository.fake;

import static luwa.marlin.qmeasurement.domain.units.Units.DEGREE_ANGLE;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.ErfassungsprotokollBuilder;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Devices are found through the verticals of the measurements, Flügelkörper and Schaufel through
 * the Messflügel that carries them.
 */
public class FakeAbflussmessungsRepository implements AbflussmessungsRepository {

  private final FakeDatabase db;

  public FakeAbflussmessungsRepository(FakeDatabase db) {
    this.db = db;
  }

  /**
   * Seeds one measurement (id 1, without verticals) with its protocol at the seeded main database
   * station.
   */
  public static void addInitialData(FakeDatabase db) {
    // The fixed id 1 lies below FakeDatabase's first free id, so nextId never hands it out again.
    long id = 1;
    // The measurement refers to the station only by this reference. Station lookups resolve it
    // only if FakeMessstellenRepository.addInitialData ran on the same db.
    MessstellenVerweis verweis = FakeMessstellenRepository.PEGEL;
    ZonedDateTime beginn = ZonedDateTime.of(2021, 7, 3, 10, 0, 0, 0, TimeZone.timeZoneMEZ);
    ZonedDateTime ende = beginn.plusHours(1);

    // The time stamp slot, which the save methods fill with Clock.now(), is set here to the end of
    // the measurement.
    db.abflussmessungen().put(id, new Abflussmessung(Optional.of(id), verweis, beginn,
        Quantities.getQuantity(0, DEGREE_ANGLE), Prufcfstatus.ungeprüft, Qualitue4t.bewertungNochNichtVergeben,
        Messart.einpunktmessung, List.of(), Optional.empty(), ende, Quantities.getQuantity(0, Units.METRE), false,
        Optional.empty(), Optional.empty(), "", Optional.empty()));
    // The builder yields a protocol without an id. kopieMit attaches id 1 so that it is keyed and
    // linked like the protocols that the save repository stores.
    db.erfassungsprotokolle().put(id, new ErfassungsprotokollBuilder(beginn, ende, "Messtrupp 1", verweis,
        Messart.einpunktmessung, Optional.of(Quantities.getQuantity(40, Units.SECOND)),
        MessrichtungVonUfer.vomLinkenZumRechtenUfer).build().kopieMit(id, verweis, beginn, ende, Optional.empty()));
  }

  @Override
  public Optional<Abflussmessung> abflussmessung(long abflussmessungsId) {
    return Optional.ofNullable(db.abflussmessungen().get(abflussmessungsId));
  }

  @Override
  public Optional<Abflussmessung> abflussmessungFürZeitpunkt(MessstellenVerweis messstellenVerweis, ZonedDateTime messbeginn) {
    // isEqual compares instants, so the same moment given in another zone still matches. With
    // several matches, the first in insertion order wins.
    return abflussmessungenFürMessstelle(messstellenVerweis).stream()
        .filter(abflussmessung -> abflussmessung.messzeitpunkt().isEqual(messbeginn))
        .findFirst();
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürMessstelle(MessstellenVerweis messstellenVerweis) {
    // Matching relies on MessstellenVerweis.equals. A station without measurements gives an empty
    // list.
    return db.abflussmessungen().values().stream()
        .filter(abflussmessung -> abflussmessung.messstellenVerweis().equals(messstellenVerweis))
        .collect(Collectors.toList());
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürMessflügel(long messflügelId) {
    // The pattern match makes every non-Flügel vertical fail, so probe-only measurements never
    // match a Messflügel id.
    return abflussmessungenMit(lotrechte -> lotrechte instanceof FlufcgelLotrechte flügel && flügel.messflügelId() == messflügelId);
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürFlügelkörper(long flügelkörperId) {
    // If the vertical's Messflügel id is not stored, messflügel gives empty and the vertical does
    // not match.
    return abflussmessungenMit(lotrechte -> messflügel(lotrechte).filter(it -> it.flügelkörperId() == flügelkörperId).isPresent());
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürSchaufel(long schaufelId) {
    return abflussmessungenMit(lotrechte -> messflügel(lotrechte).filter(it -> it.schaufelId() == schaufelId).isPresent());
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürZählgerät(long zählgerätId) {
    return abflussmessungenMit(lotrechte -> lotrechte instanceof FlufcgelLotrechte flügel && flügel.zählgerätId() == zählgerätId);
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürBediengerät(long bediengerätId) {
    // bediengerätId is an Optional. Comparing it with Optional.of matches only a present, equal
    // id, so verticals without an operating device never match.
    return abflussmessungenMit(lotrechte -> lotrechte instanceof SondenLotrechte sonde && sonde.bediengerätId().equals(Optional.of(bediengerätId)));
  }

  @Override
  public List<Abflussmessung> abflussmessungenFürSonde(long sondenId) {
    return abflussmessungenMit(lotrechte -> lotrechte instanceof SondenLotrechte sonde && sonde.sondenId() == sondenId);
  }

  @Override
  public Optional<Erfassungsprotokoll> erfassungsprotokollFürAbflussmessung(long abflussmessungsId) {
    return Optional.ofNullable(db.erfassungsprotokolle().get(abflussmessungsId));
  }

  @Override
  public List<Erfassungsprotokoll> erfassungsprotokolleFürAbflussmessungen(Collection<Long> abflussmessungsIds) {
    // Ids without a stored protocol are skipped, so the result can be shorter than the input. The
    // order follows the input, and repeated ids give repeated entries.
    return abflussmessungsIds.stream()
        .map(db.erfassungsprotokolle()::get)
        .filter(protokoll -> protokoll != null)
        .collect(Collectors.toList());
  }

  /**
   * anyMatch adds each measurement at most once, however many of its verticals pass. The result is
   * a fresh, mutable ArrayList in insertion order.
   */
  private List<Abflussmessung> abflussmessungenMit(Predicate<Lotrechte<?>> lotrechte) {
    return db.abflussmessungen().values().stream()
        .filter(abflussmessung -> abflussmessung.lotrechten().stream().anyMatch(lotrechte))
        .collect(Collectors.toCollection(ArrayList::new));
  }

  /**
   * Empty for probe verticals and for Messflügel ids that are not in the store.
   */
  private Optional<Messflufcgel> messflügel(Lotrechte<?> lotrechte) {
    return lotrechte instanceof FlufcgelLotrechte flügel
        ? Optional.ofNullable(db.messflügel().get(flügel.messflügelId()))
        : Optional.empty();
  }
}
