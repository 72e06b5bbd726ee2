package luwa.marlin.qmeasurement.domain.filter;

import java.util.List;

/**
 * Conditions of a filter group: a check status id among prüfstatusIds, combined by verknüpfung
 * with a quality id among qualitätIds.
 */
public class Bedingungen {

  private final List<Integer> prüfstatusIds;

  private final Verknufcpfung verknüpfung;

  private final List<Integer> qualitätIds;

  public Bedingungen(List<Integer> prüfstatusIds, Verknufcpfung verknüpfung, List<Integer> qualitätIds) {
    this.prüfstatusIds = prüfstatusIds;
    this.verknüpfung = verknüpfung;
    this.qualitätIds = qualitätIds;
  }

  public List<Integer> prüfstatusIds() {
    return prüfstatusIds;
  }

  public Verknufcpfung verknüpfung() {
    return verknüpfung;
  }

  public List<Integer> qualitätIds() {
    return qualitätIds;
  }

  /**
   * An empty id list sets no condition, so only the other list decides; with both empty every
   * measurement fits.
   */
  public boolean erfülltVon(int prüfstatusId, int qualitätId) {
    // With prüfstatusIds empty, verknüpfung is ignored even if it is und or oder: only the quality
    // list decides.
    if (prüfstatusIds.isEmpty()) {
      return qualitätIds.isEmpty() || qualitätIds.contains(qualitätId);
    }
    if (qualitätIds.isEmpty()) {
      return prüfstatusIds.contains(prüfstatusId);
    }
    // verknüpfung is consulted only when both lists are non-empty, so a null verknüpfung passes
    // unnoticed while either list is empty.
    return verknüpfung.verknüpfe(prüfstatusIds.contains(prüfstatusId), qualitätIds.contains(qualitätId));
  }
}
