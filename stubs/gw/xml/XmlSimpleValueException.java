// Stand-in for the scripting-language runtime's gw.xml.XmlSimpleValueException (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.util.Arrays;

/**
 * Raised when text cannot be read as a simple value of the expected type.
 */
public class XmlSimpleValueException extends XmlException {

  public XmlSimpleValueException(Throwable cause, String messageKey, Object[] args) {
    super(messageKey + (args == null ? "" : " " + Arrays.toString(args)), cause);
  }

  public XmlSimpleValueException(String message) {
    super(message);
  }
}
