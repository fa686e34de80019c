/*
 * Keeps per-user login state in three static maps: the plaintext password and session id from the
 * most recent login, and a count of logins not yet logged out. establishLogin overwrites the
 * password and session id and adds one to the count; performLogout subtracts one and, when the
 * count reaches zero, removes the service token for the stored session id and then drops all three
 * entries. Every method is static synchronized, so each read-then-write step on the maps runs
 * under the one class lock.
 */
package com.elnovio.pl.system.webservices;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.service.context.ServiceTokenManager;

import java.util.HashMap;
import java.util.Map;

public class WSSSupport {
  private static Map        _userNameToPlaintextPassword = new HashMap();  // userName to password
  private static Map        _userNameToSessionId         = new HashMap();  // userName to session id
  private static Map        _userNameToLoginCount        = new HashMap();  // userName to instance count of (total) login calls for userName

  public static synchronized String getPlaintextPasswordForUser (String userName) {
    return (String) _userNameToPlaintextPassword.get(userName);
  }

  public static synchronized String getSessionIdForUser (String userName) {
    return (String) _userNameToSessionId.get(userName);
  }

  /**
   * An unknown user yields 0 rather than null, so the increment and decrement below can do
   * arithmetic without a null check.
   */
  public static synchronized Integer getUserLoginCount (String userName) {
    Integer retVal = (Integer) _userNameToLoginCount.get(userName);

    if (retVal == null) {
      retVal = 0;
    }

    return retVal;
  }

  public static synchronized void incrementUserLoginCount (String userName) {
    Integer currentCount = getUserLoginCount(userName);
    Integer newCount     = currentCount + 1;
    _userNameToLoginCount.put(userName, newCount);
  }

  /**
   * Floored at zero: a logout for a user with no recorded login stores 0 instead of -1, and
   * performLogout then removes that entry straight away.
   */
  public static synchronized void deccrementUserLoginCount (String userName) {
    Integer currentCount  = getUserLoginCount(userName);
    int     newVal        = currentCount.intValue() - 1;
    if (newVal < 0) {
      newVal = 0;
    }

    Integer newCount = newVal;
    _userNameToLoginCount.put(userName, newCount);
  }

  /**
   * A repeat login replaces the stored password and session id, so only the latest session id is
   * left to clean up on the final logout.
   */
  public static synchronized void establishLogin (String userName, String password, String sessionId) {
    _userNameToPlaintextPassword.put(userName, password);
    _userNameToSessionId.put(userName, sessionId);
    incrementUserLoginCount(userName);
  }

  public static synchronized void performLogout (String userName) {
    deccrementUserLoginCount(userName);

    // mappings are only dropped once the last login for the user has logged out
    if (getUserLoginCount(userName) == 0) {
      String sessionId = getSessionIdForUser(userName);

      // The token is removed only when a session id is stored and unlockToken returns a token for
      // it; otherwise the code goes straight to dropping the mappings.
      if (sessionId != null) {
        ServiceTokenManager  tokenMgr = PLDependencies.getServiceTokenManager();
        ServiceToken         token    = tokenMgr.unlockToken(sessionId);
        if (token != null) {
          tokenMgr.removeToken(token);
        }
      }

      _userNameToPlaintextPassword.remove(userName);
      _userNameToSessionId.remove(userName);
      _userNameToLoginCount.remove(userName);
    }
  }

}
