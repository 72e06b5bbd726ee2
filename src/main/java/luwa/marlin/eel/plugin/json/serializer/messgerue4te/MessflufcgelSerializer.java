/*
 * Writes one measuring device as a JSON object that refers to its body, propeller and calibration
 * equation by numeric id rather than nesting them. The record's own id, its calibration date and
 * its validity range go through shared helpers, and everything else is written directly.
 */
package luwa.marlin.eel.plugin.json.serializer.messgerue4te;

import static javax.measure.MetricPrefix.CENTI;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeDateTimeField;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeNullableNumberField;
import static tech.units.indriya.unit.Units.METRE;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;

public class MessflufcgelSerializer implements JsonSerializer<Messflufcgel> {

	@Override
	public void write(JsonGenerator json, Messflufcgel messflügel) throws IOException {
		json.writeStartObject();

		writeNullableNumberField(json, "id", messflügel.id());
		// These reference ids are written with writeNumberField, not the nullable helper, so each
		// one must have a value.
		json.writeNumberField("deviceBodyId", messflügel.flügelkörperId());
		json.writeNumberField("propellerId", messflügel.schaufelId());
		json.writeNumberField("mounting", messflügel.befestigung().id());
		writeDateTimeField(json, "calibrationDate", messflügel.eichdatum());
		writeDateTimeField(json, "validFromDate", messflügel.gültigVon());
		writeDateTimeField(json, "validUntilDate", messflügel.gültigBis());
		// Converted to centimetres first, so a rest depth of 0.05 m becomes 5.0.
		json.writeNumberField("restDepth", messflügel.resttiefe().to(CENTI(METRE)).getValue().doubleValue());
		json.writeNumberField("calibrationEquationId", messflügel.eichgleichungsId());
		json.writeStringField("comment", messflügel.bemerkung());

		json.writeEndObject();
	}
}
