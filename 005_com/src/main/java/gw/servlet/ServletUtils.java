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

public class ServletUtils {
  /**
   * Non-construtible
   */
  private ServletUtils() {};

  /**
   * Retrieves the authenticated user token associated with the request and optionally updates the
   * last access time.
   * @param req The request to check for an authenticated user
   * @param touch If <code>true</code> then update the last access time.
   * @return The user; <code>null</code> if there is no active user for the request.
   */
  public static User getAuthenticatedUser(HttpServletRequest req, boolean touch) {
    ServiceToken resultToken = null;

    HttpSession session = (req == null ? null : req.getSession(false));
    if (session != null) {

      // In production, a session on a non-secure request is ignored unless the system property
      // gw.servlet.ServletUtils.BypassIsSecure is "true".
      if (PLDependencies.getServerMode().isProduction() && !req.isSecure()
              && !"true".equals(System.getProperty("gw.servlet.ServletUtils.BypassIsSecure"))) {
        PLLoggerCategory.SERVER_SERVLET.info("Request from " + req.getRemoteAddr() + " for " + req.getRemoteUser()
                + " has session, but skipped because request was not secure");
      }
      else {
        // On login an internal token holding the internal session ID is stored in the session
        // attribute "SVC_TKN".  If the attribute exists we use it.
        ServiceToken requestToken = (ServiceToken) session.getAttribute("SVC_TKN");
        if (requestToken != null) {
          if (!touch) {
            // Without touching, only accept the token if its session is still among the active ones
            for (ServiceToken candidate : PLDependencies.getServiceTokenManager().getActiveServiceTokens()) {
              // Returns the manager's active token, not the copy held in the session.
              if (requestToken.getSessionID().equals(candidate.getSessionID())) {
                resultToken = candidate;
                break;
              }
            }
          }
          else {
            // Touching extends the token's life, and the servlet session timeout is set to the
            // value it returns.
            resultToken = PLDependencies.getServiceTokenManager().unlockToken(requestToken.getSessionID());
            if (resultToken != null) {
              int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(resultToken);
              session.setMaxInactiveInterval(sessionTimeoutSecs);
            }
          }
        }
      }
    }
    // A token without an authenticated user counts as no user.
    return resultToken == null || !resultToken.isAuthenticatedUser() ? null : resultToken.getUser();
  }

  /**
   * Retrieves the authenticated user for the given request; attempt is made
   * to use basic authentication headers.  This routine DOES create a session
   * for clients who used basic auth headers.
   *
   * @param req The request to check for an authenticated user
   * @return The user; <code>null</code> if there is no active user for the request.
   */
  public static User getBasicAuthenticatedUser(HttpServletRequest req) throws LoginException {
    String authHeader = req.getHeader("authorization");
    if (authHeader != null && authHeader.toLowerCase().startsWith("basic ")) {
      // Same decoding as the basic-auth servlet: Base64 of "user:password", split at the first
      // colon.
      String fullAuth = StreamUtil.toString(Base64.decodeBase64(authHeader.substring(6)));
      String[] unamePasswd = fullAuth.split(":", 2);
      return login(req, unamePasswd[0], unamePasswd[1]);
    }
    return null;
  }

  /**
   * Logs in the current user and establishes a session if it does not already exist.
   *
   * @param req The request (for creating a session)
   * @param userName The user name to attempt login
   * @param password The user password
   * @return The user is the login was successful, <code>null</code> if it was not
   * @throws LoginException If the login exception threw an exception
   */
  public static User login(HttpServletRequest req, String userName, String password) throws LoginException {
    String sessionId = LoginAPIHelper.login(userName, password);
    ServiceToken resultToken = PLDependencies.getServiceTokenManager().unlockToken(sessionId);
    if (resultToken != null) {
      int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(resultToken);
      // The session is created only once a token is found, so a login that yields no token leaves
      // no new session.
      HttpSession session = req.getSession(true);
      session.setMaxInactiveInterval(sessionTimeoutSecs);
      // Stored under "SVC_TKN", the attribute getAuthenticatedUser reads back.
      session.setAttribute("SVC_TKN", resultToken);
    }
    return resultToken == null || !resultToken.isAuthenticatedUser() ? null : resultToken.getUser();  }

  /**
   * Tries the existing session, then basic authentication headers, then the request itself.
   */
  public static User login(HttpServletRequest req) throws LoginException {
    // The order matters. An existing session is reused and touched first, then basic-auth headers,
    // then a login from the request itself.
    User user = getAuthenticatedUser(req, true);
    if (user != null) {
      return user;
    }
    user = getBasicAuthenticatedUser(req);
    if (user != null) {
      return user;
    }
    ServiceToken token = LoginAPIHelper.login(req);
    if (token != null) {
      HttpSession session = req.getSession(true);
      // Unlike the credential login, this path leaves the session timeout unchanged and returns
      // the token's user without checking isAuthenticatedUser.
      session.setAttribute("SVC_TKN", token);
      return token.getUser();
    }
    return null;
  }
}
