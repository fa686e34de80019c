/*
 * Signals malformed request input as HTTP 400; the one-argument form uses its message for both
 * user and developer text and attaches no details.
 */
package gw.api.rest.exceptions;

import java.util.Collections;
import java.util.List;

public class BadInputException extends RestExceptionWithErrorInfo {
  public BadInputException(String message) {
    super(400, message, message, Collections.emptyList());
  }

  public BadInputException(String userMessage, String developerMessage, List<RequestErrorDetails> details) {
    super(400, userMessage, developerMessage, details);
  }
}
