/*
 * Splits a save request into its device kind and the "device" object, keeping the device as raw
 * JSON instead of decoding it here.
 */
package luwa.marlin.eel.plugin.json.deserializer.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4tSpeichernDaten;
import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4teArt;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;

public class Messgerue4tSpeichernDatenDeserializer implements JsonDeserializer<Messgerue4tSpeichernDaten> {

    @Override
    public Messgerue4tSpeichernDaten deserialize(ObjectNode node) {
        Messgerue4teArt deviceKind = Messgerue4teArt.fromKey(node.get("deviceKind").textValue());
        // The cast requires "device" to be a JSON object, and the node is passed on as it is.
        ObjectNode deviceNode = (ObjectNode) node.get("device");

        return new Messgerue4tSpeichernDaten(deviceKind, deviceNode);
    }
}
