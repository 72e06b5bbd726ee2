/*
 * Read contract for every device kind: a full list per kind, single lookups by id, lookups by
 * calibration or device number, and the calibration equations used in a station's measurements.
 * Several number-based lookups have the same signatures as those in
 * ImportBasiertesMessgerue4teRepository. Single lookups return an empty Optional when nothing
 * matches.
 */
package luwa.marlin.qmeasurement.domain.repository;

import java.util.List;
import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

/**
 * Reads the measuring devices. The lists are mutable, callers sort them.
 */
public interface Messgerue4teRepository {
  List<Messflufcgel> messflügel();

  List<Eichgleichung> eichgleichungen();

  List<Flufcgelkuf6rper> flügelkörper();

  List<Schaufel> schaufeln();

  List<Sonde> sonden();

  List<Zue4hlgerue4t> zählgeräte();

  List<Bediengerue4t> bediengeräte();

  /**
   * Overloads the list method by parameter; an unknown id gives an empty Optional.
   */
  Optional<Messflufcgel> messflügel(long messflügelId);

  Optional<Flufcgelkuf6rper> flügelkörper(long flügelkörperId);

  Optional<Schaufel> schaufel(long schaufelId);

  Optional<Zue4hlgerue4t> zählgerät(long zählgerätId);

  Optional<Bediengerue4t> bediengerät(long bediengerätId);

  Optional<Sonde> sonde(long sondenId);

  /**
   * Goes from a Messflufcgel id to its equation; messflügelFürEichgleichung goes the other way.
   */
  Optional<Eichgleichung> eichgleichungFürMessflügel(long messflügelId);

  Optional<Eichgleichung> eichgleichungFürEichnummer(String eichnummer);

  Optional<Messflufcgel> messflügelFürEichgleichung(long eichgleichungsId);

  Optional<Messflufcgel> messflügelFürEichnummer(String eichnummer);

  Optional<Zue4hlgerue4t> zählgerätFürZählgeräteNummer(String zählgeräteNummer);

  Optional<Sonde> sondeFürSondenNummer(String sondenNummer);

  /** The calibration equations of the current meters used in the station's measurements. */
  List<Eichgleichung> verwendeteEichgleichungen(MessstellenVerweis messstellenVerweis);
}
