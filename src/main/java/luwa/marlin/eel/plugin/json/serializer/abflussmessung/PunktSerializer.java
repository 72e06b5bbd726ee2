/*
 * Writes a Punkt2D as a JSON object whose two coordinate keys are set per instance, "x" and "y" by
 * default.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.math.Punkt2D;

public class PunktSerializer implements JsonSerializer<Punkt2D> {
    private final String xName;
    private final String yName;

    public PunktSerializer() {
        this("x", "y");
    }

    /**
     * LotrechteSerializer uses ("v", "h"), so the x coordinate comes out as "v" and the y
     * coordinate as "h".
     */
    public PunktSerializer(String xName, String yName) {
        this.xName = xName;
        this.yName = yName;
    }

    @Override
    public void write(JsonGenerator json, Punkt2D punkt) throws IOException {
        json.writeStartObject();
        json.writeNumberField(xName, punkt.x());
        json.writeNumberField(yName, punkt.y());
        json.writeEndObject();
    }
}
