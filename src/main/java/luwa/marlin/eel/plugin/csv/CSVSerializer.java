/*
 * Defines how a type becomes semicolon-separated CSV. Implementors supply a header row and one
 * cell list per element, and write prints the header followed by every non-empty record.
 */
package luwa.marlin.eel.plugin.csv;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public interface CSVSerializer<T> {

  List<String> headers();

  /**
   * An empty list marks an element to skip; write drops it instead of printing an empty line.
   */
  List<String> record(T element);

  default void write(OutputStream out, Iterable<T> elements) throws IOException {
    var headers = headers();
    var csvFormat = CSVFormat.EXCEL
        .withDelimiter(';')
        .withHeader(headers().toArray(new String[headers.size()]));
    // Closing the printer also closes the PrintWriter and with it the caller's stream, so out
    // cannot be written to afterwards.
    try (var printer = new CSVPrinter(new PrintWriter(out), csvFormat)) {
      printer.printRecords(records(elements));
    }
  }

  private List<List<String>> records(Iterable<T> elements) {
    // All records are built into a list, in iteration order, before anything is printed.
    return StreamSupport.stream(elements.spliterator(), false).map(this::record)
        .filter(record -> !record.isEmpty())
        .collect(Collectors.toList());
  }
}
