// Stand-in for the scripting-language runtime's gw.xml.ws.WebServiceException (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

/**
 * A web service call failed; a sender fault is the caller's doing (a bad request), otherwise the receiver's.
 */
public class WebServiceException extends RuntimeException {

  private final boolean _senderFault;

  public WebServiceException(String message) {
    this(message, false);
  }

  public WebServiceException(String message, boolean senderFault) {
    super(message);
    _senderFault = senderFault;
  }

  public WebServiceException(String message, Throwable cause) {
    super(message, cause);
    _senderFault = false;
  }

  public boolean isSenderFault() {
    return _senderFault;
  }
}
