/*
 * Adapts an slf4j logger to the runtime's ILogger. Each method turns the Object message into text
 * with String.valueOf and forwards it, with any throwable, to the same level on the wrapped
 * logger.
 */
package gw.pl.logging;

import gw.util.ILogger;

import org.slf4j.Logger;

/**
 * The runtime's ILogger, writing through an slf4j logger.
 */
public class ILoggerImpl implements ILogger {
  /**
   * Set once in the constructor and never replaced; if it is null, every method throws
   * NullPointerException.
   */
  private final Logger _logger;

  public ILoggerImpl(Logger logger) {
    _logger = logger;
  }

  public void debug(Object message) {
    // String.valueOf writes a null message as the text "null" instead of failing, and calls
    // toString on any other object.
    _logger.debug(String.valueOf(message));
  }

  public void debug(Object message, Throwable t) {
    _logger.debug(String.valueOf(message), t);
  }

  public boolean isDebugEnabled() {
    return _logger.isDebugEnabled();
  }

  public void trace(Object message) {
    _logger.trace(String.valueOf(message));
  }

  public void trace(Object message, Throwable t) {
    _logger.trace(String.valueOf(message), t);
  }

  public boolean isTraceEnabled() {
    return _logger.isTraceEnabled();
  }

  public void info(Object message) {
    _logger.info(String.valueOf(message));
  }

  public void info(Object message, Throwable t) {
    _logger.info(String.valueOf(message), t);
  }

  public boolean isInfoEnabled() {
    return _logger.isInfoEnabled();
  }

  public void warn(Object message) {
    _logger.warn(String.valueOf(message));
  }

  public void warn(Object message, Throwable t) {
    _logger.warn(String.valueOf(message), t);
  }

  public void error(Object message) {
    _logger.error(String.valueOf(message));
  }

  public void error(Object message, Throwable t) {
    _logger.error(String.valueOf(message), t);
  }
}
