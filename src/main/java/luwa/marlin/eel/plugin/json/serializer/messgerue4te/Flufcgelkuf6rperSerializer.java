/*
 * Writes one device body as a flat JSON object of identifying text fields and two date fields. The
 * id and both dates go through shared helpers in JsonSerializerHelpers, and all other fields go
 * straight to the generator, in the fixed order of this method.
 */
package luwa.marlin.eel.plugin.json.serializer.messgerue4te;

import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeDateTimeField;
import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeNullableNumberField;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;

public class Flufcgelkuf6rperSerializer implements JsonSerializer<Flufcgelkuf6rper> {

	@Override
	public void write(JsonGenerator json, Flufcgelkuf6rper flügelkörper) throws IOException {
		json.writeStartObject();

		writeNullableNumberField(json, "id", flügelkörper.id());
		json.writeStringField("number", flügelkörper.flügelkörperNummer());
		json.writeStringField("depository", flügelkörper.aufbewahrungsort());
		json.writeStringField("manufacturer", flügelkörper.hersteller());
		json.writeStringField("type", flügelkörper.typ());
		json.writeStringField("denotation", flügelkörper.bezeichnung());
		// Both the year of manufacture and the retirement date are formatted by
		// writeDateTimeField, so their JSON form is decided by that helper rather than by this
		// class.
		writeDateTimeField(json, "yearOfManufacture", flügelkörper.baujahr());
		writeDateTimeField(json, "retirementDate", flügelkörper.ausscheidedatum());
		json.writeStringField("comment", flügelkörper.bemerkung());

		json.writeEndObject();
	}
}
