/*
 * Converts a JSON object to a Schaufel with units attached: speed limits in metres per second,
 * diameter and slope in millimetres. Dates come from timestamps, and text fields may be absent.
 */
package luwa.marlin.eel.plugin.json.deserializer.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.*;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class SchaufelDeserializer implements JsonDeserializer<Schaufel> {

    @Override
    public Schaufel deserialize(ObjectNode node) {
        return new Schaufel(
                nullableLong(node.get("id")),
                node.get("number").textValue(),
                nullSafeString(node.get("manufacturer")),
                nullSafeString(node.get("depository")),
                nullableAmount(node.get("vmin"), Units.METRE_PER_SECOND),
                nullableAmount(node.get("vmax"), Units.METRE_PER_SECOND),
                node.get("impulsesPerRevolution").asInt(),
                Quantities.getQuantity(node.get("diameter").doubleValue(), MetricPrefix.MILLI(Units.METRE)),
                Quantities.getQuantity(node.get("slope").doubleValue(), MetricPrefix.MILLI(Units.METRE)),
                nullableDateTimeFromTimestamp(node.get("yearOfManufacture")),
                nullableDateTimeFromTimestamp(node.get("retirementDate")),
                nullSafeString(node.get("comment"))
        );
    }

}
