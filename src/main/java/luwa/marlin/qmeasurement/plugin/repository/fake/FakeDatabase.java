/*
 * Holds one insertion-ordered map per record kind plus a single id counter. Every fake repository
 * built on the same instance reads and writes these maps directly, so a change made through one is
 * visible to all the others. Because the maps are LinkedHashMaps, list queries return records in
 * the order they were put. The seed methods of the individual repositories fill it with fixed
 * small ids.
 */
package luwa.marlin.qmeasurement.plugin.repository.fake;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.profil.TrockenprofilVorschlag;
import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;

/**
 * In-memory store shared by the fake repositories of one connection. It starts empty; the maps are
 * mutable, so it can be filled from outside. Records are keyed by their id.
 */
public class FakeDatabase {

  /** New ids start above this value, so they never clash with the fixed ids of the seed data. */
  private static final long ERSTE_FREIE_ID = 1000;

  /**
   * The last id handed out. It is shared by every record kind, so no two generated records of any
   * kind get the same id.
   */
  private long letzteId = ERSTE_FREIE_ID;

  /**
   * Keyed by the station reference, so lookups depend on MessstellenVerweis.equals and hashCode.
   */
  private final Map<MessstellenVerweis, Messstelle> messstellen = new LinkedHashMap<>();
  private final Map<Long, LokaleDatenbank> lokaleDatenbanken = new LinkedHashMap<>();
  /**
   * Cross sections per station. Readers use getOrDefault, so a station without an entry yields an
   * empty list.
   */
  private final Map<MessstellenVerweis, List<Messquerschnitt>> messquerschnitte = new LinkedHashMap<>();
  /**
   * The save methods put each measurement under the same id it carries inside, through
   * Optional.of(id) or mitNeuerId.
   */
  private final Map<Long, Abflussmessung> abflussmessungen = new LinkedHashMap<>();
  /** Keyed by the id of the measurement the protocol belongs to. */
  private final Map<Long, Erfassungsprotokoll> erfassungsprotokolle = new LinkedHashMap<>();
  private final Map<Long, Eichgleichung> eichgleichungen = new LinkedHashMap<>();
  /**
   * A Messflügel refers to its Eichgleichung, Flügelkörper and Schaufel by ids in the neighbouring
   * maps. Lookups go through get, so an id that is not stored resolves to nothing.
   */
  private final Map<Long, Messflufcgel> messflügel = new LinkedHashMap<>();
  private final Map<Long, Flufcgelkuf6rper> flügelkörper = new LinkedHashMap<>();
  private final Map<Long, Schaufel> schaufeln = new LinkedHashMap<>();
  private final Map<Long, Zue4hlgerue4t> zählgeräte = new LinkedHashMap<>();
  private final Map<Long, Bediengerue4t> bediengeräte = new LinkedHashMap<>();
  private final Map<Long, Sonde> sonden = new LinkedHashMap<>();
  /** Station number, then profile name, then the parts of that profile. */
  private final Map<Long, Map<String, List<Trockenprofilteil>>> trockenprofile = new LinkedHashMap<>();
  /**
   * Station number to the dry profile proposals of that station.
   */
  private final Map<Long, List<TrockenprofilVorschlag>> trockenprofilVorschläge = new LinkedHashMap<>();
  /** Profile name to its total shift. */
  private final Map<String, Quantity<Length>> trockenprofilVerschiebungen = new LinkedHashMap<>();

  /**
   * Pre-increments, so the first call returns 1001 and the next 1002.
   */
  public long nextId() {
    return ++letzteId;
  }

  /**
   * This and the other accessors return the live map, not a copy, so callers change the store
   * through it.
   */
  public Map<MessstellenVerweis, Messstelle> messstellen() {
    return messstellen;
  }

  public Map<Long, LokaleDatenbank> lokaleDatenbanken() {
    return lokaleDatenbanken;
  }

  public Map<MessstellenVerweis, List<Messquerschnitt>> messquerschnitte() {
    return messquerschnitte;
  }

  public Map<Long, Abflussmessung> abflussmessungen() {
    return abflussmessungen;
  }

  public Map<Long, Erfassungsprotokoll> erfassungsprotokolle() {
    return erfassungsprotokolle;
  }

  public Map<Long, Eichgleichung> eichgleichungen() {
    return eichgleichungen;
  }

  public Map<Long, Messflufcgel> messflügel() {
    return messflügel;
  }

  public Map<Long, Flufcgelkuf6rper> flügelkörper() {
    return flügelkörper;
  }

  public Map<Long, Schaufel> schaufeln() {
    return schaufeln;
  }

  public Map<Long, Zue4hlgerue4t> zählgeräte() {
    return zählgeräte;
  }

  public Map<Long, Bediengerue4t> bediengeräte() {
    return bediengeräte;
  }

  public Map<Long, Sonde> sonden() {
    return sonden;
  }

  public Map<Long, Map<String, List<Trockenprofilteil>>> trockenprofile() {
    return trockenprofile;
  }

  public Map<Long, List<TrockenprofilVorschlag>> trockenprofilVorschläge() {
    return trockenprofilVorschläge;
  }

  public Map<String, Quantity<Length>> trockenprofilVerschiebungen() {
    return trockenprofilVerschiebungen;
  }
}
