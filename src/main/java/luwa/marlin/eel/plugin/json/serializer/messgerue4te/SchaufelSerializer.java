/*
 * Writes one propeller as a JSON object with its identifying text, speed range, pulse count,
 * geometry and dates. Lengths are converted to millimetres before writing, while vmin and vmax are
 * passed with METRE_PER_SECOND to the nullable-number helper.
 */
package luwa.marlin.eel.plugin.json.serializer.messgerue4te;

import static javax.measure.MetricPrefix.MILLI;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeDateTimeField;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeNullableNumberField;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;

public class SchaufelSerializer implements JsonSerializer<Schaufel> {

	@Override
	public void write(JsonGenerator json, Schaufel schaufel) throws IOException {
		json.writeStartObject();

		writeNullableNumberField(json, "id", schaufel.id());
		json.writeStringField("number", schaufel.schaufelNummer());
		json.writeStringField("manufacturer", schaufel.hersteller());
		json.writeStringField("depository", schaufel.aufbewahrungsort());
		// Both speed bounds pass the same METRE_PER_SECOND unit to the helper, so they are handled
		// alike.
		writeNullableNumberField(json, "vmin", schaufel.vmin(), METRE_PER_SECOND);
		writeNullableNumberField(json, "vmax", schaufel.vmax(), METRE_PER_SECOND);
		json.writeNumberField("impulsesPerRevolution", schaufel.impulseProUmdrehung());
		// Diameter and slope are converted to millimetres before getValue() is called, so the
		// written number is always in millimetres, e.g. a 0.125 m diameter is written as 125.0.
		json.writeNumberField("diameter", schaufel.schaufeldurchmesser().to(MILLI(METRE)).getValue().doubleValue());
		json.writeNumberField("slope", schaufel.schaufelsteigung().to(MILLI(METRE)).getValue().doubleValue());
		writeDateTimeField(json, "yearOfManufacture", schaufel.baujahr());
		writeDateTimeField(json, "retirementDate", schaufel.ausscheidedatum());
		json.writeStringField("comment", schaufel.bemerkung());

		json.writeEndObject();
	}
}
