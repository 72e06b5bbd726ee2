/*
 * Looks up a length in centimetres from a fixed integer table indexed by depth and beta angle. The
 * public method rounds the depth in metres and the beta in degrees to whole numbers. The private
 * overload checks each value against its inclusive range and reads the cell. An out-of-range value
 * throws IllegalArgumentException inside, and the public method turns that into an empty Optional.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.Optional;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public final class AbtriftVerlue4ngerungsBerechnung
{
	/**
	 * Holds only static members, so no instances are made.
	 */
	private AbtriftVerlue4ngerungsBerechnung()
	{
	}

	/**
	 * The inclusive bounds match the table shape: 20 rows for depths 1 to 20 and 26 columns for
	 * beta 5 to 30.
	 */
	private static final int minTiefe = 1;
	private static final int maxTiefe = 20;
	private static final int minBeta = 5;
	private static final int maxBeta = 30;

	public static Optional<Quantity<Length>> verlängerung(Quantity<Length> tiefe, Quantity<Angle> beta)
	{
		// Math.round rounds half up, so 0.5 m becomes row 1, while 20.5 m becomes 21 and yields
		// empty.
		int intTiefe = (int) Math.round(tiefe.to(Units.METRE).getValue().doubleValue());
		// For example, 4.6° rounds to 5, the first column, while 30.5° rounds to 31 and falls
		// outside.
		int intBeta = (int) Math.round(beta.to(luwa.marlin.qmeasurement.domain.units.Units.DEGREE_ANGLE).getValue().doubleValue());

		try
		{
			return Optional.of(Quantities.getQuantity(verlängerung(intTiefe, intBeta), MetricPrefix.CENTI(Units.METRE)));
		}
		catch (IllegalArgumentException e)
		{
			// Only the range check throws here, so empty means depth or beta lay outside the
			// table.
			return Optional.empty();
		}
	}

	private static int verlängerung(int tiefe, int beta)
	{
		prüfeDefinitionsbereich(minTiefe, maxTiefe, "Tiefe", tiefe);
		prüfeDefinitionsbereich(minBeta, maxBeta, "Beta", beta);

		// The offsets turn the values into zero-based indices: depth 3 with beta 7 reads
		// tabelle[2][2].
		return tabelle[tiefe - minTiefe][beta - minBeta];
	}

	// @formatter:off
	private static final int[][] tabelle = {
		{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 5, 5},
		{0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 9, 9, 10},
		{0, 1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8, 9, 9, 10, 11, 12, 13, 14, 15},
		{1, 1, 1, 1, 2, 2, 3, 3, 3, 4, 5, 5, 6, 7, 8, 9, 9, 10, 11, 13, 14, 15, 16, 18, 19, 20},
		{1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 20, 22, 24, 26},
		{1, 1, 2, 2, 2, 3, 4, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 16, 17, 19, 21, 22, 24, 26, 28, 31},
		{1, 2, 2, 2, 3, 4, 4, 5, 6, 7, 8, 9, 11, 12, 13, 15, 17, 18, 20, 22, 24, 26, 28, 31, 33, 36},
		{1, 1, 2, 3, 3, 4, 5, 6, 7, 8, 9, 11, 12, 14, 15, 17, 19, 21, 23, 25, 27, 30, 32, 35, 38, 41},
		{1, 2, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 14, 15, 17, 19, 21, 23, 26, 28, 31, 34, 36, 39, 43, 46},
		{1, 2, 3, 3, 4, 5, 6, 7, 9, 10, 12, 13, 15, 17, 19, 21, 24, 26, 29, 31, 34, 37, 40, 44, 47, 51},
		{1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 13, 15, 17, 19, 21, 23, 26, 29, 31, 34, 38, 41, 44, 48, 52, 56},
		{2, 2, 3, 4, 5, 6, 8, 9, 10, 12, 14, 16, 18, 21, 23, 26, 28, 31, 34, 38, 41, 45, 49, 53, 57, 61},
		{2, 2, 3, 4, 5, 7, 8, 10, 11, 13, 15, 17, 20, 22, 25, 28, 31, 34, 37, 41, 45, 48, 53, 57, 62, 66},
		{2, 3, 4, 5, 6, 7, 9, 10, 12, 14, 16, 19, 21, 24, 27, 30, 33, 36, 40, 44, 48, 52, 57, 61, 66, 71},
		{2, 3, 4, 5, 6, 8, 9, 11, 13, 15, 18, 20, 23, 26, 29, 32, 35, 39, 43, 47, 51, 56, 61, 66, 71, 77},
		{2, 3, 4, 5, 7, 8, 10, 12, 14, 16, 19, 21, 24, 27, 31, 34, 38, 42, 46, 50, 55, 60, 65, 70, 76, 82},
		{2, 3, 4, 6, 7, 9, 11, 13, 15, 17, 20, 23, 26, 29, 33, 36, 40, 44, 49, 53, 58, 63, 69, 74, 80, 87},
		{2, 3, 5, 6, 7, 9, 11, 13, 16, 18, 21, 24, 27, 31, 34, 38, 43, 47, 51, 56, 62, 67, 73, 79, 85, 92},
		{2, 3, 5, 6, 8, 10, 12, 14, 17, 19, 22, 25, 29, 32, 36, 41, 45, 50, 54, 60, 65, 71, 77, 83, 90, 97},
		{3, 4, 5, 6, 8, 10, 13, 15, 17, 20, 23, 27, 30, 34, 38, 43, 47, 52, 57, 63, 69, 75, 81, 88, 95, 102}
	};
	// @formatter:on

	private static void prüfeDefinitionsbereich(int min, int max, String parameterName, int wert)
	{
		if (!inWertebereich(min, max, wert))
		{
			throw new IllegalArgumentException(parameterName + " muss im Definitionsbereich [" + min + ", " + max + "] liegen, war aber " + wert);
		}
	}

	/**
	 * Both ends are inclusive.
	 */
	private static boolean inWertebereich(int min, int max, int wert)
	{
		return wert >= min && wert <= max;
	}
}
