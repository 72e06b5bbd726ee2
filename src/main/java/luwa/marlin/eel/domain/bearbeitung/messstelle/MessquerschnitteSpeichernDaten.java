/*
 * Carries a station reference together with the Messquerschnitt list to be saved for it, as passed
 * from MessquerschnitteSpeichernEvent to MessquerschnitteSpeichernRepository.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import java.util.List;

import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;

public class MessquerschnitteSpeichernDaten {
    private final MessstellenVerweis messstellenVerweis;
    private final List<Messquerschnitt> messquerschnitte;

    public MessquerschnitteSpeichernDaten(
        MessstellenVerweis messstellenVerweis,
        List<Messquerschnitt> messquerschnitte
    ) {
        this.messstellenVerweis = messstellenVerweis;
        this.messquerschnitte = messquerschnitte;
    }

    public MessstellenVerweis messstellenVerweis() {
        return messstellenVerweis;
    }

    public List<Messquerschnitt> messquerschnitte() {
        // Returns the same list object given to the constructor, so changes to it are visible to
        // every holder of this instance.
        return messquerschnitte;
    }

    @Override
    public String toString() {
        return "MessquerschnitteSpeichernDaten{"
            + "messstellenVerweis=" + messstellenVerweis
            + ", messquerschnitte=" + messquerschnitte
            + '}';
    }
}
