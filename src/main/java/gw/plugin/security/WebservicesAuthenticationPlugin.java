package gw.plugin.security;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.User;

import gw.lang.PublishInGosu;
import gw.xml.ws.WsiAuthenticationException;

/**
 * Return null when the request has no credentials this plugin handles. Throw
 * WsiAuthenticationException when credentials are present but wrong or ambiguous.
 */
@PublishInGosu
public interface WebservicesAuthenticationPlugin extends InternalPlugin {

  /**
   * Authenticate the web services request
   * @param context a context providing access to info about the request
   * @return a User that is logged in or null if the authentication does not authenticate a user or this is not one of the authentication types it handles
   * @throws WsiAuthenticationException is thrown if the plugin believes the authentication to be authenticating a user but something is wrong with the authentication info
   */
  public User authenticate(final WebservicesAuthenticationContext context)
    throws WsiAuthenticationException;
}
