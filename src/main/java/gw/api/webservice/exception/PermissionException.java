/*
 * Sender-side fault whose message may start with a code string, so that a numeric code can be
 * recovered later from the message alone.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;

/**
 * Thrown when clients lack sufficient permission.
 */
@PublishInGosu
public class PermissionException extends SOAPSenderException {
  /**
   * Codes index into ExceptionCodeStrings, so the constants and the array must stay aligned.
   */
  public static final int GeneralPermissionException = 0;
  public static final int InvalidSessionException = 1;

  // Message prefixes that carry the exception type in the message,
  // so one of the exception codes above can be determined from it

  public static final String[] ExceptionCodeStrings = {
    "General Permission Exception",
    "Invalid Session Exception"
  };

  public PermissionException() {
    super();
    withErrorCode(getClass().getName());
  }

  public PermissionException(String missingPermission) {
    super(missingPermission);
    withErrorCode(getClass().getName());
  }

  /**
   * Copies only the message of the given exception, not its cause or details.
   */
  public PermissionException(PermissionException pe) {
    super(pe.getMessage());
    withErrorCode(getClass().getName());
  }

  public PermissionException(int exceptionCode, String message) {
    // Code 1 with message x gives "Invalid Session Exception: x"; a code other than 0 or 1 throws
    // an index out of bounds error.
    this(ExceptionCodeStrings[exceptionCode] + ": " + message);
  }

  public int determineExceptionCode() {
    String msg = getMessage();
    for (int i = 0; i < ExceptionCodeStrings.length; i++) {
      String exceptionCodeString = ExceptionCodeStrings[i];
      // A null message, or one with no known prefix, falls back to the general code 0.
      if (msg != null && msg.startsWith(exceptionCodeString)) {
        return i;
      }
    }
    return GeneralPermissionException;
  }

  public static PermissionException InvalidSessionException(String message) {
    return new PermissionException(InvalidSessionException, message);
  }
}
