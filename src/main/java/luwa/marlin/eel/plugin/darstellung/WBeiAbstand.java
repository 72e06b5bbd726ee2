/*
 * Immutable holder pairing a distance d with a length W, both ComparableQuantity; it only stores
 * the two values and returns them unchanged.
 */
package luwa.marlin.eel.plugin.darstellung;

import javax.measure.quantity.Length;

import tech.units.indriya.ComparableQuantity;

public class WBeiAbstand {

	private final ComparableQuantity<Length> d;
	private final ComparableQuantity<Length> W;

	public WBeiAbstand(ComparableQuantity<Length> d, ComparableQuantity<Length> W) {
		this.d = d;
		this.W = W;
	}

	public ComparableQuantity<Length> d() {
		return d;
	}

	public ComparableQuantity<Length> W() {
		return W;
	}

}
