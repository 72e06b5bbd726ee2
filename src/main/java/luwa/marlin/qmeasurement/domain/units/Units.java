/*
 * Defines the derived units the discharge calculation needs by combining Indriya base units with
 * divide, pow and root, then tagging each result with one of the quantity interfaces through
 * asType so quantities can be typed by kind. The class holds only constants.
 */
package luwa.marlin.qmeasurement.domain.units;

import static tech.units.indriya.unit.Units.CUBIC_METRE;
import static tech.units.indriya.unit.Units.LITRE;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.RADIAN;
import static tech.units.indriya.unit.Units.SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Area;

import tech.units.indriya.function.MultiplyConverter;
import tech.units.indriya.unit.TransformedUnit;

/**
 * Einheiten der Abflussberechnung, die Indriya nicht mitbringt.
 */
public final class Units {

  public static final Unit<Abfluss> CUBIC_METRE_PER_SECOND = CUBIC_METRE.divide(SECOND).asType(Abfluss.class);

  public static final Unit<Geschwindigkeitsflue4che> SQUARE_METRE_PER_SECOND =
      SQUARE_METRE.divide(SECOND).asType(Geschwindigkeitsflue4che.class);

  public static final Unit<Abflussprodukt> HYPERCUBIC_METRE_PER_SECOND =
      METRE.pow(4).divide(SECOND).asType(Abflussprodukt.class);

  /**
   * The eighth power followed by a cube root gives m^(8/3), the unit of A·R^(2/3): m² times
   * m^(2/3) makes m^(6/3 + 2/3).
   */
  public static final Unit<ProfilwertNachManningStrickler> METRE_POW_8_DIV_3 =
      METRE.pow(8).root(3).asType(ProfilwertNachManningStrickler.class);

  /**
   * KILO is applied before pow, so the unit is (1000 m)², which is 10^6 m² and not 1000 m².
   */
  public static final Unit<Area> SQUARE_KILOMETRE = MetricPrefix.KILO(METRE).pow(2).asType(Area.class);

  /** l/(s·km²). */
  public static final Unit<Abflussspende> LITRE_PER_SECOND_PER_SQUARE_KILOMETRE =
      LITRE.divide(SECOND).divide(SQUARE_KILOMETRE).asType(Abflussspende.class);

  /**
   * The converter first multiplies by π and then by 1/180, so 180 ° converts to π rad.
   */
  public static final Unit<Angle> DEGREE_ANGLE = new TransformedUnit<>("°", RADIAN, RADIAN,
      MultiplyConverter.ofPiExponent(1).concatenate(MultiplyConverter.ofRational(1, 180)));

  /**
   * Private so that the constant holder is never instantiated.
   */
  private Units() {
  }
}
