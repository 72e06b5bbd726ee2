/*
 * Writes one operating device as a flat JSON object: the id goes through the nullable-number
 * helper, and the text fields are written directly, where Jackson emits JSON null for a null
 * string.
 */
package luwa.marlin.eel.plugin.json.serializer.messgerue4te;

import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeNullableNumberField;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;

public class Bediengerue4tSerializer implements JsonSerializer<Bediengerue4t> {

	@Override
	public void write(JsonGenerator json, Bediengerue4t bediengerät) throws IOException {
		json.writeStartObject();

		writeNullableNumberField(json, "id", bediengerät.id());
		json.writeStringField("number", bediengerät.gerätenummer());
		json.writeStringField("manufacturer", bediengerät.hersteller());
		json.writeStringField("designation", bediengerät.bezeichnung());
		json.writeStringField("depository", bediengerät.aufbewahrungsort());
		// Only the numeric id of the recording setting is written, so automatischeErfassung() must
		// not return null here.
		json.writeNumberField("automaticRecording", bediengerät.automatischeErfassung().id());
		json.writeStringField("comment", bediengerät.bemerkung());

		json.writeEndObject();
	}
}
