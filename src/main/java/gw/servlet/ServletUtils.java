package gw.servlet;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.api.system.PLLoggerCategory;
import gw.api.webservice.exception.LoginException;
import gw.api.webservice.login.LoginAPIHelper;
import gw.util.StreamUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for authenticating a user with a {@link javax.servlet.http.HttpServlet}
 */
public class ServletUtils {

  /**
   * Static helpers only; not instantiable.
   */
  private ServletUtils() {
  }

  /**
   * Retrieves the current (session authenticated) user from the HttpServletRequest and (optionally) updates
   * the session.  Note, this just gets the logged on user (see {@link #login(HttpServletRequest)}).  This method will
   * only find users where the session exists and has "SVC_TKN".
   *
   * Note: There is a system property "gw.servlet.ServletUtils.BypassIsSecure".  If this is set, the test for isSecure() on the request is over-ridden
   * on a production server.
   *
   * @param req {@link HttpServletRequest} from the servlet
   * @param touch If true, make sure to update the session access time so that it isn't timed out
   */
  public static User getAuthenticatedUser( HttpServletRequest req, boolean touch ) {
    // A user is returned only for an active token of an authenticated user; unauthenticated tokens
    // yield null.
    ServiceToken rtnST = getServiceTokenFromSession( req, touch );
    return rtnST != null && rtnST.isAuthenticatedUser() ? rtnST.getUser() : null;
  }

  /**
   * Gets the logged on user using the Basic authentication mechanism.  Note: This checks the Basic Authorization header regardless secure mode (it is legitimate to have an Authorization header on an unsecure
   * http request)
   *
   * @param req HttpServletRequest
   * @throws LoginException If there is an exception while creating the session or login context
   */
  public static User getBasicAuthenticatedUser( HttpServletRequest req ) throws LoginException {
    String authHeader = req.getHeader( "authorization" );
    if( authHeader != null && authHeader.toLowerCase().startsWith( "basic " ) ) {
      // substring(6) drops the case-insensitive "basic " prefix. A decoded value with no colon
      // makes usernameAndPassword[1] throw ArrayIndexOutOfBoundsException to the caller.
      String fullAuth = StreamUtil.toString( Base64.decodeBase64( authHeader.substring( 6 ) ) );
      // split on the first colon only, the password may contain colons
      String[] usernameAndPassword = fullAuth.split( ":", 2 );
      return login( req, usernameAndPassword[0], usernameAndPassword[1] );
    } else {
      return null;
    }
  }

  /**
   * Forces a login (in contrast with {@link #login(HttpServletRequest)} just gets the logged on user) using the
   * username and password provided.  Upon success, the session gets an entry for SVC_TKN which holds the service
   * token to access the PL code (via {@link PLDependencies}) <br/>
   *
   * @param req {@link HttpServletRequest}
   * @throws LoginException If there is an exception while creating the session or login context
   */
  public static User login( HttpServletRequest req, String userName, String password ) throws LoginException {
    String sessionId = LoginAPIHelper.login( userName, password );
    ServiceToken rtnST = PLDependencies.getServiceTokenManager().unlockToken( sessionId );
    if( rtnST != null ) {
      // The session's idle timeout is set to the seconds returned by touch, so session and token
      // expire together. A session is created if none exists.
      int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch( rtnST );
      HttpSession session = req.getSession( true );
      session.setMaxInactiveInterval( sessionTimeoutSecs );
      session.setAttribute( "SVC_TKN", rtnST );
    }
    return rtnST != null && rtnST.isAuthenticatedUser() ? rtnST.getUser() : null;
  }

  /**
   * Attempts to check for current authenticated user either by session or by Basic authentication header. If (step 1) there is a user authenticated in the current session, then that user is returned, if (step 2)
   * there is a valid Basic authentication header (always regardless of secure mode) then the corresponding user is returned.  If (step 3), neither of these are available, the request is passed to
   * {@link LoginAPIHelper#login(HttpServletRequest)}.
   * Otherwise null is returned </br>   Note, if any of the methods yield a user,
   * {@link HttpSession} is used to store the token to access the PL dependencies (see {@link PLDependencies}).  This is implemented through the attribute "SVC_TKN".
   *
   * @param req {@link HttpServletRequest}
   * @throws LoginException
   */
  public static User login( HttpServletRequest req ) throws LoginException {
    // Order matters: an existing session wins (and is touched), then the Basic header, then
    // LoginAPIHelper.login(req).
    User user = getAuthenticatedUser( req, true );
    if( user != null ) {
      return user;
    }
    // see if the user is passing credentials via the Auth header
    user = getBasicAuthenticatedUser( req );
    if( user != null ) {
      return user;
    }
    ServiceToken token = LoginAPIHelper.login( req );
    if (token != null) {
      // Unlike the username/password login, this path leaves the session's idle timeout unchanged.
      HttpSession session = req.getSession(true);
      session.setAttribute( "SVC_TKN", token );
      return token.getUser();
    }
    return null;
  }

  @Nullable
  private static ServiceToken getServiceTokenFromSession( HttpServletRequest req, boolean touch ) {
    if( req == null ) {
      return null;
    }

    // getSession(false) never creates a session; no request or no session means no token.
    HttpSession session = req.getSession( false );
    if( session == null ) {
      return null;
    }

    ServiceToken serviceToken = null;
    // In production, sessions on non-secure requests are ignored unless the property is "true"
    // (any case). An absent property parses as false.
    if( PLDependencies.getServerMode().isProduction() && !req.isSecure() && !Boolean.parseBoolean( System.getProperty( "gw.servlet.ServletUtils.BypassIsSecure" ) ) ) {
      PLLoggerCategory.SERVER_SERVLET.info( "Request from " + req.getRemoteAddr() + " for " + req.getRemoteUser() + " has a session, but the session was ignored because the request was not secure" );
    } else {
      serviceToken = (ServiceToken)session.getAttribute( "SVC_TKN" );
      if( serviceToken != null ) {
        if( touch ) {
          // touchIfActive returns -1 for an inactive token, which is then treated as absent. Any
          // other value becomes the session idle timeout in seconds.
          int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touchIfActive( serviceToken );
          if( sessionTimeoutSecs != -1 ) {
            session.setMaxInactiveInterval( sessionTimeoutSecs );
          } else {
            serviceToken = null;
          }
        } else {
          // Without touch, only activity is checked and the access time stays unchanged.
          if( !PLDependencies.getServiceTokenManager().isActive( serviceToken ) ) {
            serviceToken = null;
          }
        }
      }
    }
    return serviceToken;
  }
}
