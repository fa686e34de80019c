/*
 * Reports a rejected cross-origin request as HTTP 403, with one message for both audiences.
 */
package gw.api.rest.exceptions;

import java.util.Collections;

public class CorsException extends RestExceptionWithErrorInfo {
  public CorsException(String message) {
    super(403, message, message, Collections.emptyList());
  }
}
