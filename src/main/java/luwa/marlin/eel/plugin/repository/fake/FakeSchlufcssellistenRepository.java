/*
 * Implements SchlufcssellistenRepository by answering all seventeen query methods with
 * Collections.emptyList(). It holds no state and reads no database. Callers therefore see every
 * key list as empty, whichever list they ask for.
 */
package luwa.marlin.eel.plugin.repository.fake;

import java.util.Collections;
import java.util.List;

import luwa.marlin.eel.domain.repository.SchlufcssellistenRepository;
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
 * Keeps no fields, so its results never vary between calls or instances.
 */
public class FakeSchlufcssellistenRepository implements SchlufcssellistenRepository {
    @Override
    public List<Qualitue4t> qualität() {
        // Collections.emptyList() is immutable: adding to it throws UnsupportedOperationException,
        // and iterating over it runs zero times.
        return Collections.emptyList();
    }

    @Override
    public List<Prufcfstatus> prüfstatus() {
        return Collections.emptyList();
    }

    @Override
    public List<AutomatischeErfassung> automatischeErfassung() {
        // Both automatischeErfassung and automatischeErfassungen return an empty list of
        // AutomatischeErfassung, so callers get the same answer from either.
        return Collections.emptyList();
    }

    @Override
    public List<Befestigung> befestigung() {
        return Collections.emptyList();
    }

    @Override
    public List<Windrichtung> windrichtung() {
        return Collections.emptyList();
    }

    @Override
    public List<Organisationseinheit> organisationseinheiten() {
        // Code that takes a default from the first element, for example get(0), throws
        // IndexOutOfBoundsException on this list.
        return Collections.emptyList();
    }

    @Override
    public List<HerstellerZue4hlgerue4t> herstellerZählgerät() {
        return Collections.emptyList();
    }

    @Override
    public List<HerstellerFlufcgelkuf6rper> herstellerFlügelkörper() {
        // Every manufacturer query in this class returns an empty list, whether it is for
        // Zählgerät, Flügelkörper, Schaufel, Sonde or Bediengerät.
        return Collections.emptyList();
    }

    @Override
    public List<HerstellerSchaufel> herstellerSchaufel() {
        return Collections.emptyList();
    }

    @Override
    public List<HerstellerSonde> herstellerSonde() {
        return Collections.emptyList();
    }

    @Override
    public List<HerstellerBediengerue4t> herstellerBediengerät() {
        return Collections.emptyList();
    }

    @Override
    public List<Gerue4tenameSonde> gerätenamenSonde() {
        return Collections.emptyList();
    }

    @Override
    public List<Flufcgelkuf6rperTyp> flügelkörperTypen() {
        return Collections.emptyList();
    }

    @Override
    public List<Flufcgelkuf6rperBezeichnung> flügelkörperBezeichnungen() {
        return Collections.emptyList();
    }

    @Override
    public List<AutomatischeErfassung> automatischeErfassungen() {
        return Collections.emptyList();
    }

    @Override
    public List<Messart> messarten() {
        return Collections.emptyList();
    }

    @Override
    public List<Wasserstand> wasserstand() {
        // Returns an empty list, like every other method in this class, so a lookup by key finds
        // nothing.
        return Collections.emptyList();
    }
}
