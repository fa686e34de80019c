/*
 * Declares an authentication plugin with two methods: authenticate maps an AuthenticationSource to
 * a String result and reports failure through the standard javax LoginException, and setCallback
 * hands the plugin a callback handler.
 */
package gw.plugin.security;

import gw.plugin.security.AuthenticationServicePluginCallbackHandler;
import gw.plugin.security.AuthenticationSource;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import javax.security.auth.login.LoginException;

@PublishInGosu
public interface AuthenticationServicePlugin
  extends InternalPlugin
{
  /**
   * Authenticates the given source.
   */
  @Scriptable
  public String authenticate(AuthenticationSource authenticationSource)
    throws LoginException;

  /**
   * Sets the callback handler used by this plugin.
   */
  @Scriptable
  public void setCallback(AuthenticationServicePluginCallbackHandler callbackHandler);
}
