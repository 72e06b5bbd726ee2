/*
 * Assembles an Erfassungsprotokoll from the start and end times, crew, station reference,
 * measuring method, per-point duration and direction given to the constructor; build() fills every
 * other part with empty values. The constructor begins with a Messstelle section that holds only
 * the station reference, and mitMessstelle may replace it before build() is called. Each build()
 * call creates new WeitereAngaben and Kopfinformationen objects but passes the same Messstelle
 * instance. Protocols built by one builder therefore share that section, and ändereMessstelleZu on
 * one of them changes it for all.
 */
package luwa.marlin.qmeasurement.domain.protokoll;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Time;

import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Temperatur;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Vereisung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Verkrautung;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.WeitereAngaben;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Wind;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wassertiefe;

/**
 * Builds a protocol from what an XML import gives. Everything else stays empty: no measurement id,
 * no agency, no devices, no further observations, water depth by Wassertiefe.wassertiefe.
 */
public class ErfassungsprotokollBuilder {

  private final ZonedDateTime zeitpunktMessbeginn;

  private final ZonedDateTime zeitpunktMessende;

  private final String messtrupp;

  private final Messart messart;

  private final Optional<Quantity<Time>> messdauerProPunktmessung;

  private final MessrichtungVonUfer messrichtungVonUfer;

  private Messstelle messstelle;

  public ErfassungsprotokollBuilder(ZonedDateTime zeitpunktMessbeginn, ZonedDateTime zeitpunktMessende, String messtrupp,
      MessstellenVerweis messstellenVerweis, Messart messart, Optional<Quantity<Time>> messdauerProPunktmessung,
      MessrichtungVonUfer messrichtungVonUfer) {
    this.zeitpunktMessbeginn = zeitpunktMessbeginn;
    this.zeitpunktMessende = zeitpunktMessende;
    this.messtrupp = messtrupp;
    // Minimal section with no cross-section and an empty description, kept until mitMessstelle
    // supplies a full one.
    this.messstelle = Messstelle.emptyAt(messstellenVerweis);
    this.messart = messart;
    this.messdauerProPunktmessung = messdauerProPunktmessung;
    this.messrichtungVonUfer = messrichtungVonUfer;
  }

  /**
   * Replaces the whole section, including its station reference, so the reference given to the
   * constructor is dropped. Returns this so the call can be chained before build().
   */
  public ErfassungsprotokollBuilder mitMessstelle(Messstelle messstelle) {
    this.messstelle = messstelle;
    return this;
  }

  public Erfassungsprotokoll build() {
    // Every nested observation starts empty, and the free-text field is the empty string rather
    // than null.
    WeitereAngaben weitereAngaben = new WeitereAngaben(
        new Verkrautung(Optional.empty(), Optional.empty(), Optional.empty()), Optional.empty(), Optional.empty(),
        new Vereisung(Optional.empty(), Optional.empty(), Optional.empty()), new Wind(Optional.empty(), Optional.empty()),
        new Temperatur(Optional.empty(), Optional.empty()), "");
    // Kopfinformationen gets "" as dienststelle. The first Optional and the four after messstelle
    // stay empty, and the water depth is Wassertiefe.wassertiefe on every call.
    return new Erfassungsprotokoll(Optional.empty(), new Kopfinformationen("", zeitpunktMessbeginn, zeitpunktMessende),
        messtrupp, messstelle, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), messart,
        messdauerProPunktmessung, weitereAngaben, messrichtungVonUfer, Wassertiefe.wassertiefe);
  }
}
