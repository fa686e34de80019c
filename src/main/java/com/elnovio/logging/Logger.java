/*
 * Implements gw.util.ILogger by forwarding each call to the log4j logger of the given name, so
 * level checks and output follow log4j's configuration.
 */
package com.elnovio.logging;

/**
 * A named logger, written through the log4j logger of the same name.
 */
public class Logger implements gw.util.ILogger {
  private final org.apache.log4j.Logger _logger;

  public Logger(String name) {
    // Log4j returns one shared logger per name, so Logger objects built with the same name write
    // through the same log4j logger.
    _logger = org.apache.log4j.Logger.getLogger(name);
  }

  public String getName() {
    return _logger.getName();
  }

  public boolean isTraceEnabled() {
    return _logger.isTraceEnabled();
  }

  public boolean isDebugEnabled() {
    return _logger.isDebugEnabled();
  }

  public boolean isInfoEnabled() {
    return _logger.isInfoEnabled();
  }

  /**
   * Log4j renders the message object only when the level is enabled.
   */
  public void trace(Object message) {
    _logger.trace(message);
  }

  public void trace(Object message, Throwable t) {
    _logger.trace(message, t);
  }

  public void debug(Object message) {
    _logger.debug(message);
  }

  public void debug(Object message, Throwable t) {
    _logger.debug(message, t);
  }

  public void info(Object message) {
    _logger.info(message);
  }

  public void info(Object message, Throwable t) {
    _logger.info(message, t);
  }

  public void warn(Object message) {
    _logger.warn(message);
  }

  public void warn(Object message, Throwable t) {
    _logger.warn(message, t);
  }

  public void error(Object message) {
    _logger.error(message);
  }

  public void error(Object message, Throwable t) {
    _logger.error(message, t);
  }

  /**
   * Goes to log4j's FATAL level, the one above ERROR.
   */
  public void fatal(Object message) {
    _logger.fatal(message);
  }

  public void fatal(Object message, Throwable t) {
    _logger.fatal(message, t);
  }

  /**
   * The logger's name.
   */
  public String toString() {
    return getName();
  }
}
