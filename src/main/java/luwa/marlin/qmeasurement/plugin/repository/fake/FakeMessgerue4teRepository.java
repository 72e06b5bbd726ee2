/*
 * Serves device queries from the shared FakeDatabase. List methods copy the map values, single
 * lookups wrap get in an Optional, and number lookups scan the values for the first match in
 * insertion order. The cross-device queries chain these: an Eichnummer leads to an Eichgleichung
 * and then to a Messflügel, and a station's measurements lead through their Flügel verticals to
 * each Messflügel and on to its Eichgleichung. addInitialData seeds one device of each kind.
 */
package luwa.marlin.qmeasurement.plugin.repository.fake;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.EichgleichungsAbschnitt;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.AutomatischeErfassung;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * The lists are fresh, mutable copies, because callers sort them.
 */
public class FakeMessgerue4teRepository implements Messgerue4teRepository {

  private final FakeDatabase db;

  public FakeMessgerue4teRepository(FakeDatabase db) {
    this.db = db;
  }

  /**
   * Seeds one device of each kind, all with id 1: the Eichgleichung, Flügelkörper and Schaufel
   * before the Messflügel that refers to them.
   */
  public static void addInitialData(FakeDatabase db) {
    // Every seeded device uses id 1, which is below FakeDatabase's first free id, so generated ids
    // never collide with it.
    long id = 1;
    ZonedDateTime eichdatum = ZonedDateTime.of(2020, 3, 1, 0, 0, 0, 0, TimeZone.timeZoneMEZ);
    AutomatischeErfassung keineAutomatischeErfassung = new AutomatischeErfassung(1, "nein");

    // "E-1" is the Eichnummer that eichgleichungFürEichnummer and messflügelFürEichnummer compare
    // against.
    db.eichgleichungen().put(id, new Eichgleichung(Optional.of(id), "E-1", Quantities.getQuantity(0.05, Units.METRE),
        List.of(new EichgleichungsAbschnitt(Optional.of(id), Optional.empty(), 0.25, 0.01)), ""));
    db.flügelkörper().put(id, new Flufcgelkuf6rper(Optional.of(id), "FK-1", "Lager", "Ott", "C31", "Flügelkörper",
        Optional.empty(), Optional.empty(), ""));
    db.schaufeln().put(id, new Schaufel(Optional.of(id), "S-1", "Ott", "Lager", Optional.empty(), Optional.empty(), 1,
        Quantities.getQuantity(0.125, Units.METRE), Quantities.getQuantity(0.25, Units.METRE), Optional.empty(),
        Optional.empty(), ""));
    // Id 1 is passed for each reference, so whatever order the constructor takes them in, they
    // resolve to the Eichgleichung, Flügelkörper and Schaufel seeded above.
    db.messflügel().put(id, new Messflufcgel(Optional.of(id), id, id, new Befestigung(1), eichdatum, Optional.of(eichdatum),
        Optional.empty(), Quantities.getQuantity(0.05, Units.METRE), "", id));
    db.zählgeräte().put(id, new Zue4hlgerue4t(Optional.of(id), "Z-1", "Ott", "Z400", "Lager", keineAutomatischeErfassung, ""));
    db.bediengeräte().put(id, new Bediengerue4t(Optional.of(id), "B-1", "Ott", "Bediengerät", "Lager",
        keineAutomatischeErfassung, ""));
    db.sonden().put(id, new Sonde(Optional.of(id), "SO-1", "Ott", "ADC", "Lager", "ADC", Optional.empty(),
        Quantities.getQuantity(0.05, Units.METRE), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
        Optional.empty(), Optional.empty(), ""));
  }

  @Override
  public List<Messflufcgel> messflügel() {
    // The values are copied in insertion order into a separate list on each call, so sorting the
    // list never reorders the store.
    return new ArrayList<>(db.messflügel().values());
  }

  @Override
  public List<Eichgleichung> eichgleichungen() {
    return new ArrayList<>(db.eichgleichungen().values());
  }

  @Override
  public List<Flufcgelkuf6rper> flügelkörper() {
    return new ArrayList<>(db.flügelkörper().values());
  }

  @Override
  public List<Schaufel> schaufeln() {
    return new ArrayList<>(db.schaufeln().values());
  }

  @Override
  public List<Sonde> sonden() {
    return new ArrayList<>(db.sonden().values());
  }

  @Override
  public List<Zue4hlgerue4t> zählgeräte() {
    return new ArrayList<>(db.zählgeräte().values());
  }

  @Override
  public List<Bediengerue4t> bediengeräte() {
    return new ArrayList<>(db.bediengeräte().values());
  }

  @Override
  public Optional<Messflufcgel> messflügel(long messflügelId) {
    return Optional.ofNullable(db.messflügel().get(messflügelId));
  }

  @Override
  public Optional<Flufcgelkuf6rper> flügelkörper(long flügelkörperId) {
    return Optional.ofNullable(db.flügelkörper().get(flügelkörperId));
  }

  @Override
  public Optional<Schaufel> schaufel(long schaufelId) {
    return Optional.ofNullable(db.schaufeln().get(schaufelId));
  }

  @Override
  public Optional<Zue4hlgerue4t> zählgerät(long zählgerätId) {
    return Optional.ofNullable(db.zählgeräte().get(zählgerätId));
  }

  @Override
  public Optional<Bediengerue4t> bediengerät(long bediengerätId) {
    return Optional.ofNullable(db.bediengeräte().get(bediengerätId));
  }

  @Override
  public Optional<Sonde> sonde(long sondenId) {
    return Optional.ofNullable(db.sonden().get(sondenId));
  }

  @Override
  public Optional<Eichgleichung> eichgleichungFürMessflügel(long messflügelId) {
    // If the Messflügel exists but its Eichgleichung id is not stored, get returns null and
    // Optional.map turns that into an empty result.
    return messflügel(messflügelId).map(flügel -> db.eichgleichungen().get(flügel.eichgleichungsId()));
  }

  @Override
  public Optional<Eichgleichung> eichgleichungFürEichnummer(String eichnummer) {
    // Returns the first equation in insertion order with that Eichnummer. Later equations that
    // share the number are never returned.
    return db.eichgleichungen().values().stream().filter(it -> it.eichnummer().equals(eichnummer)).findFirst();
  }

  @Override
  public Optional<Messflufcgel> messflügelFürEichgleichung(long eichgleichungsId) {
    // Several Messflügel may share one equation. Only the first one inserted is returned.
    return db.messflügel().values().stream().filter(it -> it.eichgleichungsId() == eichgleichungsId).findFirst();
  }

  @Override
  public Optional<Messflufcgel> messflügelFürEichnummer(String eichnummer) {
    // Precondition: stored equations carry an id, since id().get() throws on an empty Optional.
    return eichgleichungFürEichnummer(eichnummer).flatMap(it -> messflügelFürEichgleichung(it.id().get()));
  }

  @Override
  public Optional<Zue4hlgerue4t> zählgerätFürZählgeräteNummer(String zählgeräteNummer) {
    return db.zählgeräte().values().stream().filter(it -> it.zählgerätNummer().equals(zählgeräteNummer)).findFirst();
  }

  @Override
  public Optional<Sonde> sondeFürSondenNummer(String sondenNummer) {
    return db.sonden().values().stream().filter(it -> it.sondenNummer().equals(sondenNummer)).findFirst();
  }

  @Override
  public List<Eichgleichung> verwendeteEichgleichungen(MessstellenVerweis messstellenVerweis) {
    // Traced: the station's measurements yield their Flügel verticals and their Messflügel ids,
    // and the first distinct drops repeats. Each id is resolved to its equation, and unknown
    // Messflügel or equation ids drop out. The second distinct merges an equation that several
    // Messflügel share, by Eichgleichung.equals. For example, verticals on Messflügel 1, 1 and 2
    // give the ids [1, 2], and if both point to one equation, the result holds that equation once.
    return db.abflussmessungen().values().stream()
        .filter(abflussmessung -> abflussmessung.messstellenVerweis().equals(messstellenVerweis))
        .flatMap(abflussmessung -> abflussmessung.lotrechten().stream())
        .filter(lotrechte -> lotrechte instanceof FlufcgelLotrechte)
        .map(lotrechte -> ((FlufcgelLotrechte) lotrechte).messflügelId())
        .distinct()
        .flatMap(messflügelId -> eichgleichungFürMessflügel(messflügelId).stream())
        .distinct()
        .collect(Collectors.toList());
  }
}
