package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.util.List;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;

/**
 * What the spline and densification calculations need of a vertical.
 */
public interface ReduzierteLotrechte<P extends ReduziertePunktmessung> {

  int laufendeNummer();

  /**
   * Ordered from the bed to the water surface.
   */
  List<? extends P> punktmessungenSortiertEntsprechendMessrichtung();

  Messrichtung messrichtung();

  /**
   * In Lotrechte this getter throws IllegalStateException until results are set.
   */
  Quantity<Length> korrigierterAbstand();

  /**
   * In Lotrechte this getter also throws IllegalStateException until results are set.
   */
  Quantity<Length> korrigierteWassertiefe();

  Quantity<Length> wasserstandAnPegellatte();

  LotrechtenTyp typ();

  Messart messart();

  double rauheit();
}
