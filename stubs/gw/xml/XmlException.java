// Stand-in for the scripting-language runtime's gw.xml.XmlException (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * Raised when XML cannot be read, written or bound to its generated type.
 */
public class XmlException extends RuntimeException {

  public XmlException(String message) {
    super(message);
  }

  public XmlException(String message, Throwable cause) {
    super(message, cause);
  }

  public XmlException(Throwable cause) {
    super(cause);
  }
}
