/*
 * Represents an HTTP 500 failure; every constructor funnels into the three-argument form, which
 * asks the base class to record this exception as the error info's cause.
 */
package gw.api.rest.exceptions;

import java.util.Collections;
import java.util.List;

public class InternalServerErrorException extends RestExceptionWithErrorInfo {
  public InternalServerErrorException(String message) {
    this(message, message, Collections.emptyList());
  }

  public InternalServerErrorException(String message, List<RequestErrorDetails> details) {
    this(message, message, details);
  }

  public InternalServerErrorException(String userMessage, String developerMessage, List<RequestErrorDetails> details) {
    super(500, userMessage, developerMessage, details, true);
  }
}
