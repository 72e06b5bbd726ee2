package luwa.marlin.qmeasurement.domain.abflussmessung;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;

/**
 * Rating of a stored discharge measurement.
 */
public record AbflussmessungBewertenDaten(long abflussmessungsId, Prufcfstatus prüfstatus, Qualitue4t qualität,
    String bemerkung) {
}
