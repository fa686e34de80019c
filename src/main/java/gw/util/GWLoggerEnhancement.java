/*
 * Logging calls for each level that take the message as a block. The block is invoked only when
 * the logger is non-null and the level is enabled, so a costly message is never built for a
 * disabled level. The overloads taking a Throwable pass it along with the message. A null logger
 * turns each call into a no-op without evaluating the block.
 */
package gw.util;

import gw.lang.function.IFunction0;

import manifold.internal.runtime.Bootstrap;

import org.slf4j.Logger;

public class GWLoggerEnhancement
{
  private static Logger ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  public static void trace(Logger $that$, IFunction0<String> messageBlock) {
    // The null check comes first, so isTraceEnabled is never called on a null logger.
    if ($that$ != null && $that$.isTraceEnabled()) {
      // The block's result is passed to the logger as returned.
      $that$.trace(messageBlock.invoke());
    }
  }

  /**
   * Same gate as above; a null messageBlock throws NullPointerException only when the level is
   * enabled, because it is not touched otherwise.
   */
  public static void trace(Logger $that$, IFunction0<String> messageBlock, Throwable throwable) {
    if ($that$ != null && $that$.isTraceEnabled()) {
      $that$.trace(messageBlock.invoke(), throwable);
    }
  }

  public static void debug(Logger $that$, IFunction0<String> messageBlock) {
    if ($that$ != null && $that$.isDebugEnabled()) {
      $that$.debug(messageBlock.invoke());
    }
  }

  public static void debug(Logger $that$, IFunction0<String> messageBlock, Throwable throwable) {
    if ($that$ != null && $that$.isDebugEnabled()) {
      $that$.debug(messageBlock.invoke(), throwable);
    }
  }

  public static void info(Logger $that$, IFunction0<String> messageBlock) {
    if ($that$ != null && $that$.isInfoEnabled()) {
      $that$.info(messageBlock.invoke());
    }
  }

  public static void info(Logger $that$, IFunction0<String> messageBlock, Throwable throwable) {
    if ($that$ != null && $that$.isInfoEnabled()) {
      $that$.info(messageBlock.invoke(), throwable);
    }
  }

  public static void warn(Logger $that$, IFunction0<String> messageBlock) {
    if ($that$ != null && $that$.isWarnEnabled()) {
      $that$.warn(messageBlock.invoke());
    }
  }

  public static void warn(Logger $that$, IFunction0<String> messageBlock, Throwable throwable) {
    if ($that$ != null && $that$.isWarnEnabled()) {
      $that$.warn(messageBlock.invoke(), throwable);
    }
  }

  public static void error(Logger $that$, IFunction0<String> messageBlock) {
    if ($that$ != null && $that$.isErrorEnabled()) {
      $that$.error(messageBlock.invoke());
    }
  }

  public static void error(Logger $that$, IFunction0<String> messageBlock, Throwable throwable) {
    if ($that$ != null && $that$.isErrorEnabled()) {
      $that$.error(messageBlock.invoke(), throwable);
    }
  }

}
