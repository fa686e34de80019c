// Stand-in for the scripting-language runtime's gw.util.GosuStringUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

/**
 * String tests.
 */
public class GosuStringUtil {

  private GosuStringUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /** True for null, empty, or whitespace only. */
  public static boolean isBlank(String s) {
    if (s == null) {
      return true;
    }
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isWhitespace(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
