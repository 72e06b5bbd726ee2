/*
 * List.of() is immutable, so callers cannot add groups to the returned list; each call yields an
 * empty result.
 */
package luwa.marlin.qmeasurement.plugin.repository.fake;

import java.util.List;

import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;
import luwa.marlin.qmeasurement.domain.repository.FilterRepository;

/**
 * Has no filter groups.
 */
public class FakeFilterRepository implements FilterRepository {

  @Override
  public List<Filtergruppe> filtergruppen() {
    return List.of();
  }
}
