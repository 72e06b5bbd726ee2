/*
 * Wraps another serializer and keeps its headers, but replaces each record that has no field
 * containing the search term with an empty list, which write then omits.
 */
package luwa.marlin.eel.plugin.csv;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FilteringCSVSerializer<T> implements CSVSerializer<T> {

  private final CSVSerializer<T> baseSerializer;
  private final String searchTerm;

  public FilteringCSVSerializer(CSVSerializer<T> baseSerializer, String searchTerm) {
    this.baseSerializer = baseSerializer;
    this.searchTerm = searchTerm;
  }

  @Override
  public List<String> headers() {
    return baseSerializer.headers();
  }

  @Override
  public List<String> record(T element) {
    var record = baseSerializer.record(element);
    if (!matchesSearchTerm(record)) {
      return Collections.emptyList();
    } else {
      return record;
    }
  }

  private boolean matchesSearchTerm(Collection<String> record) {
    // An empty search term keeps every record, and a null one throws here. Otherwise one matching
    // field suffices, e.g. "ABC" matches a field "xabcy".
    if (searchTerm.isEmpty()) {
      return true;
    }
    return record.stream().anyMatch(field -> containsIgnoreCase(field, searchTerm));
  }

  private static boolean containsIgnoreCase(String haystack, String needle) {
    return haystack.toLowerCase().contains(needle.toLowerCase());
  }

}
