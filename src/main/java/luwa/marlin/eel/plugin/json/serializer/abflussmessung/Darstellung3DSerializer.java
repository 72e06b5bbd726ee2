/*
 * Builds the data array of traces for the 3D velocity plot: first a mesh surface with contours,
 * intensity and colour scale, then one line per vertical, the Feuchtprofil line, the W line and
 * the point measurement markers. Every trace uses writeCoordinates, which turns a point list into
 * parallel x, y and z arrays and swaps the last two, so a point's z becomes the plot's y. The
 * surface triangles are written as i, j and k arrays of indices into the surface point list, so
 * both must come from the same Darstellung3D.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import luwa.marlin.eel.plugin.darstellung.Darstellung3D;
import luwa.marlin.eel.plugin.json.serializer.JsonArray;
import luwa.marlin.eel.plugin.json.serializer.JsonObject;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.math.Dreieck;
import luwa.marlin.eel.plugin.math.Punkt3D;
import luwa.marlin.logging.Logger;

public class Darstellung3DSerializer implements JsonSerializer<Darstellung3D> {

    @Override
    public void write(JsonGenerator json, Darstellung3D darstellung3D)
        throws IOException {
        // data
        JsonArray.containing(json, () -> {
            // The surface is written first, so it is the first entry of the data array.
            writeSurface(json, darstellung3D);

            // The key set of the points-per-vertical map decides which verticals are drawn and in
            // what order. The IOException is caught here because the forEach lambda cannot throw
            // checked exceptions, so a failure is logged and the remaining verticals are still
            // attempted.
            darstellung3D.lotrechtenPlot()
                .punkteNachLotrechte().keySet().forEach((lotrechtennummer) -> {
                    try {
                        writeLotrechte(json, darstellung3D, lotrechtennummer);
                    } catch (IOException e) {
                        Logger.log().stackTrace(e);
                    }
                });
            writeFeuchtprofil(json, darstellung3D);
            writeWasserstand(json, darstellung3D);

            writePunktemessungen(json, darstellung3D);
        });
    }

    /**
     * The plain point measurements are always written, even when the list is empty. The condensed
     * ones get a second, green trace only if there are any.
     */
    private void writePunktemessungen(
        JsonGenerator json,
        Darstellung3D darstellung3D) throws IOException {
        final String gelb = "#e4d354";
        final String grün = "#75e437";

        writeReduziertePunktmessungen(json, "Punktmessungen", darstellung3D.lotrechtenPlot().punktmessungen(), gelb);

        List<Punkt3D> verdichtetePunkmessungen = darstellung3D.lotrechtenPlot().verdichtetePunktmessungen();

        if (!verdichtetePunkmessungen.isEmpty()) {
            writeReduziertePunktmessungen(json, "Verdichtete Punktmessungen", darstellung3D.lotrechtenPlot().verdichtetePunktmessungen(), grün);
        }
    }

    /**
     * The hover template labels plot y as v and plot z as W, matching the axis swap in
     * writeCoordinates. The legend group equals the trace name, so the two marker traces form
     * separate groups.
     */
    private void writeReduziertePunktmessungen(JsonGenerator json,
                                               String name,
                                               List<Punkt3D> reduziertePunkmessungen,
                                               String color) throws IOException {
        JsonObject.containing(json, () -> {
            json.writeStringField("type", "scatter3d");
            json.writeStringField("text", "Punktmessung");
            json.writeStringField("name", name);
            json.writeStringField("hovertemplate",
                "v: %{y:.3f} m/s<br>W: %{z} cm<br>d: %{x:.2f} m<extra></extra>");
            json.writeStringField("legendgroup", name);
            json.writeStringField("mode", "markers");
            json.writeStringField("visible", "true");
            json.writeNumberField("opacity", 1);

            writeCoordinates(json, reduziertePunkmessungen);

            JsonObject.containing(json, "marker", () -> {
                json.writeStringField("symbol", "diamond");
                json.writeStringField("color", color);
                json.writeNumberField("size", 4);
            });

        });
    }

    private void writeFeuchtprofil(
        JsonGenerator json, Darstellung3D darstellung3D) throws IOException {
        final String hellblau = "#7cb5ec";
        writeLine(json, darstellung3D.feuchtprofil(), "Feuchtprofil",
            "Feuchtprofil",
            hellblau, "d: %{x:.2f} m<br>W: %{z} cm", 8, true);
    }

    private void writeWasserstand(
        JsonGenerator json, Darstellung3D darstellung3D) throws IOException {
        final String dunkelblau = "#0000aa";
        writeLine(json, darstellung3D.wasserstandsLinie(), "W", "W",
            dunkelblau, "d: %{x:.2f} m<br>W: %{z} cm", 8, true);
    }

    /**
     * Verticals without a multi-point measurement take their points from stützkurven() and are
     * drawn dashed, while the others use the points of lotrechtenPlot() and are drawn solid. Both
     * are named like "Nr. 3" and share the legend group "Lotrechten". The chosen map needs an
     * entry for the number, since a missing one yields null for the point list.
     */
    private void writeLotrechte(
        JsonGenerator json, Darstellung3D darstellung3D, int lotrechtennummer)
        throws IOException {
        if (darstellung3D.lotrechtenInformation()
            .istKeineVielpunktmessung(lotrechtennummer)) {
            writeLine(json,
                darstellung3D.stützkurven().punkteNachLotrechte()
                    .get(lotrechtennummer),
                "Nr. " + lotrechtennummer, "Lotrechten", "#000",
                "v: %{y:.3f} m/s", 4, true, true);
        } else {
            writeLine(json,
                darstellung3D.lotrechtenPlot().punkteNachLotrechte()
                    .get(lotrechtennummer),
                "Nr. " + lotrechtennummer, "Lotrechten", "#000",
                "v: %{y:.3f} m/s", 4, true);
        }

    }

    /**
     * Same as the full writeLine, but with a solid line (dashed false).
     */
    private void writeLine(JsonGenerator json, List<Punkt3D> profilPunkte,
                           String name, String gruppe,
                           String color, String hover, int width,
                           boolean showLegend)
        throws IOException {
        writeLine(json, profilPunkte, name, gruppe, color, hover, width, showLegend,
            false);
    }

    /**
     * Writes one scatter3d trace in lines mode. The dash entry is added only when dashed is true,
     * so solid lines leave it out.
     */
    private void writeLine(JsonGenerator json, List<Punkt3D> profilPunkte,
                           String name, String gruppe,
                           String color, String hover, int width,
                           boolean showLegend, boolean dashed)
        throws IOException {
        JsonObject.containing(json, () -> {
            json.writeStringField("type", "scatter3d");
            json.writeStringField("name", name);
            json.writeStringField("text", name);
            json.writeStringField("legendgroup", gruppe);
            json.writeStringField("hovertemplate", hover);
            json.writeStringField("mode", "lines");
            json.writeNumberField("opacity", 1);
            json.writeBooleanField("showlegend", showLegend);

            writeCoordinates(json, profilPunkte);

            JsonObject.containing(json, "line", () -> {
                json.writeNumberField("width", width);
                json.writeStringField("color", color);
                if (dashed) {
                    json.writeStringField("dash", "dash");
                }
            });
        });
    }

    /**
     * Writes one mesh3d trace at 0.7 opacity with hover skipped, containing the coordinates of
     * flächenunkte(), its triangles, the intensities() values and the fixed colour scale. The
     * triangle indices refer to positions in the flächenunkte() array.
     */
    private void writeSurface(JsonGenerator json, Darstellung3D darstellung3D)
        throws IOException {
        JsonObject.containing(json, () -> {
            json.writeStringField("type", "mesh3d");
            json.writeNumberField("opacity", 0.7);
            json.writeStringField("hoverinfo", "skip");
            json.writeStringField("legendgroup", "Flaeche");
            json.writeStringField("name", "Fläche");
            json.writeBooleanField("showlegend", true);


            activateContours(json);
            List<Punkt3D> punkte = Arrays.asList(darstellung3D.flächenunkte());
            writeCoordinates(json, punkte);
            writeDreiecke(json, darstellung3D.alleDreiecke());
            writeArrayDouble(json, darstellung3D.intensities(), "intensity");
            writeColorScale(json);


        });
    }


    /**
     * Splits each triangle into the same position of three arrays: triangles (0,1,2) and (1,3,2)
     * give i=[0,1], j=[1,3], k=[2,2]. An empty list writes three empty arrays.
     */
    private void writeDreiecke(JsonGenerator json, List<Dreieck> dreiecke)
        throws IOException {
        int i[] = new int[dreiecke.size()];
        int j[] = new int[dreiecke.size()];
        int k[] = new int[dreiecke.size()];
        IntStream.range(0, dreiecke.size()).forEach(index -> {
            i[index] = dreiecke.get(index).index1();
            j[index] = dreiecke.get(index).index2();
            k[index] = dreiecke.get(index).index3();
        });
        writeArrayInt(json, i, "i");
        writeArrayInt(json, j, "j");
        writeArrayInt(json, k, "k");

    }

    private void activateContours(JsonGenerator json) throws IOException {
        JsonObject.containing(json, "contour", () -> {
            json.writeBooleanField("show", true);
            json.writeNumberField("width", 4);
            json.writeStringField("color", "#FCC");
        });
    }

    /**
     * cmin 0 and cmax 1 fix the intensity range to the 0 to 1 scale of the stops. The stops put
     * purple shades at 0 and 0.48, green at 0.52 and red at 1, so the colour changes sharply
     * around one half.
     */
    private void writeColorScale(JsonGenerator json) throws IOException {
        json.writeNumberField("cmin", 0.0);
        json.writeNumberField("cmax", 1.0);
        json.writeBooleanField("showscale", false);
        JsonArray.containing(json, "colorscale", () -> {
            JsonArray.containing(json, () -> {
                json.writeNumber(0.0);
                json.writeString("rgb(200, 0, 200)");
            });

            JsonArray.containing(json, () -> {
                json.writeNumber(0.48);
                json.writeString("rgb(180, 0, 180)");
            });

            JsonArray.containing(json, () -> {
                json.writeNumber(0.52);
                json.writeString("rgb(20, 200, 20)");

            });

            JsonArray.containing(json, () -> {
                json.writeNumber(1.0);
                json.writeString("rgb(200, 20, 20)");

            });
        });
    }

    private void writeCoordinates(JsonGenerator json,
                                  List<Punkt3D> punkte)
        throws IOException {
        // All three arrays have one slot per point and are filled by index, so the n-th entries of
        // x, y and z describe the n-th point.
        double x[] = new double[punkte.size()];
        double y[] = new double[punkte.size()];
        double z[] = new double[punkte.size()];
        IntStream.range(0, punkte.size()).forEach(index -> {
            x[index] = punkte.get(index).x();
            y[index] = punkte.get(index).y();
            z[index] = punkte.get(index).z();

        });

        // y and z are swapped for the plot axes
        writeArrayDouble(json, x, "x");
        // For a point (2.0, 45, 0.8) this writes x=2.0, z=45 and y=0.8, so the plot's y axis shows
        // the point's z value.
        writeArrayDouble(json, y, "z");
        writeArrayDouble(json, z, "y");
    }

    private void writeArrayDouble(JsonGenerator json, double[] array,
                                  String name)
        throws IOException {
        json.writeArrayFieldStart(name);
        for (double value : array) {
            json.writeNumber(value);
        }
        json.writeEndArray();
    }


    /**
     * List variant used for intensities. The loop unboxes each element, so the list must not
     * contain null.
     */
    private void writeArrayDouble(JsonGenerator json, List<Double> values,
                                  String name)
        throws IOException {
        json.writeArrayFieldStart(name);
        for (double value : values) {
            json.writeNumber(value);
        }
        json.writeEndArray();
    }

    /**
     * Writes the triangle vertex indices from writeDreiecke as a named integer array.
     */
    private void writeArrayInt(JsonGenerator json, int[] array, String name)
        throws IOException {
        json.writeArrayFieldStart(name);
        for (int index : array) {
            json.writeNumber(index);
        }
        json.writeEndArray();
    }
}
