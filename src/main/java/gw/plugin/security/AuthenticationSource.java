package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

/**
 * An interface for authenticating a user.  Rather than being passed a 
 * username and password as a direct set of plain text strings, this allows
 * for multiple forms and sources of authentication.
 * 
 * For example, a source could query the surrounding environment (such as a
 * SPNEGO Kerberos token) for enough information to authenticate the user
 */
@PublishInGosu
public interface AuthenticationSource extends Serializable {

  /**
   * @return the bits required for authentication, for example a password
   */
  @Scriptable(ScriptabilityModifier.ALL)
  char[] getHash() ;

  /**
   * Returns whether this source holds enough information to authenticate the user.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  boolean determineSourceComplete();

  /**
   * A fixed set of failure codes. The constructor is private, so no values beyond these six can be
   * made outside this class.
   */
  @PublishInGosu
  static final class Failure {
    @Scriptable(ScriptabilityModifier.ALL)
    public static final Failure NONE =  new Failure(0);
    @Scriptable(ScriptabilityModifier.ALL)
    public static final Failure INVALID_INFO =  new Failure(1);
    @Scriptable(ScriptabilityModifier.ALL)
    public static final Failure ALREADY_LOGGED_IN =  new Failure(2);
    @Scriptable(ScriptabilityModifier.ALL)
    public static final Failure CREDENTIAL_LOCKED =  new Failure(3);
    @Scriptable(ScriptabilityModifier.ALL)
    public static final Failure INACTIVE_USER =  new Failure(4);
    @Scriptable(ScriptabilityModifier.ALL)
    public static final Failure WAIT_TO_RETRY = new Failure(5);

    /**
     * The only state. Equality and hashing rest on it alone, so each constant needs a distinct
     * code.
     */
    private int _reason;

    private Failure(int reason) {
      _reason = reason;
    }

    @Override
    public boolean equals(Object obj) {
      // instanceof is false for null, so equals(null) returns false.
      return obj instanceof Failure && ((Failure) obj)._reason == _reason;
    }

    @Override
    public int hashCode() {
      // Matches equals: instances with the same code give the same hash, e.g. INVALID_INFO hashes
      // to 1.
      return _reason;
    }
  }
}
