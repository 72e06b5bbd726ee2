/*
 * Holds the values used to store a local database: an optional id, a name, a user id and a list of
 * betreiber ids.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class LokaleDatenbankSpeichernDaten {
    private final Optional<Long> id;
    private final String name;
    private final long benutzerID;
    private final List<Long> betreiberIDs;

    public LokaleDatenbankSpeichernDaten(Optional<Long> id, String name, long benutzerID, List<Long> betreiberIDs) {
        this.id = id;
        this.name = name;
        this.benutzerID = benutzerID;
        this.betreiberIDs = betreiberIDs;
    }

    public Optional<Long> id() {
        return id;
    }

    public String name() {
        return name;
    }

    public long benutzerID() {
        return benutzerID;
    }

    public List<Long> betreiberIDs() {
        // Returns a read-only view, so writes through it throw UnsupportedOperationException.
        // Changes the caller makes to the list passed to the constructor still show through it.
        return Collections.unmodifiableList(betreiberIDs);
    }
}
