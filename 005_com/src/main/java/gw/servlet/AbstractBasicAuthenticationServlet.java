/*
 * Basic-authentication variant of the authenticating servlet. Credentials in the Authorization
 * header are logged in to get a session id, and failures answer 401 with a Basic challenge. A
 * request carrying a "_logout_" parameter is logged out and challenged instead of served. Sessions
 * do not last across requests, because storeToken logs the session out again at the end of each
 * authenticated request.
 */
package gw.servlet;

import gw.api.util.Logger;
import gw.api.webservice.login.LoginAPIHelper;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.util.StreamUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

abstract public class AbstractBasicAuthenticationServlet extends  AbstractGWAuthServlet implements IGosuClassObject{
  static {
    GosuClassPathThing.init();
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp)
  {
    Map map = (req == null) ? null : req.getParameterMap();
    // Only the presence of the parameter counts; its value is ignored.
    if ((map == null ? null : (String[]) map.get("_logout_")) != null)
    {
      logout(req);
      invalidAuthentication(req, resp);
    }
    else
    {
      super.service(req, resp);
    }
  }

  
  @Override
  
  public String authenticate( final HttpServletRequest req )
  {
    String retValue = null;
    String authHeader = req.getHeader( "authorization" );
    if( authHeader != null && authHeader.toLowerCase().startsWith( "basic " ))
    {
      String fullAuth = StreamUtil.toString( Base64.decodeBase64( authHeader.substring( 6 ) ));
      // A limit of 2 keeps further colons in the password, e.g. "ann:a:b" gives user "ann" and
      // password "a:b".
      String[] unamePasswd = fullAuth.split( ":", 2 );
      try
      {
        // A decoded value with no colon has one element, so this index throws and, like a failed
        // login, ends as null below.
        retValue = LoginAPIHelper.login( unamePasswd[0], unamePasswd[1] );
      }
      catch( Throwable e )
      {

        Logger.logDebug(e.toString());
        retValue = null;

      }
    }
    return retValue;
  }

  @Override
  public void storeToken(HttpServletRequest req,  final String token )
  {
    // The session is not stored: the next request logs in anew, so this one's session ends here
    LoginAPIHelper.logout( token );
  }

  @Override
  public void invalidAuthentication(HttpServletRequest req,  final HttpServletResponse resp )
  {
    // Asks the client to resend the request with Basic credentials.
    resp.setHeader( "WWW-Authenticate", "Basic realm=\"Secure Area\"" );
    resp.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
  }

  
  @Override
  public IType getIntrinsicType(){
    return GosuRuntimeMethods.getType(this);
  }


}
