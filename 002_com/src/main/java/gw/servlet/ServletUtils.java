/*
 * Finds the user behind an HTTP request through a service token kept in the servlet session under
 * "SVC_TKN". The no-argument-extra login tries, in order, a token already in the session, an HTTP
 * Basic authorization header, and finally a request-based login, returning the first user found or
 * null. Token logins store the token in the session and set the session's inactivity timeout to
 * the value returned by touching the token.
 */
package gw.servlet;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.api.webservice.exception.LoginException;
import gw.api.webservice.login.LoginAPIHelper;
import entity.User;
import gw.util.StreamUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

public class ServletUtils {
  private ServletUtils() {}

  /**
   * With touch false, the session's token is only matched by session ID against the active tokens
   * and left as it is; with touch true it is unlocked and touched, and the session timeout is
   * reset. Null results when there is no session, no token, or no authenticated user.
   */
  public static User getAuthenticatedUser(HttpServletRequest req, boolean touch) {
    ServiceToken reqST;
    ServiceToken rtnST = null;
    // getSession(false) avoids creating a session just to look for a token.
    HttpSession session = req == null ? null : req.getSession(false);

    if (session != null) {
      if (null != (reqST = (ServiceToken) session.getAttribute("SVC_TKN"))) {
        if (!touch) {
          for (ServiceToken tstST : PLDependencies.getServiceTokenManager().getActiveServiceTokens()) {
            if (reqST.getSessionID().equals(tstST.getSessionID())) {
              rtnST = tstST;
              break;
            }
          }
        } else {
          rtnST = PLDependencies.getServiceTokenManager().unlockToken(reqST.getSessionID());
          if (rtnST != null) {
            int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(rtnST);
            session.setMaxInactiveInterval(sessionTimeoutSecs);
          }
        }
      }
    }

    return rtnST != null && rtnST.isAuthenticatedUser() ? rtnST.getUser() : null;
  }

  public static User getBasicAuthenticatedUser(HttpServletRequest req) throws LoginException {
    String authHeader = req.getHeader("authorization");

    // The scheme is matched case-insensitively, and the six characters of "basic " are skipped
    // before Base64 decoding.
    if (authHeader != null && authHeader.toLowerCase().startsWith("basic ")) {
      String fullAuth = StreamUtil.toString(Base64.decodeBase64(authHeader.substring(6)));
      // A limit of 2 splits only at the first colon, so a password may contain colons: "ann:a:b"
      // gives user "ann" and password "a:b".
      String[] unamePasswd = fullAuth.split(":", 2);
      return login(req, unamePasswd[0], unamePasswd[1]);
    }

    return null;
  }

  public static User login(HttpServletRequest req, String userName, String password) throws LoginException {
    String sessionId = LoginAPIHelper.login(userName, password);
    ServiceToken rtnST = PLDependencies.getServiceTokenManager().unlockToken(sessionId);
    if (rtnST != null) {
      int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(rtnST);
      // A session is created here if needed, because the token must be stored for later requests.
      HttpSession session = req.getSession(true);
      session.setMaxInactiveInterval(sessionTimeoutSecs);
      session.setAttribute("SVC_TKN", rtnST);
    }
    return rtnST != null && rtnST.isAuthenticatedUser() ? rtnST.getUser() : null;
  }

  public static User login(HttpServletRequest req) throws LoginException {
    User user = getAuthenticatedUser(req, true);
    if (user != null) {
      return user;
    } else {
      user = getBasicAuthenticatedUser(req);
      if (user != null) {
        return user;
      } else {
        // Unlike the other paths, this token is stored without touching it or changing the session
        // timeout.
        ServiceToken token = LoginAPIHelper.login(req);
        if (token != null) {
          HttpSession session = req.getSession(true);
          session.setAttribute("SVC_TKN", token);
          return token.getUser();
        } else {
          return null;
        }
      }
    }
  }
}
