/*
 * Adapts Velocity's LogChute callbacks to one SLF4J logger supplied at construction. Each Velocity
 * level constant maps to the SLF4J method of the same severity, and any other level is reported as
 * a warning before the message itself is logged at warn. Velocity calls init once, then log and
 * isLevelEnabled while it runs.
 */
package com.elnovio.pl.system.velocity;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;
import org.slf4j.Logger;

/**
 * Velocity log adapter chute that bridges logging to our SL4J logger
 */
public class Sl4JLogChute implements LogChute {

  /**
   * Fixed at construction and shared by every callback; TemplateEngine passes its "VELOCITY"
   * logger here.
   */
  private final Logger _logger;

  /** Creates a new instance using the specified logger. */
  public Sl4JLogChute(Logger logger) {

    this._logger = logger;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.velocity.runtime.log.LogChute#init(org.apache.velocity.runtime.RuntimeServices)
   */
  public void init(RuntimeServices rs) {

    // Only records the logger's category name at debug; the runtime services argument is not kept.
    _logger.debug("VelocityLogger using category '{}'", _logger.getName());
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.velocity.runtime.log.LogChute#log(int, java.lang.String)
   */
  public void log(int level, String message) {

    switch (level) {
    case TRACE_ID:
      _logger.trace(message);
      break;

    case DEBUG_ID:
      _logger.debug(message);
      break;

    case INFO_ID:
      _logger.info(message);
      break;

    case WARN_ID:
      _logger.warn(message);
      break;

    case ERROR_ID:
      _logger.error(message);
      break;

    // Unknown levels are not dropped: a warning names the level, then the message is still logged
    // at warn, so level 7 yields two warn lines.
    default:
      logUnknownLevel(level);
      _logger.warn(message);
      break;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.velocity.runtime.log.LogChute#log(int, java.lang.String, java.lang.Throwable)
   */
  public void log(int level, String message, Throwable throwable) {

    switch (level) {
    case TRACE_ID:
      _logger.trace(message, throwable);
      break;

    case DEBUG_ID:
      _logger.debug(message, throwable);
      break;

    case INFO_ID:
      _logger.info(message, throwable);
      break;

    case WARN_ID:
      _logger.warn(message, throwable);
      break;

    case ERROR_ID:
      _logger.error(message, throwable);
      break;

    default:
      logUnknownLevel(level);
      _logger.warn(message, throwable);
      break;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.velocity.runtime.log.LogChute#isLevelEnabled(int)
   */
  public boolean isLevelEnabled(int level) {

    // Starts false, so an unknown level reports disabled after the default branch warns about it.
    boolean isEnabled = false;

    switch (level) {
    case TRACE_ID:
      isEnabled = _logger.isTraceEnabled();
      break;

    case DEBUG_ID:
      isEnabled = _logger.isDebugEnabled();
      break;

    case INFO_ID:
      isEnabled = _logger.isInfoEnabled();
      break;

    case WARN_ID:
      isEnabled = _logger.isWarnEnabled();
      break;

    case ERROR_ID:
      isEnabled = _logger.isErrorEnabled();
      break;

    default:
      logUnknownLevel(level);
    }

    return isEnabled;
  }

  private void logUnknownLevel( int level ) {
	  // Boxes the level for SLF4J's placeholder, so level 7 prints "Unknown logging level: 7".
	  _logger.warn("Unknown logging level: {}", Integer.valueOf(level));
  }

}
