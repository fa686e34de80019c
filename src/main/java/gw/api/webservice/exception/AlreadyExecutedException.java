/*
 * Sender-side fault whose constructor sets the error code to this class's full name.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class AlreadyExecutedException extends SOAPSenderException {
  public AlreadyExecutedException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
