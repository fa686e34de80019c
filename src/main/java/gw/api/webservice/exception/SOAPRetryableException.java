/*
 * Fault marked as retryable at once through the retry-now period, with this class's full name as
 * error code.
 */
package gw.api.webservice.exception;

import gw.api.exception.ErrorInfo;
import gw.lang.PublishInGosu;

@PublishInGosu
public class SOAPRetryableException extends SOAPException {

  public SOAPRetryableException() {
    super();
    withRetryableInPeriod(ErrorInfo.RETRY_NOW);
    withErrorCode(getClass().getName());
  }

  public SOAPRetryableException( String message ) {
    super( message );
    withRetryableInPeriod(ErrorInfo.RETRY_NOW);
    withErrorCode(getClass().getName());
  }
}
