/*
 * Turns doubles into CSV cell text with a comma as decimal separator. A value is either rounded to
 * a fixed number of decimals or to significant digits with a layout chosen by magnitude, and both
 * paths end in decimalSeparatorComma.
 */
package luwa.marlin.eel.plugin.csv;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;

public final class CSVFormatting {

  private CSVFormatting() {
  }

  /**
   * Scales by 10^decimals, rounds half up to a long and scales back, so trailing zeros are never
   * padded: 12.3456 with 2 gives 1235 / 100 = 12.35, printed "12,35", while 2.5 with 3 decimals
   * prints "2,5".
   */
  public static String formatDecimals(double number, int decimals) {
    return decimalSeparatorComma(String.valueOf(
        Math.round(number * Math.pow(10, decimals)) / Math.pow(10, decimals)));
  }

  /**
   * Rundet die Zahl auf die angegebene Anzahl signifikanter Ziffern und gibt sie je nach
   * Größenordnung mit drei, zwei, einer oder ohne feste Nachkommastellen aus.
   */
  public static String formatWithSignificantDigits(double number, int significantDigits) {
    var bigDecimal = new BigDecimal(number);
    // new BigDecimal(double) keeps the exact binary value, and MathContext rounds it half up to
    // the digit count: 12345 with 3 digits becomes 1.23E+4, which the last branch prints via
    // toPlainString as "12300".
    bigDecimal = bigDecimal.round(new MathContext(significantDigits));
    // Any negative value takes this first branch; with 3 digits, 0.1234 prints "0,123", 5.678
    // prints "5,68" and 45.67 prints "45,7".
    if (bigDecimal.doubleValue() < 1) {
      return decimalSeparatorComma(new DecimalFormat("0.000").format(bigDecimal));
    } else if (bigDecimal.doubleValue() < 10) {
      return decimalSeparatorComma(new DecimalFormat("#.00").format(bigDecimal));
    } else if (bigDecimal.doubleValue() < 100) {
      return decimalSeparatorComma(new DecimalFormat("##.0").format(bigDecimal));
    } else {
      return decimalSeparatorComma(bigDecimal.toPlainString());
    }
  }

  private static String decimalSeparatorComma(String formattedNumberWithPeriod) {
    return formattedNumberWithPeriod.replace(".", ",");
  }
}
