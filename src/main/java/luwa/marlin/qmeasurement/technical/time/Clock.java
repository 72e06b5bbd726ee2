package luwa.marlin.qmeasurement.technical.time;

import java.time.ZonedDateTime;

import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;

/**
 * Die aktuelle Zeit, in der Zeitzone der Messzeiten.
 */
public final class Clock {
  private Clock() { }

  public static ZonedDateTime now() {
    // Uses the same zone as the stored timestamps, so read values compare with now() without
    // conversion.
    return ZonedDateTime.now(TimeZone.timeZoneMEZ);
  }
}
