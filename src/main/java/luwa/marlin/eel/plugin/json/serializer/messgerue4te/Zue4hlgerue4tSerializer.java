/*
 * Writes one counting device as a flat JSON object with the same field layout as the
 * operating-device serializer: a nullable id, the text fields and the recording setting's id.
 */
package luwa.marlin.eel.plugin.json.serializer.messgerue4te;

import static luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers.writeNullableNumberField;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;

public class Zue4hlgerue4tSerializer implements JsonSerializer<Zue4hlgerue4t> {

	@Override
	public void write(JsonGenerator json, Zue4hlgerue4t zählgerät) throws IOException {
		json.writeStartObject();

		writeNullableNumberField(json, "id", zählgerät.id());
		json.writeStringField("number", zählgerät.zählgerätNummer());
		json.writeStringField("manufacturer", zählgerät.hersteller());
		json.writeStringField("designation", zählgerät.bezeichnung());
		json.writeStringField("depository", zählgerät.aufbewahrungsort());
		// The recording setting is reduced to its numeric id, so automatischeErfassung() must
		// return a value here.
		json.writeNumberField("automaticRecording", zählgerät.automatischeErfassung().id());
		json.writeStringField("comment", zählgerät.bemerkung());

		json.writeEndObject();
	}
}
