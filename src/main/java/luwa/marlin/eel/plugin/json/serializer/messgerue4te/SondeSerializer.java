/*
 * Writes one probe as a JSON object with identifying text, an optional mounting, rest depth, speed
 * range and four dates. The mounting is mapped to an OptionalInt before the nullable helper
 * receives it: a present mounting becomes OptionalInt of its id, and an absent one becomes
 * OptionalInt.empty(). Unlike the measuring-device serializer, where mounting is always read
 * directly, the mounting here may be missing.
 */
package luwa.marlin.eel.plugin.json.serializer.messgerue4te;

import static javax.measure.MetricPrefix.CENTI;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeDateTimeField;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeNullableNumberField;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.OptionalInt;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;

public class SondeSerializer implements JsonSerializer<Sonde> {

	@Override
	public void write(JsonGenerator json, Sonde sonde) throws IOException {
		json.writeStartObject();

		writeNullableNumberField(json, "id", sonde.id());
		json.writeStringField("number", sonde.sondenNummer());
		json.writeStringField("manufacturer", sonde.hersteller());
		json.writeStringField("designation", sonde.bezeichnung());
		json.writeStringField("depository", sonde.aufbewahrungsort());
		json.writeStringField("type", sonde.typ());
		// the mounting is optional, only its id is written
		writeNullableNumberField(json, "mounting",
				sonde.befestigung().isPresent() ? OptionalInt.of(sonde.befestigung().get().id()) : OptionalInt.empty());
		// Rest depth is converted to centimetres, e.g. 0.3 m is written as 30.0.
		json.writeNumberField("restDepth", sonde.resttiefe().to(CENTI(METRE)).getValue().doubleValue());
		writeNullableNumberField(json, "vmin", sonde.vmin(), METRE_PER_SECOND);
		writeNullableNumberField(json, "vmax", sonde.vmax(), METRE_PER_SECOND);
		// The check date and valid-until date come first, then year of manufacture and retirement
		// date, and all four are formatted by writeDateTimeField.
		writeDateTimeField(json, "checkDate", sonde.prüfdatum());
		writeDateTimeField(json, "validUntilDate", sonde.gültigBis());
		writeDateTimeField(json, "yearOfManufacture", sonde.baujahr());
		writeDateTimeField(json, "retirementDate", sonde.ausscheidedatum());
		json.writeStringField("comment", sonde.bemerkung());

		json.writeEndObject();
	}
}
