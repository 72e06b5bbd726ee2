/*
 * Carries a parsed device-save request, the device kind and its raw JSON object, and forwards
 * saving to that kind.
 */
package luwa.marlin.eel.domain.bearbeitung.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class Messgerue4tSpeichernDaten {

    private final Messgerue4teArt messgeräteArt;
    private final ObjectNode deviceNode;

    public Messgerue4tSpeichernDaten(Messgerue4teArt messgeräteArt, ObjectNode deviceNode) {
        this.messgeräteArt = messgeräteArt;
        this.deviceNode = deviceNode;
    }

    public Messgerue4teArt messgeräteArt() {
        return this.messgeräteArt;
    }

    public ObjectNode deviceNode() {
        return this.deviceNode;
    }

    /**
     * Returns the id from the repository call that the device kind picks.
     */
    public long speichereMessgerät(Messgerue4tSpeichernRepository repository) throws Exception {
        return messgeräteArt().speichereMessgerät(deviceNode(), repository);
    }

}
