/*
 * Builds a Zue4hlgerue4t from JSON; its fields and their handling match Bediengerue4tDeserializer,
 * and only the target type differs.
 */
package luwa.marlin.eel.plugin.json.deserializer.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.*;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.AutomatischeErfassung;

public class Zue4hlgerue4tDeserializer implements JsonDeserializer<Zue4hlgerue4t> {

    @Override
    public Zue4hlgerue4t deserialize(ObjectNode node) {
        // "number" and "automaticRecording" are required because they are read without a nullable
        // helper; asInt converts the recording code and gives 0 for non-numeric values.
        return new Zue4hlgerue4t(
                nullableLong(node.get("id")),
                node.get("number").textValue(),
                nullSafeString(node.get("manufacturer")),
                nullSafeString(node.get("designation")),
                nullSafeString(node.get("depository")),
                new AutomatischeErfassung(node.get("automaticRecording").asInt()),
                nullSafeString(node.get("comment"))
        );
    }

}
