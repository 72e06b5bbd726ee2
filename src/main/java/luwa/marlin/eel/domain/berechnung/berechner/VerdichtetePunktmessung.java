/*
 * Pairs a measuring height with a flow speed, both stored as quantities, as the point measurement
 * used by VerdichteteLotrechte. The double constructor reads its arguments as metres and metres
 * per second. fließgeschwindigkeitUndHöhe turns the pair back into a Punkt2D, and equality rests
 * on both quantities.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.Objects;

import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.eel.plugin.math.Punkt2D;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduziertePunktmessung;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class VerdichtetePunktmessung implements ReduziertePunktmessung {

    private final ComparableQuantity<Length> höhe;
    private final ComparableQuantity<Speed> fließgeschwindigkeit;

    public VerdichtetePunktmessung(double höheInMeter,
                                   double fließgeschwindigkeitInMeterProSekunde) {
        this(Quantities.getQuantity(höheInMeter, Units.METRE),
                Quantities.getQuantity(fließgeschwindigkeitInMeterProSekunde, Units.METRE_PER_SECOND));
    }

    public VerdichtetePunktmessung(ComparableQuantity<Length> höhe,
                                   ComparableQuantity<Speed> fließgeschwindigkeit) {
        this.höhe = höhe;
        this.fließgeschwindigkeit = fließgeschwindigkeit;
    }

    @Override
    public ComparableQuantity<Length> h() {
        return höhe;
    }

    @Override
    public ComparableQuantity<Speed> fließgeschwindigkeit() {
        return fließgeschwindigkeit;
    }

    /**
     * Speed is the first coordinate and height the second, converted to metres per second and
     * metres. E.g. a height of 50 cm with 0.3 m/s gives Punkt2D(0.3, 0.5).
     */
    public Punkt2D fließgeschwindigkeitUndHöhe() {
        return new Punkt2D(
                fließgeschwindigkeit.to(Units.METRE_PER_SECOND).getValue().doubleValue(),
                höhe.to(Units.METRE).getValue().doubleValue());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        VerdichtetePunktmessung other = (VerdichtetePunktmessung) obj;
        // Quantity equality may treat equal values in different units as unequal; no units are
        // converted here.
        return other.fließgeschwindigkeit().equals(fließgeschwindigkeit())
                && other.h().equals(h());
    }

    @Override
    public int hashCode() {
        // Built from the same two quantities as equals, so equal instances hash alike.
        return Objects.hash(fließgeschwindigkeit().hashCode(), h().hashCode());
    }
}
