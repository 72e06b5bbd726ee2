/*
 * Turns a JSON event object into an EventType by reading its text field "type" and resolving it
 * through EventType.fromKey.
 */
package luwa.marlin.eel.plugin.json.deserializer.event;

import com.fasterxml.jackson.databind.node.ObjectNode;

import luwa.marlin.eel.domain.bearbeitung.event.EventType;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;

public class EventDeserializer implements JsonDeserializer<EventType> {

    @Override
    public EventType deserialize(ObjectNode node) {
        return EventType.fromKey(node.get("type").textValue());
    }

}
