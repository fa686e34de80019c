/*
 * Authenticates a user name and password through the login manager to get a session ID, and ends
 * sessions by removing their service token. For web-service callers, WSSLogin first tries to reuse
 * the session that WSSSupport has cached for the user. It falls back to a full login and records
 * the new session with WSSSupport. logout checks the current context's token first and scans all
 * active tokens only when the IDs differ.
 */
package gw.api.webservice.login;

import gw.plugin.security.InactiveUserException;
import gw.plugin.security.LockedCredentialException;
import gw.plugin.security.UserNamePasswordAuthenticationSource;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidSessionException;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.webservices.WSSSupport;

import gw.api.webservice.exception.LoginException;

import javax.security.auth.login.FailedLoginException;

public class LoginAPIHelper {

    /**
     * Login
     * @return The session Id of the successful login
     * @throws LoginException if the login fails
     */
    public static String login(String userName, String password) throws LoginException {

        try {
            ServiceToken token = PLDependencies.getLoginManager().authenticate(new UserNamePasswordAuthenticationSource(userName, password));
            return token.getSessionID();
        } catch (FailedLoginException e) {
            // FailedLoginException is a subclass of javax LoginException, so it must be caught
            // before the general catch below.
            throw LoginException.FailedLoginException(e.getMessage());
        } catch (LockedCredentialException e) {
            throw LoginException.LockedCredentialsException(e.getMessage());
        } catch (InactiveUserException e) {
            throw LoginException.InactiveUserException(e.getMessage());
        } catch (javax.security.auth.login.LoginException e) {
            // Any other JAAS login failure becomes a plain LoginException with the same message.
            throw new LoginException(e.getMessage());
        }
    }

    /**
     * Logout
     */
    public static void logout(String sessionId) {
      ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
      // If the caller is logging out its own session, no scan of the active tokens is needed.
      if (!serviceToken.getSessionID().equals(sessionId)) {
        serviceToken = findServiceTokenBySesssionID(sessionId);
      }
      // Null means no active token has this ID, so an unknown ID is ignored.
      if (serviceToken != null) {
        PLDependencies.getServiceTokenManager().removeToken(serviceToken);
      }
    }

    /**
     * Linear scan that returns the first active token whose session ID matches, or null.
     */
    private static ServiceToken findServiceTokenBySesssionID(String sessionId) {
      ServiceToken[] activeServiceTokens = PLDependencies.getServiceTokenManager().getActiveServiceTokens();
      for (int i = 0; i < activeServiceTokens.length; i++) {
        ServiceToken activeServiceToken = activeServiceTokens[i];
        if (activeServiceToken.getSessionID().equals(sessionId)) {
          return activeServiceToken;
        }
      }
      return null;
    }

    /**
     * Web Service Login
     * @throws LoginException if the login fails
     */
    public static void WSSLogin(String userName, String password) throws LoginException {

        // If the web services session token for the userName is in the hashtable
        // then we don't need to get a new one, unless the password has changed
        String sessionId = WSSSupport.getSessionIdForUser(userName);
        if (sessionId != null) {
            try {
                ServiceToken token = PLDependencies.getServiceTokenManager().unlockToken(sessionId);
                if (token != null) {
                    String cachedPassword = WSSSupport.getPlaintextPasswordForUser(userName);
                    // A null password never matches, and compareTo returning 0 means the two
                    // strings are exactly equal.
                    if (password != null && password.compareTo(cachedPassword) == 0) {
                        // The cached session is reused, and its login count goes up by one.
                        WSSSupport.incrementUserLoginCount(userName);
                        return; // Valid token
                    }
                }
            }
            catch (InvalidSessionException e) {
                // fall through to login method
            }
        }

        // Reached when there is no cached session, the token is null, the password differs, or the
        // session is invalid.
        sessionId = login(userName, password);
        // Caches the password and session so the next WSSLogin can reuse them.
        WSSSupport.establishLogin(userName, password, sessionId);
    }

    /**
     * Web Service Logout
     */
    public static void WSSLogout(String userName) {
        WSSSupport.performLogout(userName);
    }
}
