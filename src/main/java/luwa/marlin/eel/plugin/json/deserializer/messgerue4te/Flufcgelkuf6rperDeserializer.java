/*
 * Maps a JSON object to a Flufcgelkuf6rper in which only "number" is read directly; every other
 * field is optional text or a timestamp.
 */
package luwa.marlin.eel.plugin.json.deserializer.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.*;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;

public class Flufcgelkuf6rperDeserializer implements JsonDeserializer<Flufcgelkuf6rper> {

    @Override
    public Flufcgelkuf6rper deserialize(ObjectNode node) {
        return new Flufcgelkuf6rper(
                nullableLong(node.get("id")),
                node.get("number").textValue(),
                nullSafeString(node.get("depository")),
                nullSafeString(node.get("manufacturer")),
                nullSafeString(node.get("type")),
                nullSafeString(node.get("denotation")),
                nullableDateTimeFromTimestamp(node.get("yearOfManufacture")),
                nullableDateTimeFromTimestamp(node.get("retirementDate")),
                nullSafeString(node.get("comment"))
        );
    }

}
