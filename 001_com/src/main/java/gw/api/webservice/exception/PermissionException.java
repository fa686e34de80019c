/*
 * Sender-side exception for permission and session failures. A numeric code is written into the
 * message text as a phrase prefix, and determineExceptionCode reads the code back from that
 * prefix.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class PermissionException extends SOAPSenderException {
  public static final int GeneralPermissionException = 0;
  public static final int InvalidSessionException = 1;

  /**
   * Array positions must match the code constants, because both the coded constructor and
   * determineExceptionCode index into this array.
   */
  public static final String[] ExceptionCodeStrings =
      {"General Permission Exception", // 0
          "Invalid Session Exception", // 1
      };

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public PermissionException() {
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public PermissionException(String missingPermission) {
    super(missingPermission);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public PermissionException(PermissionException pe) {
    // Only the message is copied; the other messages field of pe is not.
    super(pe.getMessage());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public PermissionException(int exceptionCode, String message) {
    // For example, code 1 with "token expired" gives "Invalid Session Exception: token expired". A
    // code outside 0 to 1 throws ArrayIndexOutOfBoundsException.
    this(ExceptionCodeStrings[exceptionCode] + ": " + message);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public int determineExceptionCode() {
    String msg = getMessage();
    // Prefixes are checked in array order and the first match wins; a null message or no match
    // falls back to code 0.
    for (int i = 0; i < ExceptionCodeStrings.length; i++) {
      String exceptionCodeString = ExceptionCodeStrings[i];
      if (msg != null && msg.startsWith(exceptionCodeString)) {
        return i;
      }
    }
    return GeneralPermissionException;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static PermissionException InvalidSessionException(String message) {
    return new PermissionException(InvalidSessionException, message);
  }
}
