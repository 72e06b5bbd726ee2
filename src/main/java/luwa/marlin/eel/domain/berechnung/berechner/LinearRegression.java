/*
 * Fits a least-squares line to paired samples once, in the constructor, from the means and the
 * centred sums of squares and products; predict then evaluates that line.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.IntStream;

import luwa.marlin.eel.plugin.math.Punkt2D;

public class LinearRegression
{

	private final double translateY; // intercept
	private final double slope;

	/**
	 * Splits the points into x and y arrays in the collection's iteration order.
	 */
	public LinearRegression(Collection<Punkt2D> points)
	{
		this(points.stream().mapToDouble(Punkt2D::x).toArray(), points.stream().mapToDouble(Punkt2D::y).toArray());
	}

	public LinearRegression(double[] x, double[] y)
	{
		// Pairs are matched by index, so arrays of different lengths are rejected.
		if (x.length != y.length)
		{
			throw new IllegalArgumentException("array lengths are not equal");
		}
		int n = x.length;

		// first pass
		double sumx = Arrays.stream(x, 0, n).sum();
		double sumx2 = IntStream.range(0, n).mapToDouble(i -> x[i] * x[i]).sum();
		double sumy = Arrays.stream(y, 0, n).sum();
		double xbar = sumx / n;
		double ybar = sumy / n;

		// second pass: compute summary statistics
		double xxbar = IntStream.range(0, n).mapToDouble(i -> (x[i] - xbar) * (x[i] - xbar)).sum();
		double yybar = IntStream.range(0, n).mapToDouble(i -> (y[i] - ybar) * (y[i] - ybar)).sum();
		double xybar = IntStream.range(0, n).mapToDouble(i -> (x[i] - xbar) * (y[i] - ybar)).sum();

		// Example: the points (0,1), (1,3) and (2,5) give xbar 1, ybar 3, xxbar 2 and xybar 4, so
		// slope 2 and translateY 3 − 2·1 = 1.
		slope = xybar / xxbar;
		translateY = ybar - slope * xbar;

	}

	public double translateY()
	{
		return translateY;
	}

	public double slope()
	{
		return slope;
	}

	public double predict(double x)
	{
		return slope * x + translateY;
	}

	@Override
	public String toString()
	{
		// Prints two decimals in the default locale, for example "2.00 n + 1.00" for the fit
		// above.
		return String.format("%.2f n + %.2f", slope(), translateY());
	}
}
