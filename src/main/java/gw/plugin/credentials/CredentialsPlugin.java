package gw.plugin.credentials;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

/**
 * Plugin that supplies the username and password stored under a key, so that they need not be
 * written in the configuration.
 */
public interface CredentialsPlugin extends InternalPlugin
{
  /**
   * @return the credentials for the key, or null if there are none
   */
  public UsernamePasswordPairBase retrieveUsernameAndPassword( String key );
}
