package luwa.marlin.eel.plugin.math;

import Jama.Matrix;
import Jama.QRDecomposition;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

public class MultipleLinearRegression {

    private final Matrix beta; // the regression coefficients
    private final double sse;  // sum of squared residuals
    private double sst;        // total sum of squares

    public MultipleLinearRegression(final List<Punkt2D> points, final List<Double> correspondingValues) {
        this(pointsAsArray(points), correspondingValues.stream().mapToDouble(value -> value).toArray());
    }

    // x[i][j] = ith data point jth predictor variable
    // v[i]    = ith observation
    public MultipleLinearRegression(double[][] x, double[] v) {
        // Each row of x must have one observed value.
        if (x.length != v.length) throw new IllegalArgumentException("matrix dimensions don't agree");
        final int n = v.length;

        // create matrices from the arrays
        final Matrix matrixX = new Matrix(x);
        // Builds an n by 1 column vector of the observations.
        final Matrix matrixY = new Matrix(v, n);

        // Solving through QR gives the least squares coefficients; Jama throws if the matrix is
        // rank deficient.
        final QRDecomposition qr = new QRDecomposition(matrixX);
        beta = qr.solve(matrixY);

        final double sum = Arrays.stream(v, 0, n).sum();
        final double mean = sum / n;
        for (double observation : v) {
            final double dev = observation - mean;
            sst += dev*dev;
        }

        // sse = || Xb - v ||^2
        final Matrix residuals = matrixX.times(beta).minus(matrixY);
        // norm2 is the largest singular value, which equals the Euclidean length only for a single
        // column such as this residual vector.
        sse = residuals.norm2() * residuals.norm2();
    }


    // A point separates into the attributes for multiple (linear) regression.
    public double predict(final Punkt2D point) {
        return predict(pointAsArray(point));
    }

    // Returns the predicted value of y for the given vector, i.e the vectors corresponding y component
    public double predict(final double[] xs) {
        final double[][] vectorAsMatrix = new double[1][];
        vectorAsMatrix[0] = xs;
        // The result is a 1x1 matrix holding the dot product of beta and xs, so xs needs as many
        // entries as there are coefficients.
        final Matrix prediction = beta.transpose().times(new Matrix(vectorAsMatrix).transpose()); // xs is column vector

        // Each entry of the predicted[]-vector is an independent prediction. Here we only have one of course.

        if (prediction.getRowDimension() != 1) {
            throw new IllegalStateException("Matrizenmultiplikation hat unerwartet nicht zu einem Zeilenvektor geführt.");
        }
        return prediction.get(0, 0);
    }

    public double beta(int j) {
        return beta.get(j, 0);
    }

    public double R2() {
        // If all observations are equal, sst is zero and the result is not finite.
        return 1 - sse/sst;
    }

    private static double[][] pointsAsArray(final List<Punkt2D> points) {
        double[][] pointsAsArray = new double[points.size()][];
        IntStream.range(0, points.size()).forEach(index -> {
            final Punkt2D point = points.get(index);
            pointsAsArray[index] = pointAsArray(point);
        });
        return pointsAsArray;
    }

    /**
     * A point becomes two predictors, x and y; no intercept column is added.
     */
    private static double[] pointAsArray(final Punkt2D point) {
        double[] asArray = new double[2];
        asArray[0] = point.x();
        asArray[1] = point.y();
        return asArray;
    }
}
