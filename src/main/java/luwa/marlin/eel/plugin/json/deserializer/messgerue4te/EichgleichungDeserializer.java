/*
 * Reads an Eichgleichung from JSON: the header fields plus the "sections" array, whose elements
 * the nested section deserializer decodes one by one. Rest depth is given in centimetres, and each
 * section carries gradient and offset as plain doubles.
 */
package luwa.marlin.eel.plugin.json.deserializer.messgerue4te;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.measure.MetricPrefix;

import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import static luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers.*;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.EichgleichungsAbschnitt;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class EichgleichungDeserializer implements JsonDeserializer<Eichgleichung> {

    @Override
    public Eichgleichung deserialize(ObjectNode node) {
        return new Eichgleichung(
                nullableLong(node.get("id")),
                node.get("calibrationNumber").textValue(),
                Quantities.getQuantity(node.get("restDepth").doubleValue(), MetricPrefix.CENTI(Units.METRE)),
                new EichgleichungsAbschnittDeserializer().deserializeArray((ArrayNode) node.get("sections")),
                nullSafeString(node.get("comment"))
        );
    }

    private static class EichgleichungsAbschnittDeserializer implements JsonDeserializer<EichgleichungsAbschnitt> {

        @Override
        public EichgleichungsAbschnitt deserialize(ObjectNode node) {
            // Only "end" goes through a nullable helper; "gradient" and "offset" must be present,
            // and a non-numeric value reads as 0.0.
            return new EichgleichungsAbschnitt(
                    nullableLong(node.get("id")),
                    nullableDoubleValue(node.get("end")),
                    node.get("gradient").doubleValue(),
                    node.get("offset").doubleValue()
            );
        }

    }

}
