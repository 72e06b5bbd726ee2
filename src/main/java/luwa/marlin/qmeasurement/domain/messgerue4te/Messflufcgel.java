/*
 * Current-meter configuration that ties a body, a propeller and a calibration equation together by
 * id. It adds mounting, calibration date, optional validity span and residual depth. All fields
 * are final; mitEichgleichungsId yields a changed copy instead of altering the object.
 */
package luwa.marlin.qmeasurement.domain.messgerue4te;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;

/**
 * Current meter: a body with a propeller and a calibration equation, referred to by their ids.
 */
public class Messflufcgel {

  private final Optional<Long> id;

  /**
   * Plain long ids, unlike this object's Optional id, so a current meter always names a body, a
   * propeller and a calibration equation.
   */
  private final long flügelkörperId;

  private final long schaufelId;

  /**
   * Required here, whereas Sonde holds its Befestigung as Optional; the mounting brings its
   * standardMessrichtung with it.
   */
  private final Befestigung befestigung;

  private final ZonedDateTime eichdatum;

  /**
   * Either end of the span may be empty; nothing here checks gültigVon against gültigBis or
   * eichdatum.
   */
  private final Optional<ZonedDateTime> gültigVon;

  private final Optional<ZonedDateTime> gültigBis;

  private final Quantity<Length> resttiefe;

  private final String bemerkung;

  private final long eichgleichungsId;

  public Messflufcgel(Optional<Long> id, long flügelkörperId, long schaufelId, Befestigung befestigung,
      ZonedDateTime eichdatum, Optional<ZonedDateTime> gültigVon, Optional<ZonedDateTime> gültigBis,
      Quantity<Length> resttiefe, String bemerkung, long eichgleichungsId) {
    this.id = id;
    this.flügelkörperId = flügelkörperId;
    this.schaufelId = schaufelId;
    this.befestigung = befestigung;
    this.eichdatum = eichdatum;
    this.gültigVon = gültigVon;
    this.gültigBis = gültigBis;
    this.resttiefe = resttiefe;
    this.bemerkung = bemerkung;
    this.eichgleichungsId = eichgleichungsId;
  }

  public Optional<Long> id() {
    return id;
  }

  public long flügelkörperId() {
    return flügelkörperId;
  }

  public long schaufelId() {
    return schaufelId;
  }

  public Befestigung befestigung() {
    return befestigung;
  }

  public ZonedDateTime eichdatum() {
    return eichdatum;
  }

  public Optional<ZonedDateTime> gültigVon() {
    return gültigVon;
  }

  public Optional<ZonedDateTime> gültigBis() {
    return gültigBis;
  }

  public Quantity<Length> resttiefe() {
    return resttiefe;
  }

  public String bemerkung() {
    return bemerkung;
  }

  public long eichgleichungsId() {
    return eichgleichungsId;
  }

  /**
   * Returns a new instance with every other field carried over, including id. The receiver keeps
   * its old eichgleichungsId, since all fields are final.
   */
  public Messflufcgel mitEichgleichungsId(long eichgleichungsId) {
    return new Messflufcgel(id, flügelkörperId, schaufelId, befestigung, eichdatum, gültigVon, gültigBis, resttiefe,
        bemerkung, eichgleichungsId);
  }
}
