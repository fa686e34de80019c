/*
 * Server-side fault base; unlike the sender branch, it sets no status or fault code here.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class SOAPServerException extends SOAPException {

  public SOAPServerException() {
    super();
    withErrorCode(getClass().getName());
  }

  public SOAPServerException( String message ) {
    super( message );
    withErrorCode(getClass().getName());
  }
}
