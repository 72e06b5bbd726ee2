/*
 * Supplies every Filtergruppe as one list and takes no parameters.
 */
package luwa.marlin.qmeasurement.domain.repository;

import java.util.List;

import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;

public interface FilterRepository {
  List<Filtergruppe> filtergruppen();
}
