// Stand-in for the scripting-language runtime's gw.internal.xml.XmlUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlException;

import javax.xml.namespace.QName;

/**
 * Helpers for XML names.
 */
public class XmlUtil {

  private XmlUtil() {
  }

  /**
   * The name made a valid local name (an NCName): each character that may not stand where it is, and the
   * {@code _} of each {@code _x} already in the name, is written {@code _xHHHH_} (its UTF-16 code in hex).
   */
  public static String encodeLocalName(String name) {
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      boolean escapeUnderscore = c == '_' && i + 1 < name.length() && name.charAt(i + 1) == 'x';
      if (escapeUnderscore || !(i == 0 ? isNameStart(c) : isNameChar(c))) {
        sb.append(String.format("_x%04X_", (int) c));
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Throws an {@link XmlException} naming the fault when the name is not a valid NCName. */
  public static void validateNCName(String name) {
    if (name == null || name.isEmpty()) {
      throw new XmlException("An XML name cannot be empty");
    }
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!(i == 0 ? isNameStart(c) : isNameChar(c))) {
        throw new XmlException("Invalid character '" + c + "' at position " + i + " of XML name \"" + name + "\"");
      }
    }
  }

  /** The name as written: {@code prefix:local}, or just {@code local} without a prefix. */
  public static String qnameToString(QName name) {
    return qnameToString(name.getPrefix(), name.getLocalPart());
  }

  public static String qnameToString(String prefix, String localPart) {
    return prefix == null || prefix.isEmpty() ? localPart : prefix + ":" + localPart;
  }

  private static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || Character.getType(c) == Character.NON_SPACING_MARK;
  }
}
