/*
 * Reports a missing resource as HTTP 404, reusing one message for user and developer.
 */
package gw.api.rest.exceptions;

import java.util.Collections;

public class NotFoundException extends RestExceptionWithErrorInfo {
  public NotFoundException(String message) {
    super(404, message, message, Collections.emptyList());
  }
}
