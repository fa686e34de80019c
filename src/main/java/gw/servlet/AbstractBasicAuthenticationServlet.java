/*
 * Authenticates servlet requests with the Basic scheme on top of the inherited token flow.
 * authenticate turns the Authorization header into a login session id, and invalidAuthentication
 * answers failures with a 401 challenge. A _logout_ parameter bypasses that flow to end the
 * current token and send the challenge. storeToken logs the session out again, so every request
 * must resend its credentials.
 */
package gw.servlet;

import gw.api.util.Logger;
import gw.api.webservice.login.LoginAPIHelper;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.util.StreamUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import manifold.internal.runtime.Bootstrap;

import org.apache.commons.codec.binary.Base64;

/**
 * A GWAuthServlet derived servlet which authenticates using
 * the Basic authentication scheme.
 */
abstract public class AbstractBasicAuthenticationServlet extends AbstractGWAuthServlet implements IGosuClassObject {
  
  protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
    Map params = req == null ? null : req.getParameterMap();
    // Only the presence of _logout_ counts; its value is ignored.
    if (params != null && ((String[])params.get("_logout_")) != null) {
      logout(req);
      invalidAuthentication(req, resp);
    } else {
      super.service(req, resp);
    }
  }

  public String authenticate( HttpServletRequest req ) {
    String retValue = null;
    String authHeader = req.getHeader( "authorization" );
    if( authHeader != null &&
        authHeader.toLowerCase().startsWith( "basic " ) ) {
      // Six characters drop the case-insensitive "basic " prefix; with limit 2, "user:pa:ss"
      // splits into "user" and "pa:ss".
      String fullAuth = StreamUtil.toString( Base64.decodeBase64( authHeader.substring( 6 ) ) );
      // split on the first colon only, the password may contain colons
      String[] unamePasswd = fullAuth.split( ":", 2 );
      try {
        // Decoded text without a colon gives a one-element array, so reading index 1 throws; like
        // a rejected login, that ends in null, which the inherited service turns into an
        // unauthenticated token or a 401.
        retValue = LoginAPIHelper.login( unamePasswd==null?(String)null:unamePasswd[0], unamePasswd==null?(String)null:unamePasswd[1] );
      } catch ( Throwable e ) {
        Logger.logDebug( e.toString() );
        retValue = null;
      }
    }
    return retValue;
  }

  public void storeToken( HttpServletRequest req, String tkn ) {
    // The session is not stored: the next request logs in anew, so this one's session ends here
    LoginAPIHelper.logout( tkn );
  }

  public void invalidAuthentication( HttpServletRequest req, HttpServletResponse resp ) {
    resp.setHeader( "WWW-Authenticate", "Basic realm=\"Secure Area\"" );
    resp.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
  

  static {
    Bootstrap.init();
  }

}
