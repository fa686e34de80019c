// Stand-in for the scripting-language runtime's gw.util.GosuEscapeUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

/**
 * Escaping for HTML text.
 */
public class GosuEscapeUtil {

  private GosuEscapeUtil() {
  }

  /** Replaces the characters with a meaning in HTML by entities; null gives null. */
  public static String escapeForHTML(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
