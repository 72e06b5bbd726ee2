/*
 * Reads only "measurementId" from the delete request and wraps it in AbflussmessungLuf6schenDaten;
 * no other field of the JSON is read.
 */
package luwa.marlin.eel.plugin.json.deserializer.abflussmessung;

import com.fasterxml.jackson.databind.node.ObjectNode;

import luwa.marlin.eel.domain.bearbeitung.abflussmessung.AbflussmessungLuf6schenDaten;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;

public class AbflussmessungLuf6schenDatenDeserializer implements JsonDeserializer<AbflussmessungLuf6schenDaten> {
    public AbflussmessungLuf6schenDaten deserialize(final ObjectNode jsonNode) {
        // A missing id leads to a NullPointerException, and a non-numeric node such as a quoted id
        // gives 0.
        final var messungId = jsonNode.get("measurementId").longValue();

        return new AbflussmessungLuf6schenDaten(messungId);
    }
}
