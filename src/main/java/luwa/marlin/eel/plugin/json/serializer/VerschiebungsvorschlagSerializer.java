/*
 * Writes a shift suggestion as an object with one field, the shift converted to metres. For
 * example, a 25 cm shift writes {"verschiebungUmMeter": 0.25}.
 */
package luwa.marlin.eel.plugin.json.serializer;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.domain.berechnung.Verschiebungsvorschlag;

import tech.units.indriya.unit.Units;

public class VerschiebungsvorschlagSerializer implements JsonSerializer<Verschiebungsvorschlag> {

  @Override
  public void write(
      final JsonGenerator json, final Verschiebungsvorschlag verschiebungsvorschlag)
      throws IOException {
    json.writeStartObject();
    json.writeNumberField(
        "verschiebungUmMeter",
        verschiebungsvorschlag.verschiebung().to(Units.METRE).getValue().doubleValue());
    json.writeEndObject();
  }
}
