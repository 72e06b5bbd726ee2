/*
 * Holds, in final fields, the three fixed ranges for the 3D view and a flag for flipping the
 * distance axis. Darstellung3D passes the water-level range as hRange and sets dFlip for
 * measurements from the left to the right bank.
 */
package luwa.marlin.eel.plugin.darstellung;

import luwa.marlin.eel.plugin.math.FixedRange;

public class Darstellung3DLayout {
    private final FixedRange hRange;
    private final FixedRange dRange;
    private final FixedRange vRange;
    private final boolean dFlip;

    public FixedRange hRange() {
        return hRange;
    }

    public FixedRange dRange() {
        return dRange;
    }

    public FixedRange vRange() {
        return vRange;
    }

    public boolean dFlip() {
        return dFlip;
    }

    public Darstellung3DLayout(FixedRange hRange, FixedRange dRange, FixedRange vRange, boolean dFlip) {
        this.hRange = hRange;
        this.dRange = dRange;
        this.vRange = vRange;
        this.dFlip = dFlip;
    }
}
