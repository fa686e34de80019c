/*
 * Reports that the service cannot handle the request right now as HTTP 503, with separate user and
 * developer messages.
 */
package gw.api.rest.exceptions;

import java.util.Collections;

public class ServiceUnavailableException extends RestExceptionWithErrorInfo {

  public ServiceUnavailableException(String userMessage, String developerMessage) {
    super(503, userMessage, developerMessage, Collections.emptyList());
  }
}
