// Stand-in for the scripting-language runtime's gw.xml.ws.annotation.ExternalTransactionIdRequiredException (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws.annotation;

import gw.xml.ws.WebServiceException;

/**
 * A call to a web service that requires an external transaction id came without one; a sender fault.
 */
public class ExternalTransactionIdRequiredException extends WebServiceException {

  public ExternalTransactionIdRequiredException() {
    super("An external transaction id is required for this web service operation", true);
  }
}
