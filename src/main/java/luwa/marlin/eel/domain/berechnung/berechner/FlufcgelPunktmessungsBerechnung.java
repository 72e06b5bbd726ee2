/*
 * Works out the results for a single current-meter point: a speed from the calibration equation of
 * the vertical's meter, and a height that is corrected for drift when the vertical has a drift
 * correction. ergebnisseFür bundles both with the current Clock time into a
 * PunktmessungErgebnisse. The injected provider is asked once for each speed calculation.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.Optional;

import javax.measure.MetricPrefix;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.eel.domain.berechnung.repository.eichgleichung.EichgleichungsProvider;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Punktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.PunktmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.technical.time.Clock;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class FlufcgelPunktmessungsBerechnung
{
	private final EichgleichungsProvider eichgleichungsProvider;

	public FlufcgelPunktmessungsBerechnung(EichgleichungsProvider eichgleichungsProvider)
	{
		this.eichgleichungsProvider = eichgleichungsProvider;
	}

	public PunktmessungErgebnisse ergebnisseFür(FlufcgelLotrechte lotrechte, FlufcgelPunktmessung flügelPunktmessung, boolean neueBerechnungsart)
	{
		return new PunktmessungErgebnisse(korrigiertesH(lotrechte, flügelPunktmessung, neueBerechnungsart), fließgeschwindigkeit(lotrechte, flügelPunktmessung), Clock.now());
	}

	public ComparableQuantity<Speed> fließgeschwindigkeit(FlufcgelLotrechte lotrechte, FlufcgelPunktmessung punktmessung)
	{
		Optional<Eichgleichung> eichgleichung = eichgleichungsProvider.eichgleichungFürMessflügel(lotrechte.messflügelId());

		// Without a calibration equation for the meter, the speed is 0 m/s rather than a failure.
		if (eichgleichung.isEmpty())
		{
			return Quantities.getQuantity(0, Units.METRE_PER_SECOND);
		}

		return omega(punktmessung, eichgleichung.get().fließgeschwindigkeit(punktmessung.messdauer(), punktmessung.impulse()));
	}

	private ComparableQuantity<Speed> omega(Punktmessung punktmessung, ComparableQuantity<Speed> fließgeschwindigkeit)
	{
		// An absent or zero omega angle leaves the speed unchanged; any other angle scales it by
		// its cosine, so 1.0 m/s at 60° becomes 0.5 m/s.
		if (punktmessung.omegaWinkel().isPresent() && punktmessung.omegaWinkel().get().to(luwa.marlin.qmeasurement.domain.units.Units.DEGREE_ANGLE).getValue().doubleValue() != 0.0)
		{
			return fließgeschwindigkeit.multiply(Math.cos(punktmessung.omegaWinkel().get().to(Units.RADIAN).getValue().doubleValue()));
		}

		return fließgeschwindigkeit;
	}

	public ComparableQuantity<Length> korrigiertesH(FlufcgelLotrechte lotrechte, Punktmessung punktmessung, boolean neueBerechnungsart)
	{
		if (lotrechte.abtriftkorrektur().nichtVorhanden())
		{
			// Without a drift correction, the entered H is the result as it stands.
			return punktmessung.eingegebenesH();
		}

		// The first argument is the relative depth: an H of 30 cm on a water depth of 120 cm gives
		// 0.25. A missing suspension distance counts as 0 cm.
		return LotrechtenBerechnung.abtriftkorrektur(
				punktmessung
						.eingegebenesH()
						.to(MetricPrefix.CENTI(Units.METRE))
						.getValue()
						.doubleValue()
						/ lotrechte
								.eingegebeneWassertiefe()
								.to(MetricPrefix.CENTI(Units.METRE))
								.getValue()
								.doubleValue(),
				punktmessung.eingegebenesH(),
				lotrechte.abtriftkorrektur().aufhängungsabstand().orElse(Quantities.getQuantity(0, MetricPrefix.CENTI(Units.METRE))),
				lotrechte.abtriftkorrektur().alphaWinkel(),
				lotrechte.abtriftkorrektur().betaWinkel(),
				neueBerechnungsart);
	}
}
