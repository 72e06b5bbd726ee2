/*
 * Lookups an import uses to resolve devices from the numbers in its data. It finds a calibration
 * equation by number, a Messflufcgel by equation id or by calibration number, and the other
 * devices by their device numbers. Each lookup returns an empty Optional when nothing matches.
 */
package luwa.marlin.qmeasurement.domain.repository;

import java.util.Optional;

import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;

/**
 * Finds the devices an imported measurement refers to.
 */
public interface ImportBasiertesMessgerue4teRepository {
  Optional<Eichgleichung> eichgleichungFürEichnummer(String eichnummer);

  Optional<Messflufcgel> messflügelFürEichgleichung(long eichgleichungsId);

  Optional<Messflufcgel> messflügelFürEichnummer(String eichnummer);

  Optional<Zue4hlgerue4t> zählgerätFürZählgeräteNummer(String zählgeräteNummer);

  Optional<Bediengerue4t> bediengerätFürGerätenummer(String gerätenummer);

  Optional<Sonde> sondeFürSondenNummer(String sondenNummer);
}
