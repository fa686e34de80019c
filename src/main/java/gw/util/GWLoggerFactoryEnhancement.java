/*
 * Derives a child logger name from a parent: base "app" with subLevel "db" gives "app.db", and a
 * null base gives "null.db".
 */
package gw.util;

import manifold.internal.runtime.Bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GWLoggerFactoryEnhancement
{
  private static LoggerFactory ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  public static Logger getLogger(Logger baseLogger, String subLevel) {
    return LoggerFactory.getLogger((baseLogger == null ? null : baseLogger.getName()) + "." + subLevel);
  }
}
