package gw.plugin.security;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;

import javax.servlet.http.HttpServletRequest;

/**
 * This plugin will exist for each type of object that can be used as an authentication source object
 * e.g. AWSS3fileauthenticationsource or HTTPRequestAuthenticationSource
 * 
 *  Creates an authentication source of given type based on a source data object
 * Note that multiple plugins of this type might take a crack at parsing the source object
 * it is up to the implementor to decide how they handle these scenarios
 */
@MultiplePlugin
@PublishInGosu
public interface AuthenticationSourceCreatorPlugin extends InternalPlugin {
  /**
   * Creates an authentication source of the given type based on the given HTTP request
   * client object
   * @param request the HTTP request containing information on the server making the call to
   * authenticate
   * @return AuthenticationSource or null if this is not this AuthenticationSourceCreatorPlugin's 
   * type of source object
   * @throws InvalidAuthenticationSourceData if we thought the source object contained data needed
   * to build the specified source object but there was something wrong 
   */
  public AuthenticationSource createSourceFromHTTPRequest( HttpServletRequest request ) throws InvalidAuthenticationSourceData;
}
