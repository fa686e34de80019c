/*
 * Server-side fault for batch processes; each constructor resets the error code to this class's
 * full name.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

@PublishInGosu
public class BatchProcessException extends SOAPServerException {
  public BatchProcessException() {
    super();
    withErrorCode(getClass().getName());
  }

  public BatchProcessException(String message) {
    super(message);
    withErrorCode(getClass().getName());
  }
}
