// Stand-in for the scripting-language runtime's gw.logging.LogLevel (not in the repo, no registry serves it): only the members this code calls.
package gw.logging;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * The logging levels, from most to least verbose, and OFF.
 */
public enum LogLevel {
  TRACE(Level.TRACE),
  DEBUG(Level.DEBUG),
  INFO(Level.INFO),
  WARN(Level.WARN),
  ERROR(Level.ERROR),
  OFF(null);

  private final Level _slf4jLevel;

  LogLevel(Level slf4jLevel) {
    _slf4jLevel = slf4jLevel;
  }

  public String getName() {
    return name();
  }

  /** The matching slf4j level; null for OFF, which slf4j has not. */
  public Level getSlf4jLevel() {
    return _slf4jLevel;
  }

  /**
   * The level named, in any case.
   *
   * @throws IllegalArgumentException if no level has that name (also for null)
   */
  public static LogLevel byNameIgnoreCase(String name) {
    if (name == null) {
      throw new IllegalArgumentException("No log level named null");
    }
    return valueOf(name.trim().toUpperCase(Locale.ROOT));
  }

  /** The most verbose level the logger has enabled, or OFF if none is. */
  public static LogLevel getActualLevel(Logger logger) {
    if (logger.isTraceEnabled()) {
      return TRACE;
    }
    if (logger.isDebugEnabled()) {
      return DEBUG;
    }
    if (logger.isInfoEnabled()) {
      return INFO;
    }
    if (logger.isWarnEnabled()) {
      return WARN;
    }
    if (logger.isErrorEnabled()) {
      return ERROR;
    }
    return OFF;
  }
}
