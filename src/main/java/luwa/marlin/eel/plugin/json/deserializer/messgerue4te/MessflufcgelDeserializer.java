/*
 * Builds a Messflufcgel from JSON and links it to a device body and a propeller by their numeric
 * ids. Optional fields get defaults here, so the constructor receives concrete values.
 */
package luwa.marlin.eel.plugin.json.deserializer.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.*;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class MessflufcgelDeserializer implements JsonDeserializer<Messflufcgel> {

    @Override
    public Messflufcgel deserialize(ObjectNode node) {
        return new Messflufcgel(
                nullableLong(node.get("id")),
                node.get("deviceBodyId").longValue(),
                node.get("propellerId").longValue(),
                new Befestigung(node.get("mounting").asInt()),
                dateTimeFromTimestamp(node.get("calibrationDate")),
                nullableDateTimeFromTimestamp(node.get("validFromDate")),
                nullableDateTimeFromTimestamp(node.get("validUntilDate")),
                nullableAmount(node.get("restDepth"), MetricPrefix.CENTI(Units.METRE))
                        .orElse(Quantities.getQuantity(0, MetricPrefix.CENTI(Units.METRE))),
                nullSafeString(node.get("comment")),
                nullableLong(node.get("calibrationEquationId"))
                        .orElse(0L)
        );
    }

}
