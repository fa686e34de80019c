// Stand-in for the scripting-language runtime's gw.xml.XMLUtilities (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import javax.xml.namespace.QName;

/**
 * Helpers for XML names.
 */
public class XMLUtilities {

  private XMLUtilities() {
  }

  /** The name as written: {@code prefix:local}, or {@code local} when it has no prefix. */
  public static String qnameToString(QName qname) {
    String prefix = qname.getPrefix();
    return prefix == null || prefix.isEmpty() ? qname.getLocalPart() : prefix + ":" + qname.getLocalPart();
  }
}
