/*
 * Writes the complete device inventory as one JSON object with seven named fields, handing each
 * value to the matching serializer in this package on the same generator. Each field name must be
 * written before its serializer call, because the nested writer emits only the value and not the
 * key. A new serializer instance is created per call, so no state is shared between them.
 */
package luwa.marlin.eel.plugin.json.serializer.messgerue4te;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messgerue4te.AlleMessgerue4te;

public class AlleMessgerue4teSerializer implements JsonSerializer<AlleMessgerue4te> {

	@Override
	public void write(JsonGenerator json, AlleMessgerue4te messgeräte) throws IOException {
		json.writeStartObject();

		json.writeFieldName("measurementDevices");
		new MessflufcgelSerializer().write(json, messgeräte.messflügel());

		json.writeFieldName("calibrationEquations");
		new EichgleichungSerializer().write(json, messgeräte.eichgleichungen());

		json.writeFieldName("deviceBodies");
		new Flufcgelkuf6rperSerializer().write(json, messgeräte.flügelkörper());

		json.writeFieldName("propellers");
		new SchaufelSerializer().write(json, messgeräte.schaufeln());

		json.writeFieldName("sensors");
		new SondeSerializer().write(json, messgeräte.sonden());

		json.writeFieldName("countingDevices");
		new Zue4hlgerue4tSerializer().write(json, messgeräte.zählgeräte());

		// Readers match field names literally, so this key must stay spelled exactly as
		// bediengeraete.
		json.writeFieldName("bediengeraete");
		new Bediengerue4tSerializer().write(json, messgeräte.bediengeräte());

		json.writeEndObject();
	}
}
