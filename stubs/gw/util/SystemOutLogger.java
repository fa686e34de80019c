// Stand-in for the scripting-language runtime's gw.util.SystemOutLogger (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.io.PrintStream;

/**
 * An ILogger printing every level to System.out.
 */
public class SystemOutLogger implements ILogger {

  private void print(PrintStream out, String level, Object message, Throwable t) {
    out.println(level + " " + message);
    if (t != null) {
      t.printStackTrace(out);
    }
  }

  public void debug(Object message) {
    print(System.out, "DEBUG", message, null);
  }

  public void debug(Object message, Throwable t) {
    print(System.out, "DEBUG", message, t);
  }

  public boolean isDebugEnabled() {
    return true;
  }

  public void trace(Object message) {
    print(System.out, "TRACE", message, null);
  }

  public void trace(Object message, Throwable t) {
    print(System.out, "TRACE", message, t);
  }

  public boolean isTraceEnabled() {
    return true;
  }

  public void info(Object message) {
    print(System.out, "INFO", message, null);
  }

  public void info(Object message, Throwable t) {
    print(System.out, "INFO", message, t);
  }

  public boolean isInfoEnabled() {
    return true;
  }

  public void warn(Object message) {
    print(System.out, "WARN", message, null);
  }

  public void warn(Object message, Throwable t) {
    print(System.out, "WARN", message, t);
  }

  public void error(Object message) {
    print(System.out, "ERROR", message, null);
  }

  public void error(Object message, Throwable t) {
    print(System.out, "ERROR", message, t);
  }
}
