/*
 * Turns the point measurements of the verticals into 3D points for plotting, where x is the
 * vertical's distance in metres, y a height in centimetres and z the flow velocity in metres per
 * second. The constructor keeps the per-vertical point map from LotrechtenInformation as given. It
 * then fills punktmessungen from every vertical's measurements. Last it fills
 * verdichtetePunktmessungen from the densified verticals when they exist, or from the raw ones
 * otherwise. Both lists are filled once and handed out directly.
 */
package luwa.marlin.eel.plugin.darstellung;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.berechnung.berechner.LotrechtenBerechnung;
import luwa.marlin.eel.plugin.math.Punkt3D;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduzierteLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduziertePunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;

import tech.units.indriya.unit.Units;

public class LotrechtenDarstellung {
    private final Map<Integer, List<Punkt3D>> punkteNachLotrechte;
    private final List<Punkt3D> punktmessungen = new ArrayList<>();
    private final List<Punkt3D> verdichtetePunktmessungen = new ArrayList<>();

    public LotrechtenDarstellung(LotrechtenInformation lotrechtenInformation) {
        this.punkteNachLotrechte = lotrechtenInformation.punkteNachLotrechte();
        extrahierePunktmessungenDerLotrechten(lotrechtenInformation);
    }

    private void extrahierePunktmessungenDerLotrechten(LotrechtenInformation lotrechtenInformation) {
        lotrechtenInformation.lotrechten().forEach(this::extrahierePunktmessungenVon);
        Optional<List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>>> verdichteteLotrechten = lotrechtenInformation.verdichteteLotrechten();
        // When no densified verticals exist, the raw verticals are walked again, but they add
        // points only if a vertical densification step is set.
        final List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>> zuVerwendenendeLotrechten = verdichteteLotrechten.orElse(lotrechtenInformation.lotrechten());
        zuVerwendenendeLotrechten.forEach(lotrechte -> verarbeiteVerdichtetePunktmessungen(lotrechtenInformation.vertikalverdichtung(), verdichteteLotrechten, lotrechte));
    }

    /**
     * A vertical step takes priority, and the points are densified with it before conversion.
     * Without a step, points of densified verticals are converted as measured; with neither,
     * nothing is added and the list stays empty.
     */
    private void verarbeiteVerdichtetePunktmessungen(Optional<Quantity<Length>> verdichteVertikal, Optional<List<? extends ReduzierteLotrechte<? extends ReduziertePunktmessung>>> verdichteteLotrechten, ReduzierteLotrechte<? extends ReduziertePunktmessung> lotrechte) {
        if (verdichteVertikal.isPresent()) {
            verarbeitePunktmessungenDerLotrechte(verdichtetePunktmessungen,
                    LotrechtenBerechnung.verdichtePunkteVertikal(lotrechte.punktmessungenSortiertEntsprechendMessrichtung(), verdichteVertikal.get())
                    , lotrechte);
        } else if (verdichteteLotrechten.isPresent()) {
            verarbeitePunktmessungenDerLotrechte(verdichtetePunktmessungen,
                    lotrechte.punktmessungenSortiertEntsprechendMessrichtung(), lotrechte);
        }
    }

    private void extrahierePunktmessungenVon(ReduzierteLotrechte<? extends ReduziertePunktmessung> lotrechte) {
        final int lfdNummer = lotrechte.laufendeNummer();
        verarbeitePunktmessungenDerLotrechte(punktmessungen, lotrechte.punktmessungenSortiertEntsprechendMessrichtung(), lotrechte
        );
    }

    private <PUNKTMESSUNG extends ReduziertePunktmessung>
    void verarbeitePunktmessungenDerLotrechte(List<Punkt3D> ergebnis, List<PUNKTMESSUNG> punktmessungenSortiertEntsprechendMessrichtung,
                                              ReduzierteLotrechte<? extends ReduziertePunktmessung> lotrechte) {
        punktmessungenSortiertEntsprechendMessrichtung.stream().forEach(punktmessung -> {
                    // Below the water surface, h is measured down from the surface: with water
                    // level 250 cm and h 30 cm, y is 220.
                    if (lotrechte.messrichtung() == Messrichtung.unterWasserspiegel) {
                        ergebnis.add(new Punkt3D(
                                LotrechtenInformation.abstandInMeter(lotrechte),
                                LotrechtenInformation.wasserstandInCM(lotrechte) - punktmessung.h().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue(),
                                punktmessung.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue()
                        ));
                    } else {
                        // Otherwise h counts up from the bed, so it is first turned into a depth
                        // below the surface: with depth 80 cm and h 30 cm, y is 250 - (80 - 30) =
                        // 200.
                        ergebnis.add(new Punkt3D(
                                LotrechtenInformation.abstandInMeter(lotrechte),
                                LotrechtenInformation.wasserstandInCM(lotrechte) - (LotrechtenInformation.wassertiefeInCM(lotrechte) -
                                        punktmessung.h().to(MetricPrefix.CENTI(Units.METRE)).getValue().doubleValue()),
                                punktmessung.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue()
                        ));
                    }
                }
        );
    }

    public Map<Integer, List<Punkt3D>> punkteNachLotrechte() {
        return punkteNachLotrechte;
    }

    private int berechneAnzahlDerLotrechten() {
        return punkteNachLotrechte.keySet().size();
    }

    private Integer berechneAnzahlDerPunkte() {
        return punkteNachLotrechte.values().stream().map(List::size).reduce(0, Integer::sum);
    }

    /**
     * The list itself is returned, so callers see and can change the stored points.
     */
    public List<Punkt3D> punktmessungen() {
        return punktmessungen;
    }

    public List<Punkt3D> verdichtetePunktmessungen() {
        return verdichtetePunktmessungen;
    }
}
