// Stand-in for the scripting-language runtime's gw.util.OSPlatform (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.util.Locale;

/**
 * Tells which operating system the JVM runs on, from the os.name system property.
 */
public class OSPlatform {

  private OSPlatform() {
  }

  private static String osName() {
    return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
  }

  public static boolean isWindows() {
    return osName().startsWith("windows");
  }

  public static boolean isLinux() {
    return osName().startsWith("linux");
  }
}
