package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This interface provides a mechanism for accessing the application's operational data. This interface is called
 * by the {@link com.elnovio.pl.plugin.security.AuthenticationServicePlugin} plugin implementation.
 *
 * @see AuthenticationServicePlugin
 */
@PublishInGosu
public interface AuthenticationServicePluginCallbackHandler {

  /**
   * Looks up the user with the given public ID.
   *
   * @param publicId the public ID of the user
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String findUser(String publicId);

  /**
   * Checks the user's credentials against the credentials stored in the application operational data.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  CredentialVerificationResult verifyInternalCredential(String publicId, String pwd);

  /**
   * Applies the given path/value pairs to the user with this public ID. It returns nothing, so
   * callers learn nothing about which pairs took effect.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void modifyUser(String publicId, UserValueNVP[] userContextData);
}
