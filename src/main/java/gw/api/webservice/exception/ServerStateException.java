/*
 * Server-side fault with an optional message; each constructor sets this class's full name as
 * error code.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class ServerStateException extends SOAPServerException {
  public ServerStateException() {
    super();
    withErrorCode(getClass().getName());
  }

  public ServerStateException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
