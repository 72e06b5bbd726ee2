/*
 * Wraps a LinienzugImMessquerschnitt built from the measurement's verticals for computation. The
 * wrapper supplies a mapping to Punkt3D (distance in metres, water level in centimetres, z 0) and
 * accessors for corrected distance and staff-gauge water level. WBei and punkte both delegate to
 * that polyline, which is fixed after construction.
 */
package luwa.marlin.eel.plugin.darstellung;

import java.util.Map;

import javax.measure.quantity.Length;

import luwa.marlin.eel.plugin.math.Punkt3D;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduzierteLotrechte;

import tech.units.indriya.ComparableQuantity;

public class WasserstandsLinie {
	private final LinienzugImMessquerschnitt linienzug;

	public WasserstandsLinie(Abflussmessung abflussmessung) {
		this.linienzug = new LinienzugImMessquerschnitt(
				abflussmessung.lotrechtenFürBerechnung(),
				WasserstandsLinie::wasserstand,
				Lotrechte::korrigierterAbstand,
				Lotrechte::wasserstandAnPegellatte);
	}

	public ComparableQuantity<Length> WBei(ComparableQuantity<Length> d) {
		return linienzug.InterpolateW(d);
	}

	private static Punkt3D wasserstand(ReduzierteLotrechte<?> lotrechte) {
		return new Punkt3D(
				LotrechtenInformation.abstandInMeter(lotrechte),
				LotrechtenInformation.wasserstandInCM(lotrechte), 0);
	}

	public Map<Integer, Punkt3D> punkte() {
		return linienzug.pointsWithIndex();
	}
}
