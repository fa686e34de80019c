package com.elnovio.util;

/**
 * Facts about the operating system the JVM runs on.
 */
public class PlatformUtil {

  private PlatformUtil() {
  }

  public static boolean isWindows() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }
}
