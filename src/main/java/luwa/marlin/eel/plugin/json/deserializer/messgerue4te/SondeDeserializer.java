/*
 * Builds a Sonde from JSON and resolves its optional fields one by one: mounting becomes an
 * Optional, rest depth falls back to 0 cm, speeds are in metres per second, and four dates come
 * from timestamps.
 */
package luwa.marlin.eel.plugin.json.deserializer.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.*;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class SondeDeserializer implements JsonDeserializer<Sonde> {

    @Override
    public Sonde deserialize(ObjectNode node) {
        return new Sonde(
                nullableLong(node.get("id")),
                node.get("number").textValue(),
                nullSafeString(node.get("manufacturer")),
                nullSafeString(node.get("designation")),
                nullSafeString(node.get("depository")),
                nullSafeString(node.get("type")),
                (node.get("mounting") == null || node.get("mounting").isNull()) ? Optional.empty() : Optional.of(new Befestigung(node.get("mounting").asInt())),
                amountOrFallback(node.get("restDepth"), MetricPrefix.CENTI(Units.METRE), Quantities.getQuantity(0, MetricPrefix.CENTI(Units.METRE))),
                nullableAmount(node.get("vmin"), Units.METRE_PER_SECOND),
                nullableAmount(node.get("vmax"), Units.METRE_PER_SECOND),
                nullableDateTimeFromTimestamp(node.get("checkDate")),
                nullableDateTimeFromTimestamp(node.get("validUntilDate")),
                nullableDateTimeFromTimestamp(node.get("yearOfManufacture")),
                nullableDateTimeFromTimestamp(node.get("retirementDate")),
                nullSafeString(node.get("comment"))
        );
    }

}
