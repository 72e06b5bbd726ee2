/*
 * Writes the fixed layout object for the 3D velocity plot: a scene with three titled axes, an
 * aspect ratio and a camera, then the size, title, margin and legend. Only the axis ranges and the
 * direction of the d axis come from the Darstellung3DLayout, and every other value is constant.
 * The y axis is titled v and the z axis W to match Darstellung3DSerializer, which writes a point's
 * z as plot y and its y as plot z.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import luwa.marlin.eel.plugin.darstellung.Darstellung3DLayout;
import luwa.marlin.eel.plugin.json.serializer.JsonObject;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;

public class Darstellung3DLayoutSerializer implements JsonSerializer<Darstellung3DLayout> {

    @Override
    public void write(JsonGenerator json, Darstellung3DLayout layout)
        throws IOException {
        JsonObject.containing(json, () -> {
            JsonObject.containing(json, "scene", () -> {
                JsonObject.containing(json, "xaxis", () -> {
                    json.writeStringField("title", "d in m");
                    json.writeArrayFieldStart("range");
                    // The order of the range pair sets the axis direction. With dFlip true the
                    // range is written ascending, otherwise descending, so a dRange of 0 to 12
                    // without flip gives [12, 0].
                    if (layout.dFlip()) {
                        json.writeNumber(layout.dRange().min());
                        json.writeNumber(layout.dRange().max());
                    } else {
                        json.writeNumber(layout.dRange().max());
                        json.writeNumber(layout.dRange().min());
                    }
                    json.writeEndArray();
                    json.writeBooleanField("showspikes", false);

                });
                JsonObject.containing(json, "yaxis", () -> {
                    json.writeStringField("title", "v in m/s");
                    json.writeArrayFieldStart("range");
                    json.writeNumber(layout.vRange().min());
                    json.writeNumber(layout.vRange().max());
                    json.writeEndArray();
                    json.writeBooleanField("showspikes", false);
                });
                JsonObject.containing(json, "zaxis", () -> {
                    json.writeStringField("title", "W in cm");
                    json.writeArrayFieldStart("range");
                    json.writeNumber(layout.hRange().min());
                    json.writeNumber(layout.hRange().max());
                    json.writeEndArray();
                    json.writeBooleanField("showspikes", false);
                });
                // The x axis is drawn 1.8 / 0.8 = 2.25 times as long as the y and z axes.
                JsonObject.containing(json, "aspectratio", () -> {
                    json.writeNumberField("x", 1.8);
                    json.writeNumberField("y", 0.8);
                    json.writeNumberField("z", 0.8);

                });

                // Eye and center share these values, so moving the view sideways or down shifts
                // both together and keeps the viewing direction. The lambdas below capture them,
                // so they must stay effectively final.
                double translateLeft = 0.6;
                double translateDown = -0.5;

                JsonObject.containing(json, "camera", () -> {
                    JsonObject.containing(json, "center", () -> {
                        // Center is offset from the eye by 0.001 in x and z.
                        final double epsilon = 0.001;
                        json.writeNumberField("x", translateLeft + epsilon);
                        json.writeNumberField("y", 0.0);
                        json.writeNumberField("z", translateDown + epsilon);
                    });

                    // Eye and center differ by (0.001, 2.2, 0.001), so the camera looks almost
                    // straight along the positive y axis, with up along z.
                    JsonObject.containing(json, "eye", () -> {
                        json.writeNumberField("x", translateLeft);
                        json.writeNumberField("y", -2.2);
                        json.writeNumberField("z", translateDown);
                    });

                    JsonObject.containing(json, "up", () -> {
                        json.writeNumberField("x", 0.0);
                        json.writeNumberField("y", 0.0);
                        json.writeNumberField("z", 1.0);
                    });

                    // An orthographic projection keeps sizes independent of the distance from the
                    // eye.
                    JsonObject.containing(json, "projection", () -> {
                        json.writeStringField("type", "orthographic");
                    });
                });

            });

            // The plot has a fixed size of 1200 by 1100, and only the top margin of 25 is
            // non-zero.
            json.writeNumberField("width", 1200);
            json.writeNumberField("height", 1100);
            json.writeStringField("title", "Geschwindigkeiten");

            JsonObject.containing(json, "margin", () -> {
                json.writeNumberField("l", 0);
                json.writeNumberField("r", 0);
                json.writeNumberField("t", 25);
                json.writeNumberField("b", 0);

            });

            JsonObject.containing(json, "legend", () -> {
                json.writeStringField("orientation", "h");
            });

        });
    }
}
