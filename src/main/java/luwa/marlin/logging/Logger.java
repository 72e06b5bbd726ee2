/*
 * Wraps one java.util.logging logger named "luwa.marlin" in a single shared instance. warn maps to
 * WARNING, error and stackTrace to SEVERE, and debug to FINE.
 */
package luwa.marlin.logging;

import java.util.logging.Level;

/**
 * Protokollierung über java.util.logging unter dem Namen "luwa.marlin".
 */
public final class Logger {
  private static final Logger instance = new Logger();

  private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("luwa.marlin");

  private Logger() { }

  public static Logger log() {
    return instance;
  }

  /**
   * Accepts any object and logs String.valueOf(message), so a null message is logged as "null".
   */
  public void info(Object message) {
    logger.info(String.valueOf(message));
  }

  public void warn(String message) {
    logger.warning(message);
  }

  public void error(String message) {
    logger.severe(message);
  }

  public void debug(String message) {
    logger.fine(message);
  }

  public void stackTrace(Throwable throwable) {
    logger.log(Level.SEVERE, throwable.getMessage(), throwable);
  }
}
