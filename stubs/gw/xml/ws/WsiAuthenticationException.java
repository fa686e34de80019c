// Stand-in for the scripting-language runtime's gw.xml.ws.WsiAuthenticationException (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

/**
 * A web service caller could not be authenticated or is not allowed what it asked; a sender fault.
 */
public class WsiAuthenticationException extends WebServiceException {

  public WsiAuthenticationException(String message) {
    super(message, true);
  }
}
