/*
 * Shared Content-Type header values for JSON and CSV responses, both declaring UTF-8.
 */
package luwa.marlin.eel.plugin.http;

public final class ContentType {

  public static final String JSON = "application/json; charset=utf-8";
  public static final String CSV = "text/csv; charset=utf-8";

  private ContentType() {
  }
}
