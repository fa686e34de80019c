package gw.servlet;

import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.api.util.Logger;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import manifold.internal.runtime.Bootstrap;

/**
 * Wraps each request: authenticates, installs a service token for the dispatch, then clears it.
 */
abstract public class AbstractGWAuthServlet extends HttpServlet implements IGosuClassObject {

  /**
   * Allows concrete classes to authenticate the user.  This method will be
   * called whenever a request is received.  The method mechanism is not
   * restricted.  A common example would be to check the current Session.
   *
   * @return Return (if authentication succeeded) the string that can be used
   *         to unlock the user token using {@link ServiceTokenManager#unlockToken}.
   *         This will be null if authentication failed.
   * @see ServiceTokenManager#unlockToken
   */
  abstract protected String authenticate( HttpServletRequest req );

  /**
   * Called to determine that authentication is required for the indicated request.
   *
   * @return true if authentication is required for the indicated request.
   */
  abstract protected boolean isAuthenticationRequired( HttpServletRequest req );

  /**
   * This allows the concrete class to store the current ServiceToken
   * for later restoration.
   * If null is passed to the method, this can be interpreted as a flag for
   * invalidating/removing
   * the stored token
   */
  abstract protected void storeToken( HttpServletRequest req, String tkn );

  /**
   * This is called when the user was not authenticated when they should
   * have been.  This should write out an appropriate response to the client
   * (e.g. a 401)
   */
  abstract protected void invalidAuthentication( HttpServletRequest req, HttpServletResponse resp );

  /**
   * Order is authenticate, unlock, then fall back to an unauthenticated token only when this
   * request does not require authentication. With no token, invalidAuthentication answers and the
   * request is never dispatched.
   */
  @Override
  protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
    String tokenStr = authenticate( req );
    ServiceToken token = null;
    // Unlock errors are logged at debug level and treated as no token.
    try {
      token = PLDependencies.getServiceTokenManager().unlockToken( tokenStr );
    } catch ( Throwable e ) {
      Logger.logDebug( e.toString() );
      token = null;
    }

    if( token == null && !isAuthenticationRequired( req ) ) {
      token = PLDependencies.getServiceTokenManager().createUnauthenticatedToken();
    }

    if( token == null ) {
      invalidAuthentication( req, resp );
    } else {
      // Set before dispatch so handler code runs under this token.
      PLDependencies.getCommonDependencies().setServiceToken( token );
      try {
        super.service( req, resp );
      } finally {
        // The token is read back because the handler may have replaced it. Only an authenticated
        // user's session ID is stored. Otherwise the original token is removed, so unauthenticated
        // tokens do not outlive the request.
        CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
        ServiceToken newToken = commonDependencies == null ? null : commonDependencies.getServiceToken();
        if( newToken != null ? newToken.isAuthenticatedUser() : false ) {
          storeToken( req, newToken == null ? null : newToken.getSessionID() );
        } else {
          PLDependencies.getServiceTokenManager().removeToken( token );
        }
        // Cleared in finally so a later request on this thread does not inherit the token.
        PLDependencies.getCommonDependencies().setServiceToken( null );
      }
    }
  }

  /**
   * Removes the current token and passes its session ID to storeToken. With no token, storeToken
   * gets null, which its contract reads as removal.
   */
  protected void logout(HttpServletRequest req)
  {
    CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
    ServiceToken newToken =  commonDependencies == null ? null : commonDependencies.getServiceToken();

    PLDependencies.getServiceTokenManager().removeToken( newToken);
    storeToken( req, newToken == null ? null : newToken.getSessionID() );

  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  static {
    Bootstrap.init();
  }

 }
