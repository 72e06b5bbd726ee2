/*
 * Named pass/fail test that a checker runs against one Abflussmessung.
 */
package luwa.marlin.eel.migrationtools.qualitychecks;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;

public interface QualityCheck {

    String name();

    boolean isOk(Abflussmessung abflussmessung);
}
