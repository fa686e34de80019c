// Stand-in for the scripting-language runtime's gw.util.GosuExceptionUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public class GosuExceptionUtil {

  private GosuExceptionUtil() {
  }

  /**
   * Throws the throwable as it is, checked or not, without wrapping it. Declared to return a
   * RuntimeException so that callers can write {@code throw forceThrow(e)}; it never returns.
   */
  public static RuntimeException forceThrow(Throwable t) {
    GosuExceptionUtil.<RuntimeException>throwUnchecked(t);
    return null;
  }

  /**
   * Like {@link #forceThrow(Throwable)}, with the extra information attached to the throwable as a
   * suppressed exception carrying it as message.
   */
  public static RuntimeException forceThrow(Throwable t, String info) {
    if (info != null) {
      t.addSuppressed(new Exception(info));
    }
    return forceThrow(t);
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> void throwUnchecked(Throwable t) throws E {
    throw (E) t;
  }

  public static String getStackTraceAsString(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }
}
