// Stand-in for the scripting-language runtime's gw.xml.XMLParseException (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * Raised when an XML file cannot be read or parsed.
 */
public class XMLParseException extends RuntimeException {

  private FileNameAndLineNumber _location;

  public XMLParseException(String message) {
    super(message);
  }

  public XMLParseException(String message, Throwable cause) {
    super(message, cause);
  }

  public XMLParseException(Throwable cause) {
    super(cause);
  }

  /** A failure at a place in a file; the place is added to the message. */
  public XMLParseException(String message, Throwable cause, FileNameAndLineNumber location) {
    super(location == null ? message : location + ": " + message, cause);
    _location = location;
  }

  /** Where parsing failed, or null. */
  public FileNameAndLineNumber getLocation() {
    return _location;
  }
}
