package luwa.marlin.qmeasurement.domain.abflussmessung;

import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Zone of all measurement times: MEZ all year round, without summer time.
 */
public final class TimeZone {

  /**
   * A fixed offset of +01:00 has no summer-time transitions, so local times never jump or repeat.
   */
  public static final ZoneId timeZoneMEZ = ZoneOffset.ofHours(1);

  private TimeZone() {
  }
}
