/*
 * Checks the discharge calculation end to end on small synthetic measurements whose velocity field
 * is a formula, so area, discharge and per-vertical velocities can be worked out by hand. The
 * helpers build one cross section: banks at 0 m and 3 m, a FlufcgelLotrechte at 1 m whose pulse
 * counts come from the formula through the linear calibration EICHGLEICHUNG, and a SondenLotrechte
 * at 2 m with direct velocities. berechnet attaches results from AbflussmessungsBerechnung; tests
 * then read them back or pass the measurement to the display classes, and assertDarstellung3D
 * checks that the 3D view can be built and serialized.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import java.io.ByteArrayOutputStream;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import org.junit.jupiter.api.Test;

import luwa.marlin.eel.plugin.darstellung.Darstellung3D;
import luwa.marlin.eel.plugin.darstellung.Feuchtprofil;
import luwa.marlin.eel.plugin.darstellung.FvStufctzstelle;
import luwa.marlin.eel.plugin.darstellung.LotrechtenInformation;
import luwa.marlin.eel.plugin.darstellung.Stufctzkurven;
import luwa.marlin.eel.plugin.darstellung.WasserstandsLinie;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.Darstellung3DSerializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abtriftkorrektur;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteVerwendung;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduzierteLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduziertePunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Prufcfstatus;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Qualitue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.EichgleichungsAbschnitt;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.units.Units;

import tech.units.indriya.quantity.Quantities;

class AbflussmessungsBerechnungTest {

  /**
   * One fixed instant for every time stamp, so results do not depend on the clock.
   */
  private static final ZonedDateTime T = ZonedDateTime.of(2023, 5, 4, 10, 0, 0, 0, TimeZone.timeZoneMEZ);

  // v = 0,25 m · n; Resttiefe 5 cm
  private static final Eichgleichung EICHGLEICHUNG = new Eichgleichung(Optional.empty(), "E1", m(0.05),
      List.of(new EichgleichungsAbschnitt(Optional.empty(), Optional.empty(), 0.25, 0)), "");

  @Test
  void berechnetFlächeAusTiefenprofilUndAbflussAusGeschwindigkeit() throws Exception {
    // Constant field: 0.5 m/s everywhere, whatever the distance and height.
    Abflussmessung messung = berechnet(messung((d, h) -> 0.5, Optional.empty()));
    AbflussmessungErgebnisse ergebnisse = messung.ergebnisse().orElseThrow();

    // Tiefenprofil (0|0,4) (1|0,7) (2|1,0) (3|1,3), senkrechte Ufer: 3 m · (0,4 + 1,3) m / 2
    double A = ergebnisse.durchflussquerschnitt().to(SQUARE_METRE).getValue().doubleValue();
    // 3 · 0.85 = 2.55 m².
    assertEquals(2.55, A, 1e-9);
    // Peilungen am Ufer übernehmen vm der Nachbarlotrechten
    for (Lotrechte<?> lotrechte : messung.lotrechtenFürBerechnung()) {
      // Bank points carry 0, while Peilungen and measuring verticals all end at 0.5 m/s.
      double vm = lotrechte.typ() == LotrechtenTyp.Uferpunkt ? 0 : 0.5;
      assertEquals(vm, lotrechte.vm().to(METRE_PER_SECOND).getValue().doubleValue(), 0.01, "vm " + lotrechte.laufendeNummer());
    }
    // Die Simpson-Integration lässt je Lotrechte den Streifen über der Sohle und im Querschnitt die Streifen an den
    // senkrechten Ufern aus, daher nur ungefähr.
    double Q = ergebnisse.abfluss().to(Units.CUBIC_METRE_PER_SECOND).getValue().doubleValue();
    // Expected 0.5 · 2.55 = 1.275 m³/s, accepted within 4 %, about ±0.05.
    assertEquals(0.5 * A, Q, 0.04 * Q);
    // Mean velocity must be exactly discharge over area, so only rounding may differ.
    assertEquals(Q / A, ergebnisse.mittlereFließgeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue(), 1e-9);
    assertEquals(3, ergebnisse.wasserspiegelbreite().to(METRE).getValue().doubleValue(), 1e-9);
    // Every vertical carries 1.2 m, so the mean is 1.2 m as well.
    assertEquals(1.2, ergebnisse.mittlererWasserstand().to(METRE).getValue().doubleValue(), 1e-9);
    assertDarstellung3D(messung);
  }

  @Test
  void verdichtungGibtLinearesGeschwindigkeitsfeldWieder() throws Exception {
    // v = 0,2/s · d + 0,5/s · H
    Abflussmessung messung = berechnet(messung((d, h) -> 0.2 * d + 0.5 * h, Optional.of(m(0.4))));

    // Densified with a 0.4 m step and a 1 m resolution, as set on the measurement.
    List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> verdichtet =
        LotrechtenBerechnung.verdichte(messung.lotrechtenFürBerechnung(), Optional.of(m(0.4)), m(1));
    // Je Messlotrechte eine Regression über H = 0,1 … 0,5 m, ausgewertet an beiden Enden
    assertEquals(4, verdichtet.stream().mapToInt(l -> l.punktmessungenSortiertEntsprechendMessrichtung().size()).sum());
    for (ReduzierteLotrechte<? extends ReduziertePunktmessung> lotrechte : verdichtet) {
      double d = lotrechte.korrigierterAbstand().to(METRE).getValue().doubleValue();
      for (ReduziertePunktmessung punkt : lotrechte.punktmessungenSortiertEntsprechendMessrichtung()) {
        double h = punkt.h().to(METRE).getValue().doubleValue();
        // The field is linear in H, so the regression reproduces it exactly and a 1e-9 tolerance
        // holds.
        assertEquals(0.2 * d + 0.5 * h, punkt.fließgeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue(), 1e-9);
      }
    }
    assertDarstellung3D(messung);
  }

  @Test
  void peilungÜberspringtLotrechteGleichenAbstands() {
    // Neben der Peilung bei 2 m misst eine Sonde 1 m/s; die Peilung nimmt vm der Sonden bei 1 m und 4 m (je 0,5 m/s).
    Abflussmessung messung = berechnet(messung(List.of(sonde(1, LotrechtenTyp.Uferpunkt, 0, 0, List.of()),
        sonde(2, LotrechtenTyp.Messung, 1, 1, sondenpunkte(h -> 0.5)), sonde(3, LotrechtenTyp.Messung, 2, 1, sondenpunkte(h -> 1)),
        sonde(4, LotrechtenTyp.Peilung, 2, 1, List.of()), sonde(5, LotrechtenTyp.Messung, 4, 1, sondenpunkte(h -> 0.5)),
        sonde(6, LotrechtenTyp.Uferpunkt, 5, 0, List.of())), Optional.empty()));
    Lotrechte<?> peilung = messung.lotrechtenFürBerechnung().stream().filter(l -> l.laufendeNummer() == 4).findFirst().orElseThrow();
    // Taking the 1 m/s Sonde at the same 2 m as a neighbour would move vm away from 0.5.
    assertEquals(0.5, peilung.vm().to(METRE_PER_SECOND).getValue().doubleValue(), 0.01);
  }

  @Test
  void oberflächengeschwindigkeitUnterWasserspiegelVerdichtetWieUnverdichtet() {
    // Tiefen unter dem Wasserspiegel, v = 0,6/s − 0,4/s · Tiefe; zur Oberfläche mit doppelter Steigung extrapoliert
    SondenLotrechte lotrechte = new SondenLotrechte(Optional.empty(), 1, LotrechtenTyp.Messung, Messrichtung.unterWasserspiegel,
        m(1), m(1.2), m(1), 1, LotrechteVerwendung.zurBerechnung, T, 9, Optional.empty(), Optional.empty(),
        sondenpunkte(t -> 0.6 - 0.4 * t), Messart.vielpunktmessung, Abtriftkorrektur.keine(), Optional.empty());
    // Runs once without densification and once with 0.4 m; both must give the same value.
    for (Optional<Quantity<Length>> verdichtung : List.of(Optional.<Quantity<Length>>empty(), Optional.of(m(0.4)))) {
      double vo = LotrechtenBerechnung.oberflächengeschwindigkeit(lotrechte, m(1), verdichtung).orElseThrow()
          .to(METRE_PER_SECOND).getValue().doubleValue();
      assertEquals(0.58, vo, 1e-9, "Verdichtung " + verdichtung);
    }
  }

  @Test
  void zusätzlicheStützstellenErgänzenFiktiveLotrechten() {
    Abflussmessung messung = berechnet(messung((d, h) -> 0.5, Optional.empty()));
    LotrechtenInformation information = new LotrechtenInformation(messung);
    // Count of verticals used for the area without extra support points, the baseline for the
    // comparison below.
    long ohne = new Stufctzkurven(information, new Feuchtprofil(messung), new WasserstandsLinie(messung), List.of())
        .lotrechtennummernFürFläche().count();
    Stufctzkurven mit = new Stufctzkurven(information, new Feuchtprofil(messung), new WasserstandsLinie(messung),
        List.of(new FvStufctzstelle(1.5, 0.4)));
    // Exactly one vertical's first point lies at x = 1.5, the one added by the support point at
    // 1.5 m.
    assertEquals(List.of(1.5), mit.lotrechtennummernFürFläche().map(nummer -> mit.punkteNachLotrechte().get(nummer).get(0).x())
        .filter(d -> d == 1.5).toList());
    assertEquals(ohne + 1, mit.lotrechtennummernFürFläche().count());
  }

  /**
   * Wie beim load3d des AbflussmessungHandlers.
   */
  private static void assertDarstellung3D(Abflussmessung messung) throws Exception {
    // Fixed viewing direction, left to right bank.
    Darstellung3D darstellung = new Darstellung3D(messung, MessrichtungVonUfer.vomLinkenZumRechtenUfer);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new Darstellung3DSerializer().write(out, darstellung);
    // Fails if no triangle was produced or the serializer wrote nothing.
    assertTrue(!darstellung.alleDreiecke().isEmpty() && out.size() > 0);
  }

  private static Abflussmessung berechnet(Abflussmessung messung) {
    // The lookup returns EICHGLEICHUNG for any id; orElseThrow fails the test when no results are
    // computed.
    return messung.mitErgebnissen(AbflussmessungsBerechnung.berechneErgebnisseFür(
        id -> Optional.of(EICHGLEICHUNG), messung, Optional.empty(), false).orElseThrow());
  }

  /**
   * Ufer mit Peilung bei 0 m (0,4 m tief) und 3 m (1,3 m), Flügel bei 1 m (0,65 m + Resttiefe), Sonde bei 2 m (1 m);
   * Punkte in 0,1/0,3/0,5 m über Sohle mit v(d, H) in m/s, Pegel 120 cm.
   */
  private static Abflussmessung messung(DoubleBinaryOperator v, Optional<Quantity<Length>> verdichtung) {
    // Point heights above the bed shared by the Flügel and Sonde verticals.
    List<Double> höhen = List.of(0.1, 0.3, 0.5);
    // Pulses over 40 s are round(160 · v): at 0.5 m/s that is 80 pulses, 2 per second, and 0.25 m
    // · 2 /s gives back 0.5 m/s.
    FlufcgelLotrechte flügel = new FlufcgelLotrechte(Optional.empty(), 3, LotrechtenTyp.Messung, Messrichtung.überSohle, m(1),
        m(1.2), m(0.65), 1, LotrechteVerwendung.zurBerechnung, T, 7, 8, Optional.empty(),
        höhen.stream().map(h -> new FlufcgelPunktmessung(Optional.empty(), m(h), Quantities.getQuantity(40, SECOND),
            (int) Math.round(160 * v.applyAsDouble(1, h)), Optional.empty(), T, Optional.empty())).toList(),
        Messart.vielpunktmessung, Abtriftkorrektur.keine(), Optional.empty());
    // Verticals numbered 1 to 6 in order of distance; the Flügel is number 3.
    return messung(List.of(sonde(1, LotrechtenTyp.Uferpunkt, 0, 0, List.of()),
            sonde(2, LotrechtenTyp.Peilung, 0, 0.4, List.of()), flügel,
            sonde(4, LotrechtenTyp.Messung, 2, 1, sondenpunkte(h -> v.applyAsDouble(2, h))),
            sonde(5, LotrechtenTyp.Peilung, 3, 1.3, List.of()), sonde(6, LotrechtenTyp.Uferpunkt, 3, 0, List.of())),
        verdichtung);
  }

  private static Abflussmessung messung(List<Lotrechte<?>> lotrechten, Optional<Quantity<Length>> verdichtung) {
    // Zero angle and zero offsets; a resolution of 1 m is set only when a densification step is
    // given.
    return new Abflussmessung(Optional.empty(), MessstellenVerweis.inHauptDatenbank(1), T,
        Quantities.getQuantity(0, Units.DEGREE_ANGLE), Prufcfstatus.ungeprüft, Qualitue4t.bewertungNochNichtVergeben,
        Messart.vielpunktmessung, lotrechten, Optional.empty(), T, m(0), false, verdichtung,
        verdichtung.map(auflösung -> m(1)), "", Optional.empty());
  }

  /** Sondenpunkte in 0,1/0,3/0,5 m mit v(H) in m/s. */
  private static List<SondenPunktmessung> sondenpunkte(DoubleUnaryOperator v) {
    // The same three heights as the Flügel, with velocity set directly in m/s.
    return List.of(0.1, 0.3, 0.5).stream().map(h -> new SondenPunktmessung(Optional.empty(), m(h), Optional.empty(),
        Quantities.getQuantity(v.applyAsDouble(h), METRE_PER_SECOND), Optional.empty(), T)).toList();
  }

  private static SondenLotrechte sonde(int nummer, LotrechtenTyp typ, double d, double tiefe, List<SondenPunktmessung> punkte) {
    // All verticals measure over the bed and carry the 1.2 m gauge level used for the mean water
    // level.
    return new SondenLotrechte(Optional.empty(), nummer, typ, Messrichtung.überSohle, m(d), m(1.2), m(tiefe), 1,
        LotrechteVerwendung.zurBerechnung, T, 9, Optional.empty(), Optional.empty(), punkte, Messart.vielpunktmessung,
        Abtriftkorrektur.keine(), Optional.empty());
  }

  private static Quantity<Length> m(double meter) {
    return Quantities.getQuantity(meter, METRE);
  }
}
