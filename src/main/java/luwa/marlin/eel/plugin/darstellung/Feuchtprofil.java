/*
 * Derives the bed line of the cross-section from the verticals used for calculation. It exposes
 * that line both as display points and as a distance-to-height interpolation, both held by one
 * LinienzugImMessquerschnitt. Display points use distance in metres and heights in centimetres,
 * with z fixed at 0. Interpolation uses the unit-carrying corrected distance and height.
 */
package luwa.marlin.eel.plugin.darstellung;

import java.util.Map;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.plugin.math.Punkt3D;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduzierteLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;

/**
 * Hilfsklasse zur Ermittlung des Feuchtprofils, abgeleitet aus den Lotrechteninformationen einer Abflussmessung
 */
public class Feuchtprofil {
    private final LinienzugImMessquerschnitt linienzug;

    public Feuchtprofil(Abflussmessung abflussmessung) {
        linienzug = new LinienzugImMessquerschnitt(abflussmessung.lotrechtenFürBerechnung(),
                Feuchtprofil::profilpunkt,
                Lotrechte::korrigierterAbstand,
                lotrechte -> {
                    // At a bank point the bed is taken at the gauge water level itself; elsewhere
                    // the corrected depth is subtracted from it.
                    if (lotrechte.typ() == LotrechtenTyp.Uferpunkt) return (lotrechte.wasserstandAnPegellatte());
                    else
                        return lotrechte.wasserstandAnPegellatte().subtract(lotrechte.korrigierteWassertiefe());
                }
        );
    }

    /**
     * Interpoliert die Sohlhöhe zwischen Lotrechten durch lineare Interpolation
     */
    public ComparableQuantity<Length> WSohle(ComparableQuantity<Length> d) {
        // Throws IllegalArgumentException when d lies outside the distances of the verticals or
        // none exist.
        return linienzug.InterpolateW(d);
    }

    public Map<Integer, Punkt3D> punkte() {
        return linienzug.pointsWithIndex();
    }

    private static ComparableQuantity<Length> from(Quantity<Length> quantity) {
        return Quantities.getQuantity(quantity.getValue(), quantity.getUnit());
    }

    /**
     * Example: a vertical with water level 250 cm and depth 80 cm gives height 170; a bank point
     * keeps 250.
     */
    private static Punkt3D profilpunkt(ReduzierteLotrechte<?> lotrechte) {
        if (lotrechte.typ() == LotrechtenTyp.Uferpunkt)
            return new Punkt3D(LotrechtenInformation.abstandInMeter(lotrechte), LotrechtenInformation.wasserstandInCM(lotrechte), 0);
        else
            return new Punkt3D(LotrechtenInformation.abstandInMeter(lotrechte), LotrechtenInformation.wasserstandInCM(lotrechte) - LotrechtenInformation.wassertiefeInCM(lotrechte), 0);
    }
}
