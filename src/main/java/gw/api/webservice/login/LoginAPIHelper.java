/*
 * Turns a username and password, or an HTTP request, into an authenticated session through the
 * platform login manager, and ends sessions by removing their service token. Both login paths map
 * each specific login failure to the matching kind of web service LoginException. The WSS login
 * first tries to reuse a session already recorded for the user, and falls back to a fresh login
 * that it then records.
 */
package gw.api.webservice.login;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidSessionException;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.webservices.WSSSupport;

import gw.api.webservice.exception.LoginException;
import gw.plugin.security.InactiveUserException;
import gw.plugin.security.LockedCredentialException;
import gw.plugin.security.UserNamePasswordAuthenticationSource;

import javax.security.auth.login.FailedLoginException;
import javax.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class LoginAPIHelper {

  /**
   * The generic javax LoginException is caught last so that narrower failures keep their own
   * kinds; FailedLoginException is one of its subclasses.
   */
  public static String login(String username, String password)
      throws LoginException
  {

    try {
      UserNamePasswordAuthenticationSource passwordTicket = new UserNamePasswordAuthenticationSource(username, password);
      ServiceToken serviceToken = PLDependencies.getLoginManager().authenticate(passwordTicket);
      return serviceToken.getSessionID();
    } catch (FailedLoginException fle) {
      throw LoginException.FailedLoginException(fle.getMessage());
    } catch (LockedCredentialException lce) {
      throw LoginException.LockedCredentialsException(lce.getMessage());
    } catch (InactiveUserException iue) {
      throw LoginException.InactiveUserException(iue.getMessage());
    } catch (javax.security.auth.login.LoginException le) {
      throw new LoginException(le.getMessage());
    }
  }

  /**
   * Returns the current service token only when it exists and belongs to an authenticated user;
   * otherwise it returns null rather than throwing.
   */
  public static ServiceToken login(HttpServletRequest httpRequest) throws LoginException
  {
    try {
      PLDependencies.getLoginManager().login(httpRequest);
      ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
      if (serviceToken != null && serviceToken.isAuthenticatedUser()) {
        return serviceToken;
      }
    } catch (FailedLoginException fle) {
      throw LoginException.FailedLoginException(fle.getMessage());
    } catch (LockedCredentialException lce) {
      throw LoginException.LockedCredentialsException(lce.getMessage());
    } catch (InactiveUserException iue) {
      throw LoginException.InactiveUserException(iue.getMessage());
    } catch (javax.security.auth.login.LoginException le) {
      throw new LoginException(le.getMessage());
    }
    return null;
  }

  public static void logout(String sessionId)
  {
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    // The current token is removed when its session matches. With no current token at all, no
    // search runs and nothing is removed.
    if ((serviceToken != null) && (!serviceToken.getSessionID().equals(sessionId))) {
      serviceToken = findServiceTokenBySesssionID(sessionId);
    }
    if (serviceToken != null)
      PLDependencies.getServiceTokenManager().removeToken(serviceToken);
  }

  /**
   * Returns the first active token whose session ID equals sessionId, or null when none match.
   */
  private static ServiceToken findServiceTokenBySesssionID(String sessionId)
  {
    ServiceToken[] activeTokens = PLDependencies.getServiceTokenManager().getActiveServiceTokens();
    for (int i = 0; i < activeTokens.length; i++) {
      ServiceToken activeToken = activeTokens[i];
      if (activeToken.getSessionID().equals(sessionId)) {
        return activeToken;
      }
    }
    return null;
  }

  public static String WSSLogin(String userName, String password)
      throws LoginException
  {
   
    // A recorded session is reused only if its token unlocks and the password matches. In that
    // case the same session ID comes back and the login count rises; otherwise control falls
    // through to a fresh login.
    String sessionID = WSSSupport.getSessionIdForUser(userName);
    if (sessionID != null)
      try {
        ServiceToken sessionToken = PLDependencies.getServiceTokenManager().unlockToken(sessionID);
        if (sessionToken != null) {
          String existingPassword = WSSSupport.getPlaintextPasswordForUser(userName);
          // A null on either side never matches, and the UTF-8 bytes are compared in time that
          // does not depend on where they first differ.
          if ((password != null) && (existingPassword != null)
              && MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8),
                                       existingPassword.getBytes(StandardCharsets.UTF_8))) {
            WSSSupport.incrementUserLoginCount(userName);
            return sessionToken.getSessionID();
          }
        }
      } catch (InvalidSessionException e){
        // stale session: fall through to a fresh login
      }

    // A failed login throws here, so establishLogin runs only after a successful authentication.
    sessionID = login(userName, password);
    WSSSupport.establishLogin(userName, password, sessionID);
    return sessionID;
  }

  public static void WSSLogout(String userName)
  {
    WSSSupport.performLogout(userName);
  }
}
