/*
 * Adapts an slf4j logger to the platform Logger interface, which LoggerCategory creates for each
 * category name. Every method forwards its arguments unchanged to the same-named method of the
 * wrapped logger, so level checks, placeholder formatting and output all happen there. The wrapped
 * logger is the only state it holds.
 */
package gw.pl.logging;

import org.slf4j.Marker;

/**
 * A platform Logger that writes through the slf4j logger it wraps.
 */
public class LoggerImpl implements Logger {
  /**
   * Set once in the constructor and never replaced; if it is null, every call throws
   * NullPointerException.
   */
  private final org.slf4j.Logger _logger;

  public LoggerImpl(org.slf4j.Logger logger) {
    _logger = logger;
  }

  /**
   * LoggerCategory.createLogger(parent, name) reads this to build child names, so "Config" with
   * "Display" gives "Config.Display".
   */
  public String getName() {
    return _logger.getName();
  }

  /**
   * Callers can test this before building costly arguments, because arguments are evaluated at the
   * call site even when the level is off.
   */
  public boolean isTraceEnabled() {
    return _logger.isTraceEnabled();
  }

  public void trace(String format) {
    _logger.trace(format);
  }

  public void trace(String format, Object arg1) {
    _logger.trace(format, arg1);
  }

  public void trace(String format, Object arg1, Object arg2) {
    _logger.trace(format, arg1, arg2);
  }

  /**
   * The argument array is passed on as is; slf4j treats a trailing Throwable in it as the
   * exception to log, not as a placeholder value.
   */
  public void trace(String format, Object... arguments) {
    _logger.trace(format, arguments);
  }

  /**
   * Java picks this overload over trace(String, Object) when the second argument is a Throwable,
   * because it is the more specific type, so the stack trace gets logged.
   */
  public void trace(String format, Throwable t) {
    _logger.trace(format, t);
  }

  /**
   * The marker forms of the checks and calls let a backend filter or route by marker as well as by
   * level.
   */
  public boolean isTraceEnabled(Marker marker) {
    return _logger.isTraceEnabled(marker);
  }

  public void trace(Marker marker, String format) {
    _logger.trace(marker, format);
  }

  /**
   * The parameters are named arg2 and arg3 here, unlike the unmarked forms, but their values fill
   * the same placeholder positions in the format.
   */
  public void trace(Marker marker, String format, Object arg2) {
    _logger.trace(marker, format, arg2);
  }

  public void trace(Marker marker, String format, Object arg2, Object arg3) {
    _logger.trace(marker, format, arg2, arg3);
  }

  public void trace(Marker marker, String format, Object... arguments) {
    _logger.trace(marker, format, arguments);
  }

  public void trace(Marker marker, String format, Throwable t) {
    _logger.trace(marker, format, t);
  }

  /**
   * Each level repeats the trace pattern: a check, then the single-text, one-argument,
   * two-argument, varargs and Throwable forms, and then the same with a marker.
   */
  public boolean isDebugEnabled() {
    return _logger.isDebugEnabled();
  }

  public void debug(String format) {
    _logger.debug(format);
  }

  public void debug(String format, Object arg1) {
    _logger.debug(format, arg1);
  }

  public void debug(String format, Object arg1, Object arg2) {
    _logger.debug(format, arg1, arg2);
  }

  public void debug(String format, Object... arguments) {
    _logger.debug(format, arguments);
  }

  public void debug(String format, Throwable t) {
    _logger.debug(format, t);
  }

  public boolean isDebugEnabled(Marker marker) {
    return _logger.isDebugEnabled(marker);
  }

  public void debug(Marker marker, String format) {
    _logger.debug(marker, format);
  }

  public void debug(Marker marker, String format, Object arg2) {
    _logger.debug(marker, format, arg2);
  }

  public void debug(Marker marker, String format, Object arg2, Object arg3) {
    _logger.debug(marker, format, arg2, arg3);
  }

  public void debug(Marker marker, String format, Object... arguments) {
    _logger.debug(marker, format, arguments);
  }

  public void debug(Marker marker, String format, Throwable t) {
    _logger.debug(marker, format, t);
  }

  public boolean isInfoEnabled() {
    return _logger.isInfoEnabled();
  }

  public void info(String format) {
    _logger.info(format);
  }

  public void info(String format, Object arg1) {
    _logger.info(format, arg1);
  }

  public void info(String format, Object arg1, Object arg2) {
    _logger.info(format, arg1, arg2);
  }

  public void info(String format, Object... arguments) {
    _logger.info(format, arguments);
  }

  public void info(String format, Throwable t) {
    _logger.info(format, t);
  }

  public boolean isInfoEnabled(Marker marker) {
    return _logger.isInfoEnabled(marker);
  }

  public void info(Marker marker, String format) {
    _logger.info(marker, format);
  }

  public void info(Marker marker, String format, Object arg2) {
    _logger.info(marker, format, arg2);
  }

  public void info(Marker marker, String format, Object arg2, Object arg3) {
    _logger.info(marker, format, arg2, arg3);
  }

  public void info(Marker marker, String format, Object... arguments) {
    _logger.info(marker, format, arguments);
  }

  public void info(Marker marker, String format, Throwable t) {
    _logger.info(marker, format, t);
  }

  public boolean isWarnEnabled() {
    return _logger.isWarnEnabled();
  }

  public void warn(String format) {
    _logger.warn(format);
  }

  public void warn(String format, Object arg1) {
    _logger.warn(format, arg1);
  }

  /**
   * The overloads here are in a different order than for the other levels, which has no effect
   * because Java resolves overloads by argument types.
   */
  public void warn(String format, Object... arguments) {
    _logger.warn(format, arguments);
  }

  public void warn(String format, Object arg1, Object arg2) {
    _logger.warn(format, arg1, arg2);
  }

  public void warn(String format, Throwable t) {
    _logger.warn(format, t);
  }

  public boolean isWarnEnabled(Marker marker) {
    return _logger.isWarnEnabled(marker);
  }

  public void warn(Marker marker, String format) {
    _logger.warn(marker, format);
  }

  public void warn(Marker marker, String format, Object arg2) {
    _logger.warn(marker, format, arg2);
  }

  public void warn(Marker marker, String format, Object arg2, Object arg3) {
    _logger.warn(marker, format, arg2, arg3);
  }

  public void warn(Marker marker, String format, Object... arguments) {
    _logger.warn(marker, format, arguments);
  }

  public void warn(Marker marker, String format, Throwable t) {
    _logger.warn(marker, format, t);
  }

  public boolean isErrorEnabled() {
    return _logger.isErrorEnabled();
  }

  public void error(String format) {
    _logger.error(format);
  }

  public void error(String format, Object arg1) {
    _logger.error(format, arg1);
  }

  public void error(String format, Object arg1, Object arg2) {
    _logger.error(format, arg1, arg2);
  }

  public void error(String format, Object... arguments) {
    _logger.error(format, arguments);
  }

  public void error(String format, Throwable t) {
    _logger.error(format, t);
  }

  public boolean isErrorEnabled(Marker marker) {
    return _logger.isErrorEnabled(marker);
  }

  public void error(Marker marker, String format) {
    _logger.error(marker, format);
  }

  public void error(Marker marker, String format, Object arg2) {
    _logger.error(marker, format, arg2);
  }

  public void error(Marker marker, String format, Object arg2, Object arg3) {
    _logger.error(marker, format, arg2, arg3);
  }

  public void error(Marker marker, String format, Object... arguments) {
    _logger.error(marker, format, arguments);
  }

  public void error(Marker marker, String format, Throwable t) {
    _logger.error(marker, format, t);
  }

  /**
   * Returns the category name, for example "Messaging.Lease.Event", so a logger placed in a
   * message shows which category it belongs to.
   */
  @Override
  public String toString() {
    return _logger.getName();
  }
}
