/*
 * Sender-side fault with an optional message; each constructor sets the error code to this class's
 * full name.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class EntityStateException extends SOAPSenderException {
  public EntityStateException() {
    super();
    withErrorCode(getClass().getName());
  }

  public EntityStateException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
