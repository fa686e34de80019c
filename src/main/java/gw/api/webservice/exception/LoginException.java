/*
 * Login failure exception that, like its parent, puts a code phrase in front of the message and
 * reads the code back from that prefix. It declares its own code constants and phrase table, which
 * hide the parent's fields of the same names. The factories and determineExceptionCode therefore
 * use login codes 0 to 3.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class LoginException extends PermissionException {
  public static final int GeneralLoginException = 0;
  public static final int FailedLoginException = 1;
  public static final int InactiveUserException = 2;
  public static final int LockedCredentialsExcetpion = 3;

  /**
   * Positions must line up with the login constants above, because the coded constructor and
   * determineExceptionCode both index into this array.
   */
  public static final String[] ExceptionCodeStrings =
      {"General Login Exception", // 0
          "Failed Login Exception",  // 1
          "Inactive User Exception", // 2
          "Locked Credential Exception" //3
      };

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public LoginException() {
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public LoginException(String reason) {
    super(reason);
  }

  /**
   * Private, so coded instances can only come from the static factories. For example, code 2 with
   * "user disabled" gives "Inactive User Exception: user disabled".
   */
  private LoginException(int exceptionCode, String message) {
    // This chains to the string constructor, not to the parent's coded one, so only the login
    // phrase is prefixed.
    this(ExceptionCodeStrings[exceptionCode] + ": " + message);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  @Override
  public int determineExceptionCode() {
    // Because this overrides the parent's method, a message with no login prefix returns 0, even
    // if it starts with a permission phrase.
    String msg = getMessage();
    for (int i = 0; i < ExceptionCodeStrings.length; i++) {
      String exceptionCodeString = ExceptionCodeStrings[i];
      if (msg != null && msg.startsWith(exceptionCodeString)) {
        return i;
      }
    }
    return GeneralLoginException;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static LoginException FailedLoginException(String message) {
    return new LoginException(FailedLoginException, message);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static LoginException InactiveUserException(String message) {
    return new LoginException(InactiveUserException, message);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static LoginException LockedCredentialsException(String message) {
    return new LoginException(LockedCredentialsExcetpion, message);
  }

}
