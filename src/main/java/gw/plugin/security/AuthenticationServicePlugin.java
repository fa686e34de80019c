package gw.plugin.security;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;

import javax.security.auth.login.LoginException;

/**
 *  The interface that needs to be implemented by plugins which authenticate different types of 
 *  {@link AuthenticationSource}s.
 */
@MultiplePlugin
@PublishInGosu
public interface AuthenticationServicePlugin extends InternalPlugin {
  
  /**
   * Performs the actual authentication of the given source object
   * @param source the source object containing information relating to the source of the
   * authentication going on (e.g. the server calling this plugin)  
   * @return the public id of the user authenticated by this source. Note that if a RuntimeException
   * is thrown the AuthenticationServicePlugin will not continue looking for a usable plugin
   */
  public String authenticate( AuthenticationSource source ) throws LoginException;
  
  /**
   * Sets the callback handler for the plugin
   * @param callback that the plugin can use to populate some of it's authentication source data
   */
  public void setCallback( AuthenticationServicePluginCallbackHandler callback );
}
