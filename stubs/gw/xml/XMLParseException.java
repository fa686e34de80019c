// Stand-in for the scripting-language runtime's gw.xml.XMLParseException (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * Raised when an XML file cannot be read or parsed.
 */
public class XMLParseException extends RuntimeException {

  public XMLParseException(String message) {
    super(message);
  }

  public XMLParseException(String message, Throwable cause) {
    super(message, cause);
  }

  public XMLParseException(Throwable cause) {
    super(cause);
  }
}
