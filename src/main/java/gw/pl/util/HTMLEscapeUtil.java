package gw.pl.util;

/**
 * Escapes text for HTML pages.
 */
public class HTMLEscapeUtil {

  protected HTMLEscapeUtil() {
  }

  /**
   * Escapes the characters that have a meaning in HTML text: &amp;, &lt;, &gt; and quotes. Null
   * stays null.
   */
  public static String escape(String str) {
    if (str == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(str.length() + 16);
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Escapes a value for a quoted attribute; line breaks become character references so they survive.
   */
  public static String escapeAttribute(String str) {
    String escaped = escape(str);
    return escaped == null ? null : escaped.replace("\n", "&#10;").replace("\r", "&#13;");
  }

  /**
   * Escapes text for the body of a textarea, where line breaks are kept as they are.
   */
  public static String escapeForTextArea(String str) {
    return escape(str);
  }
}
