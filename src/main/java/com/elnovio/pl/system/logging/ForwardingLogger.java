/*
 * Implements the SLF4J Logger interface by passing each method's arguments, unchanged, to the
 * logger that the abstract delegate() returns. Every method calls delegate() again and never keeps
 * the result, and the class holds no state of its own. A level check and the logging call that
 * follows it are separate calls, so each one resolves its own target; if a subclass's delegate()
 * changes between them, one logger can answer the check while another writes the message. Return
 * values come straight from the current delegate, and a null delegate makes the calling method
 * throw NullPointerException.
 */
package com.elnovio.pl.system.logging;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * A logger that forwards every call to the logger returned by {@link #delegate()}, which is asked
 * again on each call, so subclasses can pick the target logger per call.
 */
public abstract class ForwardingLogger implements Logger {

  /**
   * Protected, so only subclasses create instances; there are no fields, so nothing needs setting
   * up.
   */
  protected ForwardingLogger() {
  }

  /**
   * The logger the current call goes to.
   */
  protected abstract Logger delegate();

  @Override
  public String getName() {
    // The reported name is the current delegate's, so two calls can give different names if
    // delegate() returns different loggers.
    return delegate().getName();
  }

  @Override
  public boolean isTraceEnabled() {
    // A caller's isTraceEnabled() guard and its later trace(...) call each run delegate()
    // separately, and each is answered by whichever logger is current at that moment.
    return delegate().isTraceEnabled();
  }

  @Override
  public void trace(String msg) {
    delegate().trace(msg);
  }

  @Override
  public void trace(String msg, Object arg1) {
    delegate().trace(msg, arg1);
  }

  @Override
  public void trace(String msg, Object arg1, Object arg2) {
    // The compiler chooses this two-argument overload over the varargs one, so trace("a {} {}", x,
    // y) arrives here and is forwarded without building an array.
    delegate().trace(msg, arg1, arg2);
  }

  @Override
  public void trace(String msg, Object... arguments) {
    // The argument array is forwarded as it is, without being copied or inspected; formatting and
    // any handling of a trailing Throwable are left to the delegate.
    delegate().trace(msg, arguments);
  }

  @Override
  public void trace(String msg, Throwable t) {
    delegate().trace(msg, t);
  }

  @Override
  public boolean isTraceEnabled(Marker marker) {
    // Marker variants pass the marker through untouched, so a null marker reaches the delegate as
    // null.
    return delegate().isTraceEnabled(marker);
  }

  @Override
  public void trace(Marker marker, String msg) {
    delegate().trace(marker, msg);
  }

  @Override
  public void trace(Marker marker, String msg, Object arg1) {
    delegate().trace(marker, msg, arg1);
  }

  @Override
  public void trace(Marker marker, String msg, Object arg1, Object arg2) {
    delegate().trace(marker, msg, arg1, arg2);
  }

  @Override
  public void trace(Marker marker, String msg, Object... arguments) {
    delegate().trace(marker, msg, arguments);
  }

  @Override
  public void trace(Marker marker, String msg, Throwable t) {
    delegate().trace(marker, msg, t);
  }

  @Override
  public boolean isDebugEnabled() {
    return delegate().isDebugEnabled();
  }

  @Override
  public void debug(String msg) {
    delegate().debug(msg);
  }

  @Override
  public void debug(String msg, Object arg1) {
    delegate().debug(msg, arg1);
  }

  @Override
  public void debug(String msg, Object arg1, Object arg2) {
    delegate().debug(msg, arg1, arg2);
  }

  @Override
  public void debug(String msg, Object... arguments) {
    delegate().debug(msg, arguments);
  }

  @Override
  public void debug(String msg, Throwable t) {
    delegate().debug(msg, t);
  }

  @Override
  public boolean isDebugEnabled(Marker marker) {
    return delegate().isDebugEnabled(marker);
  }

  @Override
  public void debug(Marker marker, String msg) {
    delegate().debug(marker, msg);
  }

  @Override
  public void debug(Marker marker, String msg, Object arg1) {
    delegate().debug(marker, msg, arg1);
  }

  @Override
  public void debug(Marker marker, String msg, Object arg1, Object arg2) {
    delegate().debug(marker, msg, arg1, arg2);
  }

  @Override
  public void debug(Marker marker, String msg, Object... arguments) {
    delegate().debug(marker, msg, arguments);
  }

  @Override
  public void debug(Marker marker, String msg, Throwable t) {
    delegate().debug(marker, msg, t);
  }

  @Override
  public boolean isInfoEnabled() {
    return delegate().isInfoEnabled();
  }

  @Override
  public void info(String msg) {
    delegate().info(msg);
  }

  @Override
  public void info(String msg, Object arg1) {
    delegate().info(msg, arg1);
  }

  @Override
  public void info(String msg, Object arg1, Object arg2) {
    delegate().info(msg, arg1, arg2);
  }

  @Override
  public void info(String msg, Object... arguments) {
    delegate().info(msg, arguments);
  }

  @Override
  public void info(String msg, Throwable t) {
    delegate().info(msg, t);
  }

  @Override
  public boolean isInfoEnabled(Marker marker) {
    return delegate().isInfoEnabled(marker);
  }

  @Override
  public void info(Marker marker, String msg) {
    delegate().info(marker, msg);
  }

  @Override
  public void info(Marker marker, String msg, Object arg1) {
    delegate().info(marker, msg, arg1);
  }

  @Override
  public void info(Marker marker, String msg, Object arg1, Object arg2) {
    delegate().info(marker, msg, arg1, arg2);
  }

  @Override
  public void info(Marker marker, String msg, Object... arguments) {
    delegate().info(marker, msg, arguments);
  }

  @Override
  public void info(Marker marker, String msg, Throwable t) {
    delegate().info(marker, msg, t);
  }

  @Override
  public boolean isWarnEnabled() {
    return delegate().isWarnEnabled();
  }

  @Override
  public void warn(String msg) {
    delegate().warn(msg);
  }

  @Override
  public void warn(String msg, Object arg1) {
    delegate().warn(msg, arg1);
  }

  /**
   * This is declared before the two-argument warn, but declaration order has no effect: overload
   * resolution still sends warn(msg, a, b) to the two-argument method below.
   */
  @Override
  public void warn(String msg, Object... arguments) {
    delegate().warn(msg, arguments);
  }

  @Override
  public void warn(String msg, Object arg1, Object arg2) {
    delegate().warn(msg, arg1, arg2);
  }

  @Override
  public void warn(String msg, Throwable t) {
    delegate().warn(msg, t);
  }

  @Override
  public boolean isWarnEnabled(Marker marker) {
    return delegate().isWarnEnabled(marker);
  }

  @Override
  public void warn(Marker marker, String msg) {
    delegate().warn(marker, msg);
  }

  @Override
  public void warn(Marker marker, String msg, Object arg1) {
    delegate().warn(marker, msg, arg1);
  }

  @Override
  public void warn(Marker marker, String msg, Object arg1, Object arg2) {
    delegate().warn(marker, msg, arg1, arg2);
  }

  @Override
  public void warn(Marker marker, String msg, Object... arguments) {
    delegate().warn(marker, msg, arguments);
  }

  @Override
  public void warn(Marker marker, String msg, Throwable t) {
    delegate().warn(marker, msg, t);
  }

  @Override
  public boolean isErrorEnabled() {
    return delegate().isErrorEnabled();
  }

  @Override
  public void error(String msg) {
    delegate().error(msg);
  }

  @Override
  public void error(String msg, Object arg1) {
    delegate().error(msg, arg1);
  }

  @Override
  public void error(String msg, Object arg1, Object arg2) {
    delegate().error(msg, arg1, arg2);
  }

  @Override
  public void error(String msg, Object... arguments) {
    delegate().error(msg, arguments);
  }

  @Override
  public void error(String msg, Throwable t) {
    delegate().error(msg, t);
  }

  @Override
  public boolean isErrorEnabled(Marker marker) {
    return delegate().isErrorEnabled(marker);
  }

  @Override
  public void error(Marker marker, String msg) {
    delegate().error(marker, msg);
  }

  @Override
  public void error(Marker marker, String msg, Object arg1) {
    delegate().error(marker, msg, arg1);
  }

  @Override
  public void error(Marker marker, String msg, Object arg1, Object arg2) {
    delegate().error(marker, msg, arg1, arg2);
  }

  @Override
  public void error(Marker marker, String msg, Object... arguments) {
    delegate().error(marker, msg, arguments);
  }

  @Override
  public void error(Marker marker, String msg, Throwable t) {
    // As in every method here, an exception thrown by delegate() or by the target logger reaches
    // the caller unhandled.
    delegate().error(marker, msg, t);
  }
}
