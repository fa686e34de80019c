/*
 * Authenticates every request before normal servlet dispatch and binds a service token while the
 * request runs. The subclass first gives a session id, which is unlocked into a token. If that
 * gives no token and the subclass says authentication is not required, an unauthenticated token is
 * used instead; with still no token, invalidAuthentication answers the request. Afterwards, an
 * authenticated token's session id is passed to storeToken, any other token is removed, and the
 * binding is cleared. Subclasses supply the four abstract hooks.
 */
package gw.servlet;

import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.api.util.Logger;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract public class AbstractGWAuthServlet extends HttpServlet implements IGosuClassObject{
  static {
    GosuClassPathThing.init();
  }

  @Override
  protected void service( final HttpServletRequest req, HttpServletResponse resp )
  {
    String tokenStr = authenticate( req );
    ServiceToken token = null;
    try
    {
      // Any throwable from unlocking is logged at debug level and treated as no token.
      token = PLDependencies.getServiceTokenManager().unlockToken( tokenStr );
    }
    catch( Throwable e )
    {

      Logger.logDebug(e.toString());
      token = null;

    }
    if( token == null )
    {
      if( !isAuthenticationRequired( req ) )
      {
        token = PLDependencies.getServiceTokenManager().createUnauthenticatedToken();
      }
    }
    if( token == null )
    {
      invalidAuthentication( req, resp );
    }
    else
    {
      // The token is bound before dispatch so handlers can reach it; the finally block unbinds it
      // even if dispatch throws.
      PLDependencies.getCommonDependencies().setServiceToken( token );
      try
      {
        super.service( req, resp);
      }
      finally
      {
        CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
        // The bound token is read again instead of reusing token, so a token set during handling
        // decides whether storeToken is called.
        ServiceToken newToken = (commonDependencies == null) ? null : commonDependencies.getServiceToken();
        if( newToken != null && newToken.isAuthenticatedUser() )
          {
          storeToken( req, newToken.getSessionID() );
          }
        else
          {
          // Removes the token bound at the start, not the one read back.
          PLDependencies.getServiceTokenManager().removeToken( token );
          }
          PLDependencies.getCommonDependencies().setServiceToken( (ServiceToken)null );
        }
      }
    }

  /**
   * Removes the currently bound token and passes its session id, or null when none is bound, to
   * storeToken.
   */
  protected void logout( HttpServletRequest req)
  {
    CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
    ServiceToken newToken = (commonDependencies == null) ? null : commonDependencies.getServiceToken();
    PLDependencies.getServiceTokenManager().removeToken( newToken );
    storeToken( req, newToken == null ? null : newToken.getSessionID() );
  }

  abstract protected boolean isAuthenticationRequired( final HttpServletRequest req);

  abstract protected String authenticate( final HttpServletRequest req);

  abstract protected void storeToken( final HttpServletRequest req,  final String token);

  abstract protected void invalidAuthentication( final HttpServletRequest req,  final HttpServletResponse resp);

  public IType getIntrinsicType(){
    return GosuRuntimeMethods.getType(this);
  }

}
