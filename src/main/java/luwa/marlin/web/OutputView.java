package luwa.marlin.web;

/**
 * Eine Seite, die ausgeliefert werden kann.
 */
public interface OutputView {
  /**
   * The complete Content-Type value, charset included.
   */
  String contentType();

  /**
   * The whole response body; the handler sends it as UTF-8.
   */
  String render();
}
