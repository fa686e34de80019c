// Stand-in for the scripting-language runtime's gw.util.Shell (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import gw.util.process.ProcessRunner;

/**
 * Runs a command line and returns what it printed; tells the operating system.
 */
public class Shell {

  private Shell() {
  }

  public static boolean isWindows() {
    return OSPlatform.isWindows();
  }

  public static boolean isLinux() {
    return OSPlatform.isLinux();
  }

  /** Runs the command and returns its output, read in the platform charset. */
  public static String exec(String command) {
    return ProcessRunner.exec(command);
  }

  /** Runs the command and returns its output, read in the named charset. */
  public static String exec(String command, String charset) {
    return ProcessRunner.execWithCharset(charset, command);
  }
}
