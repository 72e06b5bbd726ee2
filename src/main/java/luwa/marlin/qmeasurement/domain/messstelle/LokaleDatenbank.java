/*
 * A user's local station database, with a name, the id of the owning user and the ids of the
 * organisational units it is shared with. All fields are final.
 */
package luwa.marlin.qmeasurement.domain.messstelle;

import java.util.List;
import java.util.Optional;

/**
 * Local station namespace of a user, shared with organisational units.
 */
public class LokaleDatenbank {

  private final Optional<Long> id;

  private final String name;

  private final long benutzerId;

  /**
   * Kept as passed in, not copied; an empty list holds no unit, so the database is shared with
   * none.
   */
  private final List<Long> geteiltMitOrganisationseinheitenIDs;

  public LokaleDatenbank(Optional<Long> id, String name, long benutzerId,
      List<Long> geteiltMitOrganisationseinheitenIDs) {
    this.id = id;
    this.name = name;
    this.benutzerId = benutzerId;
    this.geteiltMitOrganisationseinheitenIDs = geteiltMitOrganisationseinheitenIDs;
  }

  public Optional<Long> id() {
    return id;
  }

  public String name() {
    return name;
  }

  public long benutzerId() {
    return benutzerId;
  }

  public List<Long> geteiltMitOrganisationseinheitenIDs() {
    return geteiltMitOrganisationseinheitenIDs;
  }
}
