/*
 * Pairs a cross-section distance, kept as a quantity in metres, with an fv value; dInMeter
 * converts the distance back to a plain double in metres.
 */
package luwa.marlin.eel.plugin.darstellung;

import javax.measure.quantity.Length;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class FvStufctzstelle {
    private final ComparableQuantity<Length> d;
    private final double fv;

    public double dInMeter() {
        return d.to(Units.METRE).getValue().doubleValue();
    }

    public double fv() {
        return fv;
    }

    public FvStufctzstelle(double DinMeter, double fv) {
        this.d = Quantities.getQuantity(DinMeter, Units.METRE);
        this.fv = fv;
    }
}
