/*
 * Bundles all inputs for storing a discharge measurement in one holder whose fields never change,
 * but the protocol object is shared rather than copied. The constructor copies the verticals list,
 * turns a null remark into an empty string, and keeps the optional settings and the directly
 * entered results as given. The getters return the fields unchanged.
 */
package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.units.Abfluss;

/**
 * Everything needed to store a discharge measurement, as entered or imported. The protocol is
 * handed out as the stored instance, so the XML import can adjust it in place.
 */
public final class AbflussmessungSpeichernDaten {

  /**
   * Kept as the very instance that was passed in and returned as is, so changes made through the
   * getter are seen by everyone holding that object.
   */
  private final Erfassungsprotokoll erfassungsprotokoll;

  /**
   * Holds an unmodifiable copy, so later changes to the caller's list do not reach it. List.copyOf
   * throws on a null list or a null element.
   */
  private final List<Lotrechte<?>> lotrechten;

  private final Quantity<Angle> brückenkorrekturwinkel;

  private final boolean inklusiveResttiefe;

  private final Optional<Quantity<Length>> vertikalVerdichtungMitAuflösung;

  private final Optional<Quantity<Length>> horizontalVerdichtungMitAuflösung;

  private final String bemerkung;

  private final Optional<Ergebnisse> direktEingegebeneErgebnisse;

  /**
   * A missing remark (null) is stored as "".
   */
  public AbflussmessungSpeichernDaten(Erfassungsprotokoll erfassungsprotokoll, List<? extends Lotrechte<?>> lotrechten,
      Quantity<Angle> brückenkorrekturwinkel, boolean inklusiveResttiefe,
      Optional<Quantity<Length>> vertikalVerdichtungMitAuflösung,
      Optional<Quantity<Length>> horizontalVerdichtungMitAuflösung, String bemerkung,
      Optional<Ergebnisse> direktEingegebeneErgebnisse) {
    this.erfassungsprotokoll = erfassungsprotokoll;
    // The wildcard parameter is accepted and stored as List<Lotrechte<?>>. This works because
    // List.copyOf builds a new unmodifiable list whose element type can be widened.
    this.lotrechten = List.copyOf(lotrechten);
    this.brückenkorrekturwinkel = brückenkorrekturwinkel;
    this.inklusiveResttiefe = inklusiveResttiefe;
    this.vertikalVerdichtungMitAuflösung = vertikalVerdichtungMitAuflösung;
    this.horizontalVerdichtungMitAuflösung = horizontalVerdichtungMitAuflösung;
    // Replaces only null; an empty or blank remark is kept as given.
    this.bemerkung = Objects.requireNonNullElse(bemerkung, "");
    this.direktEingegebeneErgebnisse = direktEingegebeneErgebnisse;
  }

  public Erfassungsprotokoll erfassungsprotokoll() {
    return erfassungsprotokoll;
  }

  /**
   * Returns the unmodifiable copy, so callers cannot add or remove verticals through it.
   */
  public List<Lotrechte<?>> lotrechten() {
    return lotrechten;
  }

  public Quantity<Angle> brückenkorrekturwinkel() {
    return brückenkorrekturwinkel;
  }

  public boolean inklusiveResttiefe() {
    return inklusiveResttiefe;
  }

  public Optional<Quantity<Length>> vertikalVerdichtungMitAuflösung() {
    return vertikalVerdichtungMitAuflösung;
  }

  public Optional<Quantity<Length>> horizontalVerdichtungMitAuflösung() {
    return horizontalVerdichtungMitAuflösung;
  }

  public String bemerkung() {
    return bemerkung;
  }

  public Optional<Ergebnisse> direktEingegebeneErgebnisse() {
    return direktEingegebeneErgebnisse;
  }

  /**
   * Results entered directly instead of being calculated: W_m, Q, A, v_m and b.
   */
  public record Ergebnisse(Quantity<Length> mittlererWasserstand, Quantity<Abfluss> abfluss,
      Quantity<Area> durchflussquerschnitt, Quantity<Speed> mittlereFließgeschwindigkeit,
      Quantity<Length> wasserspiegelbreite, Optional<Double> anteilFlächeErfasst,
      Optional<Double> anteilÜberSohleNichtErfasst) {
  }
}
