/*
 * Persistence port for saving devices, with one method per domain type, each storing the given
 * object and returning a long id.
 */
package luwa.marlin.eel.domain.bearbeitung.messgerue4te;

import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;

public interface Messgerue4tSpeichernRepository {

    long speichereMessflügel(final Messflufcgel messflügel) throws Exception;

    /**
     * Messgerue4teArt.messflügel calls this before speichereMessflügel and links the returned id
     * into the Messflügel, so a Messflügel is stored only after its Eichgleichung.
     */
    long speichereEichgleichung(final Eichgleichung eichgleichung) throws Exception;

    long speichereFlügelkörper(final Flufcgelkuf6rper flügelkörper) throws Exception;

    long speichereSchaufel(final Schaufel schaufel) throws Exception;

    long speichereZählgerät(final Zue4hlgerue4t zählgerät) throws Exception;

    long speichereBediengerät(final Bediengerue4t bediengerät) throws Exception;

    long speichereSonde(final Sonde sonde) throws Exception;
}
