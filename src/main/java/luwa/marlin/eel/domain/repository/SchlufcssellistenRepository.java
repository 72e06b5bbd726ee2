package luwa.marlin.eel.domain.repository;

import java.util.List;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.AutomatischeErfassung;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;
import luwa.marlin.qmeasurement.domain.messstelle.schlufcssellisten.Organisationseinheit;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Flufcgelkuf6rperBezeichnung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Flufcgelkuf6rperTyp;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Gerue4tenameSonde;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerBediengerue4t;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerFlufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerSchaufel;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerSonde;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.HerstellerZue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Windrichtung;

/**
 * Read-only access to the key lists; every method returns the complete list of one kind of entry
 * and takes no filter. automatischeErfassung() and automatischeErfassungen() both return
 * List<AutomatischeErfassung> and are separate methods, so an implementation has to provide both.
 * Callers that offer selection choices depend on each list holding every permitted value of its
 * kind, so a value missing from a list cannot be chosen.
 */
public interface SchlufcssellistenRepository {

    /**
     * Liefert eine Liste aller Qualitäten (Schlüssellisten).
     *
     * @return eine Liste aller Qualitäten (Schlüssellisten).
     */
    List<Qualitue4t> qualität();

    /**
     * Liefert eine Liste aller Prüfstatus (Schlüssellisten).
     *
     * @return eine Liste aller Prüfstatus (Schlüssellisten).
     */
    List<Prufcfstatus> prüfstatus();

    /**
     * Liefert eine Liste aller Methoden zur automatischen Erfassung für Messgeräte (Schlüssellisten).
     *
     * @return eine Liste aller Methoden zur automatischen Erfassung für Messgeräte (Schlüssellisten).
     */
    List<AutomatischeErfassung> automatischeErfassung();


    /**
     * Liefert eine Liste aller Arten der Befestigung für Sonde (Schlüssellisten).
     *
     * @return eine Liste aller Arten der Befestigung für Sonde (Schlüssellisten).
     */
    List<Befestigung> befestigung();

    /**
     * Liefert eine Liste aller Windrichtungen (Schlüssellisten).
     *
     * @return eine Liste aller Windrichtungen (Schlüssellisten).
     */
    List<Windrichtung> windrichtung();

    /**
     * Liefert eine Liste aller Organisationseinheiten (Schlüssellisten).
     *
     * @return eine Liste aller Organisationseinheiten (Schlüssellisten).
     */
    List<Organisationseinheit> organisationseinheiten();

    /**
     * Liefert eine Liste aller Hersteller von Zählgeräten (Schlüssellisten).
     *
     * @return eine Liste aller Hersteller von Zählgeräten  (Schlüssellisten).
     */
    List<HerstellerZue4hlgerue4t> herstellerZählgerät();

    /**
     * Liefert eine Liste aller Hersteller von Flügelkörpern (Schlüssellisten).
     *
     * @return eine Liste aller Hersteller von Flügelkörpern  (Schlüssellisten).
     */
    List<HerstellerFlufcgelkuf6rper> herstellerFlügelkörper();

    /**
     * Liefert eine Liste aller Hersteller von Schaufeln (Schlüssellisten).
     *
     * @return eine Liste aller Hersteller von Schaufeln  (Schlüssellisten).
     */
    List<HerstellerSchaufel> herstellerSchaufel();

    /**
     * Liefert eine Liste aller Hersteller von Sonden (Schlüssellisten).
     *
     * @return eine Liste aller Hersteller von Sonden  (Schlüssellisten).
     */
    List<HerstellerSonde> herstellerSonde();

    /**
     * Liefert eine Liste aller Hersteller von Bediengeräten (Schlüssellisten).
     *
     * @return eine Liste aller Hersteller von Bediengeräten (Schlüssellisten).
     */
    List<HerstellerBediengerue4t> herstellerBediengerät();

    /**
     * Liefert eine Liste aller Namen von Sonden (Schlüssellisten).
     *
     * @return eine Liste aller Namen von Sonden (Schlüssellisten).
     */
    List<Gerue4tenameSonde> gerätenamenSonde();

    /**
     * Liefert eine Liste aller Typen von Flügelkörpern (Schlüssellisten).
     *
     * @return eine Liste aller Typen von Flügelkörpern (Schlüssellisten).
     */

    List<Flufcgelkuf6rperTyp> flügelkörperTypen();

    /**
     * Liefert eine Liste aller Bezeichnungen von Flügelkörpern (Schlüssellisten).
     *
     * @return eine Liste aller Bezeichnungen von Flügelkörpern (Schlüssellisten).
     */
    List<Flufcgelkuf6rperBezeichnung> flügelkörperBezeichnungen();

    /**
     * Liefert eine Liste aller automatischen Erfassungen.
     *
     * @return eine Liste aller automatischen Erfassungen.
     */
    List<AutomatischeErfassung> automatischeErfassungen();

    /**
     * Liefert eine Liste aller Messarten.
     *
     * @return eine Liste aller Messarten.
     */
    List<Messart> messarten();

    /**
     * Liefert eine Liste aller Wasserstände-Messarten.
     *
     * @return eine Liste aller Wasserstände-Messarten.
     */
    List<Wasserstand> wasserstand();
}
