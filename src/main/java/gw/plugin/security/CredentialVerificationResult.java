package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The private constructor means only these five constants exist. equals is not overridden, so
 * results compare by identity.
 */
@PublishInGosu
public class CredentialVerificationResult
{
  /** The user's public id is invalid, or we were unable to locate the publicID. */
  @Scriptable(ScriptabilityModifier.ALL)
  public static final CredentialVerificationResult BAD_USER_ID = new CredentialVerificationResult("Invalid public ID");

  /** The user must wait to retry his/her login. */
  @Scriptable(ScriptabilityModifier.ALL)
  public static final CredentialVerificationResult WAIT_TO_RETRY = new CredentialVerificationResult("User must wait to retry login");

  /** The user's credential is locked. */
  @Scriptable(ScriptabilityModifier.ALL)
  public static final CredentialVerificationResult CREDENTIAL_LOCKED = new CredentialVerificationResult("User's credential is locked");

  /** The user's supplied password did not match the stored one. */
  @Scriptable(ScriptabilityModifier.ALL)
  public static final CredentialVerificationResult PASSWORD_MISMATCH = new CredentialVerificationResult("The password supplied is incorrect");

  /** The user logged in successfully. */
  @Scriptable(ScriptabilityModifier.ALL)
  public static final CredentialVerificationResult SUCCESS = new CredentialVerificationResult("Success");


  /**
   * The literal text given at construction, e.g. SUCCESS returns "Success" and PASSWORD_MISMATCH
   * returns "The password supplied is incorrect".
   */
  private String _message;

  private CredentialVerificationResult(String message)
  {
    _message = message;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getMessage()
  {
    return _message;
  }

}
