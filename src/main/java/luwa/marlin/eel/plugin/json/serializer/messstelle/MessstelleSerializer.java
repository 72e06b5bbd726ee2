/*
 * Writes a Messstelle as a flat JSON object. Its id and namespaceId come from its verweis, so they
 * carry the same keys and values MessstellenVerweisSerializer writes for that reference.
 */
package luwa.marlin.eel.plugin.json.serializer.messstelle;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.units.Units;

public class MessstelleSerializer implements JsonSerializer<Messstelle> {

    @Override
    public void write(JsonGenerator json, Messstelle messstelle) throws IOException {
        json.writeStartObject();
        json.writeNumberField("id", messstelle.verweis().messstellenNummer());
        json.writeNumberField("namespaceId", messstelle.verweis().lokaleDatenbankId());
        json.writeStringField("name", messstelle.name());
        json.writeStringField("location", messstelle.standort());
        json.writeStringField("bodyOfWater", messstelle.gewässer());
        json.writeStringField("operator", messstelle.betreiber());
        // The drainage basin size is a quantity, converted to square kilometres before it is
        // written as a plain double, so a basin of 2500 hectares is emitted as 25.0.
        json.writeNumberField("drainageBasinSize", messstelle.einzugsgebietgröße().to(Units.SQUARE_KILOMETRE).getValue().doubleValue());
        json.writeStringField("measurementNetwork", messstelle.messnetz());
        json.writeEndObject();
    }
}
