/*
 * Writes a calibration equation as a JSON object: header fields first, then a sections array with
 * one object per entry of abschnitte(), in iteration order. An equation with no sections still
 * yields an empty array, so readers always find the key.
 */
package luwa.marlin.eel.plugin.json.serializer.messgerue4te;

import static javax.measure.MetricPrefix.CENTI;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeNullableDoubleField;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeNullableNumberField;
import static tech.units.indriya.unit.Units.METRE;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;

public class EichgleichungSerializer implements JsonSerializer<Eichgleichung> {

	@Override
	public void write(JsonGenerator json, Eichgleichung eichgleichung) throws IOException {
		json.writeStartObject();

		writeNullableNumberField(json, "id", eichgleichung.id());
		json.writeStringField("calibrationNumber", eichgleichung.eichnummer());
		// The rest depth is converted to centimetres before its number is taken, e.g. a quantity
		// of 0.12 m is written as 12.0.
		json.writeNumberField("restDepth", eichgleichung.resttiefe().to(CENTI(METRE)).getValue().doubleValue());
		json.writeStringField("comment", eichgleichung.bemerkung());

		json.writeArrayFieldStart("sections");
		for (var abschnitt: eichgleichung.abschnitte()) {
			json.writeStartObject();
			writeNullableNumberField(json, "id", abschnitt.id());
			// The end is optional per section, so it goes through the nullable double helper
			// instead of writeNumberField.
			writeNullableDoubleField(json, "end", abschnitt.ende());
			json.writeNumberField("gradient", abschnitt.steigung());
			json.writeNumberField("offset", abschnitt.versatzY());
			json.writeEndObject();
		}
		json.writeEndArray();

		json.writeEndObject();
	}
}
