package luwa.marlin.eel.domain.repository;

import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4tSpeichernRepository;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernRepository;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessstelleSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.DeltaQRepository;
import luwa.marlin.qmeasurement.domain.repository.ErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.domain.repository.FilterRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;
import luwa.marlin.qmeasurement.domain.repository.TrockenprofilRepository;

/**
 * Ein Objekt, das innerhalb eines {@code try} Blocks verwendet wird. Es stellt eine Connection mit einer
 * Datenbank bereit und aquiriert die Repositories, auf die auf dieser Connection zugegriffen wird.
 */
public interface Repositories extends AutoCloseable {

    /**
     * Liefert das {@link Messgerue4teRepository}.
     *
     * @return das {@link Messgerue4teRepository}.
     */
    Messgerue4teRepository messgeräteRepository();

    /**
     * Liefert das {@link AbflussmessungsRepository}.
     *
     * @return das {@link AbflussmessungsRepository}.
     */
    AbflussmessungsRepository abflussmessungsRepository();

    /**
     * Liefert das {@link DeltaQRepository}.
     *
     * @return das {@link DeltaQRepository}.
     */
    DeltaQRepository deltaQRepository();

    /**
     * Liefert das {@link TrockenprofilRepository}.
     *
     * @return das {@link TrockenprofilRepository}.
     */
    TrockenprofilRepository trockenprofilRepository();

    /**
     * Liefert das {@link MessstellenRepository}.
     *
     * @return das {@link MessstellenRepository}.
     */
    MessstellenRepository messstellenRepository();

    /**
     * Liefert das {@link SchlufcssellistenRepository}.
     *
     * @return das {@link SchlufcssellistenRepository}.
     */
    SchlufcssellistenRepository schlüssellistenRepository();

    /**
     * Liefert das {@link FilterRepository}.
     *
     * @return das {@link FilterRepository}.
     */
    FilterRepository filterRepository();

    /**
     * Liefert das {@link AbflussmessungSpeichernRepository}.
     *
     * @return das {@link AbflussmessungSpeichernRepository}.
     */
    AbflussmessungSpeichernRepository abflussmessungSpeichernRepository();

    /**
     * Liefert das {@link ErgebnisseSpeichernRepository}.
     *
     * @return das {@link ErgebnisseSpeichernRepository}.
     */
    ErgebnisseSpeichernRepository ergebnisseSpeichernRepository();

    /**
     * Liefert das {@link Messgerue4tSpeichernRepository}.
     *
     * @return das {@link Messgerue4tSpeichernRepository}.
     */
    Messgerue4tSpeichernRepository messgerätSpeichernRepository();

    /**
     * Liefert das {@link MessstelleSpeichernRepository}.
     *
     * @return das {@link MessstelleSpeichernRepository}.
     */
    MessstelleSpeichernRepository messstelleSpeichernRepository();

    /**
     * Liefert das {@link MessquerschnitteSpeichernRepository}.
     *
     * @return das {@link MessquerschnitteSpeichernRepository}.
     */
    MessquerschnitteSpeichernRepository messquerschnitteSpeichernRepository();

    /**
     * Führt eine Aktion mit einer Transaktion aus.
     *
     * @param action {@link Action} die durchgeführt wird.
     * @throws Exception wenn bei der Ausführung der Aktion ein Fehler auftritt.
     */
    void withTransaction(final Action action) throws Exception;
}
