/*
 * Writes a list of points as a JSON array of objects with x, y and a "sortIndex" taken from the
 * list position; an empty list gives [].
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.List;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.math.Punkt2D;

class SplineSerializer implements JsonSerializer<List<Punkt2D>> {
    @Override
    public void write(JsonGenerator json, List<Punkt2D> spline) throws IOException {
        json.writeStartArray();
        // An index loop is used instead of for-each because the index itself is written out.
        for (int i = 0; i < spline.size(); i++) {
            Punkt2D punkt = spline.get(i);
            json.writeStartObject();
            json.writeNumberField("x", punkt.x());
            json.writeNumberField("y", punkt.y());
            // The sortIndex is the zero-based list position, so the third point gets 2.
            json.writeNumberField("sortIndex", i);
            json.writeEndObject();
        }
        json.writeEndArray();
    }
}
