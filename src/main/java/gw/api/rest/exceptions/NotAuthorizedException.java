/*
 * Reports a permission failure as HTTP 403, with separate user and developer messages and no
 * details.
 */
package gw.api.rest.exceptions;

import java.util.Collections;

public class NotAuthorizedException extends RestExceptionWithErrorInfo {
  public NotAuthorizedException(String userMessage, String developerMessage) {
    super(403, userMessage, developerMessage, Collections.emptyList());
  }
}
