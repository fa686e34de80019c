/*
 * Declares a plugin that turns an incoming servlet HttpServletRequest into an
 * AuthenticationSource, the type that AuthenticationServicePlugin.authenticate accepts, and
 * reports unusable request data by throwing InvalidAuthenticationSourceData.
 */
package gw.plugin.security;

import gw.plugin.security.AuthenticationSource;
import gw.plugin.security.InvalidAuthenticationSourceData;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import javax.servlet.http.HttpServletRequest;

@PublishInGosu
public interface AuthenticationSourceCreatorPlugin
  extends InternalPlugin
{
  /**
   * Creates an AuthenticationSource from the given HTTP request.
   */
  @Scriptable
  public AuthenticationSource createSourceFromHTTPRequest(HttpServletRequest request)
    throws InvalidAuthenticationSourceData;
}
