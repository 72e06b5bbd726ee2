/*
 * Builds a Bediengerue4t from a JSON object and passes each field to the constructor in a fixed
 * positional order.
 */
package luwa.marlin.eel.plugin.json.deserializer.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.*;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.AutomatischeErfassung;

public class Bediengerue4tDeserializer implements JsonDeserializer<Bediengerue4t> {

    @Override
    public Bediengerue4t deserialize(ObjectNode node) {
        // Only "number" and "automaticRecording" are read directly, so both must be present; the
        // other fields go through the nullable helpers.
        return new Bediengerue4t(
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
