/*
 * Reads a Trockenprofil name and a verschiebung number from the event JSON and stores the
 * verschiebung as a length in metres through updateTrockenprofilVerschiebung. It then writes both
 * values back as a JSON object on the output stream. The response is written only after the
 * repository call returns, so a failing update produces no output.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers;
import luwa.marlin.qmeasurement.domain.repository.TrockenprofilRepository;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class TrockenprofilVerschiebenEvent implements Event {

	@Override
	public void apply(OutputStream out, Repositories repositories, String eventJson) throws Exception {
		ObjectNode root = new ObjectMapper().readValue(new ByteArrayInputStream(eventJson.getBytes()), ObjectNode.class);
		String trockenprofilName = root.get("trockenprofilName").asText();
		// The raw number is taken as metres and unwrapped with get() before use. Example:
		// "verschiebung": 0.25 becomes a 0.25 m quantity.
		ComparableQuantity<Length> verschiebung = Quantities.getQuantity(JsonDeserializerHelpers.nullableDoubleValue(root.get("verschiebung")).get(), Units.METRE);
		
		TrockenprofilRepository trockenprofilRepository = repositories.trockenprofilRepository();
		trockenprofilRepository.updateTrockenprofilVerschiebung(trockenprofilName, verschiebung);
		
		writeEventAsResponse(out, trockenprofilName, verschiebung);
	}
	
	private void writeEventAsResponse(OutputStream out, String trockenprofilName, ComparableQuantity<Length> verschiebung) throws IOException {
		// The generator buffers its output; the flush at the end pushes it to out, and the
		// generator is not closed here.
		JsonGenerator json = new JsonFactory().createGenerator(out);

		json.writeStartObject();

		json.writeStringField("trockenprofilName", trockenprofilName);
		// Only the numeric value is written, with metres implied. Example: 0.25 m is sent as 0.25.
		json.writeNumberField("verschiebung", verschiebung.getValue().doubleValue());

		json.writeEndObject();
		json.flush();
	}
	
}
