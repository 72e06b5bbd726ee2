/*
 * Writes a complete discharge measurement as one JSON object. It combines the measurement's own
 * header fields with nested output from sibling serializers for the station reference, the
 * computed results, the verticals, the dry profile and, optionally, a 3D velocity plot. The static
 * toJSON entry points build an instance that carries the per-call options (spline mode, plot flag,
 * dry-profile parts and shift), hand it the output stream, and turn any IOException into an
 * unchecked exception. The spline mode is used twice: it is passed to the verticals serializer,
 * and after the verticals it decides whether the measurement-level spline fields are appended. The
 * capture protocol supplies the flow direction and the plot orientation.
 */
package luwa.marlin.eel.plugin.json.serializer.abflussmessung;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.berechnung.berechner.AbflussmessungsBerechnung;
import luwa.marlin.eel.plugin.darstellung.Darstellung3D;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.eel.plugin.json.serializer.messstelle.MessstellenVerweisSerializer;
import luwa.marlin.eel.plugin.json.serializer.profil.TrockenprofilSerializer;
import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.units.Units;

public class AbflussmessungSerializer implements JsonSerializer<Abflussmessung> {

  /**
   * Schreibt wahlweise Splines in die Ausgabe.
   */
  public enum JsonSplineAusgabe {
    /**
     * Writes the two measurement-level curves, spline and vSpline, directly after the verticals.
     */
    mitSplines {
      @Override
      public void schreibeSplines(JsonGenerator json, Abflussmessung abflussmessung) throws IOException {
        schreibeAbflussmessungsSplines(json, abflussmessung);
      }
    },
    /**
     * Leaves both spline keys out of the object altogether instead of writing empty arrays.
     */
    ohneSplines {
      @Override
      public void schreibeSplines(JsonGenerator json, Abflussmessung abflussmessung) throws IOException {
        // keine Spline-Ausgabe
      }
    };

    /**
     * Called once per write, right after the verticals field, so any spline keys always follow it
     * in the output.
     */
    public abstract void schreibeSplines(JsonGenerator json, Abflussmessung abflussmessung) throws IOException;
  }

  /**
   * May be null, in which case the direction field becomes null. The velocity plot dereferences it
   * without a check, so a null protocol requires the plot flag to be false.
   */
  private final Erfassungsprotokoll erfassungsprotokoll;

  private final JsonSplineAusgabe splineAusgabe;

  /**
   * When true, plotData and plotLayout are appended as the last fields of the object.
   */
  private final boolean mitGeschwindigkeitsPlot;

  /**
   * Serialized as the trockenprofil field on every write, even when the list is empty.
   */
  private final List<Trockenprofilteil> trockenprofilTeile;

  /**
   * Shift of the dry profile; it is converted to metres, or passed to the nullable helper as
   * empty.
   */
  private Optional<Quantity<Length>> trockenprofilVerschiebung;

  public AbflussmessungSerializer(
      Erfassungsprotokoll erfassungsprotokoll,
      JsonSplineAusgabe splineAusgabe,
      boolean mitGeschwindigkeitsPlot, List<Trockenprofilteil> trockenprofilTeile,
      Optional<Quantity<Length>> trockenprofilVerschiebung) {
    this.erfassungsprotokoll = erfassungsprotokoll;
    this.splineAusgabe = splineAusgabe;
    this.mitGeschwindigkeitsPlot = mitGeschwindigkeitsPlot;
    this.trockenprofilTeile = trockenprofilTeile;
    this.trockenprofilVerschiebung = trockenprofilVerschiebung;
  }

  /**
   * Schreibt eine Abflussmessung im JSON-Format in einen OutputStream.
   *
   * @param out                     Eine Abflussmessung im JSON-Format, mit Splines.
   * @param erfassungsprotokoll     Das Erfassungsprotokoll mit den Originaldaten der Abfluss-Messung
   * @param mitGeschwindigkeitsPlot Gibt an, ob die Geschwindigkeitsverteilung mit ausgegeben werden soll.
   */
  public static void toJSON(
      final OutputStream out,
      Abflussmessung abflussmessung,
      Erfassungsprotokoll erfassungsprotokoll,
      boolean mitGeschwindigkeitsPlot,
      List<Trockenprofilteil> trockenprofilTeile,
      Optional<Quantity<Length>> trockenprofilVerschiebung) {
    // Delegates with spline output switched on and keeps all other options as given.
    toJSON(out, abflussmessung, erfassungsprotokoll, JsonSplineAusgabe.mitSplines, mitGeschwindigkeitsPlot, trockenprofilTeile, trockenprofilVerschiebung);
  }

  /**
   * Schreibt eine Abflussmessung im JSON-Format in einen OutputStream.
   *
   * @param out                 Eine Abflussmessung im JSON-Format.
   * @param abflussmessung      Eine Abflussmessung, die ohne Splines geschrieben wird.
   * @param erfassungsprotokoll Das Erfassungsprotokoll mit den Originaldaten der Abfluss-Messung
   */
  public static void toJSON_ohneSplines(
      final OutputStream out,
      Abflussmessung abflussmessung,
      Erfassungsprotokoll erfassungsprotokoll) {
    // Besides dropping splines, this variant disables the velocity plot and passes an empty dry
    // profile and no profile shift, so it also works with a null protocol.
    toJSON(out, abflussmessung, erfassungsprotokoll, JsonSplineAusgabe.ohneSplines, false, List.of(), Optional.empty());
  }

  /**
   * Schreibt eine Abflussmessung im JSON-Format in einen OutputStream.
   *
   * @param out                     Eine Abflussmessung im JSON-Format.
   * @param abflussmessung          Eine Abflussmessung.
   * @param erfassungsprotokoll     Das Erfassungsprotokoll mit den Originaldaten der Abfluss-Messung
   * @param splineAusgabe           Legt fest, ob Splines ausgegeben werden.
   * @param mitGeschwindigkeitsPlot Gibt an, ob die Geschwindigkeitsverteilung mit ausgegeben werden soll.
   */
  private static void toJSON(
      final OutputStream out,
      Abflussmessung abflussmessung,
      Erfassungsprotokoll erfassungsprotokoll,
      JsonSplineAusgabe splineAusgabe,
      boolean mitGeschwindigkeitsPlot,
      List<Trockenprofilteil> trockenprofilTeile,
      Optional<Quantity<Length>> trockenprofilVerschiebung) {
    try {
      // The options live only in this short-lived instance, which is then handed the raw stream
      // together with the measurement.
      new AbflussmessungSerializer(erfassungsprotokoll, splineAusgabe, mitGeschwindigkeitsPlot, trockenprofilTeile, trockenprofilVerschiebung).write(out, abflussmessung);
    } catch (IOException e) {
      // The message includes the measurement's string form so that the failing record can be
      // identified.
      throw new RuntimeException("Cannot write JSON data for " + abflussmessung, e);
    }
  }

  @Override
  public void write(JsonGenerator json, Abflussmessung abflussmessung) throws IOException {
    // Results are read once up front because two separate fields, q and results, depend on whether
    // they exist.
    Optional<AbflussmessungErgebnisse> ergebnisseOptional = abflussmessung.ergebnisse();

    json.writeStartObject();
    JsonSerializerHelpers.writeNullableNumberField(json, "id", abflussmessung.id());
    json.writeFieldName("station");
    new MessstellenVerweisSerializer().write(json, abflussmessung.messstellenVerweis());
    JsonSerializerHelpers.writeNullableNumberField(json, "protocolId", abflussmessung.hyapMessprotokollId());
    JsonSerializerHelpers.writeDateTimeField(json, "at", abflussmessung.messzeitpunkt());
    JsonSerializerHelpers.writeDateTimeField(json, "dateLastChange", abflussmessung.datumLetzteÄnderung());
    // The bridge correction angle is written in degrees, and the zero-point offset below it in
    // metres.
    json.writeNumberField("bridgeCorrectionAngle", abflussmessung.brückenkorrekturwinkel().to(Units.DEGREE_ANGLE).getValue().doubleValue());
    json.writeStringField("comment", abflussmessung.bemerkung());
    json.writeNumberField("offset", abflussmessung.nullpunktsverschiebung().to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue());
    json.writeBooleanField("includingRestDepth", abflussmessung.inklusiveResttiefe());
    // The densification resolution is written in centimetres, and the same value is handed to the
    // verticals serializer further down.
    JsonSerializerHelpers.writeNullableNumberField(json, "vertikalVerdichtung", abflussmessung.vertikalVerdichtungMitAuflösung(), MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE));
    JsonSerializerHelpers.writeNullableNumberField(json, "horizontalVerdichtung", abflussmessung.horizontalVerdichtungMitAuflösung(), MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE));
    if (ergebnisseOptional.isPresent()) {
      // The top-level q repeats the results' discharge in cubic metres per second so readers can
      // get it without opening the results object. Both q and results are left out for a
      // measurement that has not been calculated.
      json.writeNumberField("q", ergebnisseOptional.get().abfluss().to(Units.CUBIC_METRE_PER_SECOND).getValue().doubleValue());
    }
    JsonSerializerHelpers.writeNamedEnumField(json, "checkStatus", abflussmessung.prüfstatus());
    JsonSerializerHelpers.writeNamedEnumField(json, "quality", abflussmessung.qualität());
    JsonSerializerHelpers.writeNamedEnumField(json, "measurementType", abflussmessung.messart().toNamedEnumValue());
    // The direction is taken from the capture protocol, not the measurement; without a protocol
    // it is null.
    json.writeStringField("direction", this.erfassungsprotokoll == null ? null : this.erfassungsprotokoll.messrichtungVonUfer().key());
    if (ergebnisseOptional.isPresent()) {
      json.writeFieldName("results");
      new AbflussmessungErgebnisseSerializer().write(json, ergebnisseOptional.get());
    }
    json.writeFieldName("verticals");
    new LotrechteSerializer(
        this.splineAusgabe, abflussmessung.vertikalVerdichtungMitAuflösung()).write(json, abflussmessung.lotrechten());
    // Must stay after the verticals field, because with splines on it appends spline and vSpline
    // at the same object level.
    this.splineAusgabe.schreibeSplines(json, abflussmessung);
    json.writeFieldName("trockenprofil");
    new TrockenprofilSerializer().write(json, this.trockenprofilTeile);
    // The optional shift is converted to metres before it reaches the nullable helper.
    JsonSerializerHelpers.writeNullableDoubleField(json, "trockenprofilVerschiebung", this.trockenprofilVerschiebung.map(d -> d.to(tech.units.indriya.unit.Units.METRE).getValue().doubleValue()));

    if (this.mitGeschwindigkeitsPlot) {
      json.writeFieldName("plotData");
      // The plot is built from the measurement and the protocol's bank direction. Both the data
      // and its layout come from this single instance, so they match.
      Darstellung3D geschwindigkeitsPlot = new Darstellung3D(abflussmessung, this.erfassungsprotokoll.messrichtungVonUfer());
      new Darstellung3DSerializer().write(json, geschwindigkeitsPlot);
      json.writeFieldName("plotLayout");
      new Darstellung3DLayoutSerializer().write(json, geschwindigkeitsPlot.layout());
    }
    json.writeEndObject();
  }

  private static void schreibeAbflussmessungsSplines(JsonGenerator json, Abflussmessung abflussmessung) throws IOException {
    JsonSerializer<List<Punkt2D>> splineSerializer = new SplineSerializer();
    json.writeFieldName("spline");
    // Splines are computed only when the measurement has results; otherwise an empty point list is
    // written, so both keys are still present in spline mode. Each curve is computed by its own
    // new AbflussmessungsBerechnung.
    splineSerializer.write(json, abflussmessung.ergebnisse().map(
        results -> new AbflussmessungsBerechnung(false).fvSpline(abflussmessung)).orElse(Collections.emptyList()));
    json.writeFieldName("vSpline");
    splineSerializer.write(json, abflussmessung.ergebnisse().map(
        results -> new AbflussmessungsBerechnung(false).vSpline(abflussmessung)).orElse(Collections.emptyList()));
  }

  private static void schreibePunkt(JsonGenerator json, Punkt2D punkt) throws IOException {
    json.writeStartObject();
    json.writeNumberField("x", punkt.x());
    json.writeNumberField("y", punkt.y());
    json.writeEndObject();
  }

  private static double gerundetAufZweiNachkommastellen(double wert) {
    final double rundungsfaktor = 100.0;
    return Math.round(wert * rundungsfaktor) / rundungsfaktor;
  }
}
