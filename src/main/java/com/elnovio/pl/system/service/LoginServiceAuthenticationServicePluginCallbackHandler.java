/*
 * Checks a login for a user found by public id against the stored password hash, enforcing a retry
 * delay after a failed attempt and a lockout window after a lock. Failed and successful logins are
 * recorded by the private mark helpers, each in its own system-service transaction with permission
 * checks set for its duration. The class also maps a login name to a public id and applies
 * path/value updates to a user under a temporary system-services token.
 */
package com.elnovio.pl.system.service;

import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.xpath.XPathBeanHandler;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import entity.Credential;
import entity.User;

import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.plugin.security.AuthenticationServicePluginCallbackHandler;
import gw.plugin.security.CredentialVerificationResult;
import gw.plugin.security.UserValueNVP;

public class LoginServiceAuthenticationServicePluginCallbackHandler implements AuthenticationServicePluginCallbackHandler {

  /**
   * Checks run in a fixed order: unknown user, retry wait, lock, then password. A wait or lock
   * result returns before any hashing, so no failed attempt is recorded for it.
   */
  public CredentialVerificationResult verifyInternalCredential(String publicId, String rawPassword) {
    // lookup the user
    User user = getUser(publicId);

    if (user == null) {
      return CredentialVerificationResult.BAD_USER_ID;
    }

    // the credential entity "failedtime" field contains the last failed login
    Credential credential = user.getCredential();

    if (credential.getFailedTime() != null) {
      // The elapsed time since the last failure is in milliseconds and is compared directly with
      // the retry delay value. For example, a failure 10,000 ms ago with a delay of 15,000 gives
      // WAIT_TO_RETRY.
      if ((PLDependencies.getSystemClock().currentTimeMillis() - credential.getFailedTime().getTime()) < getLoginRetryDelay()) {
        // Not enough time has passed since last failed login, do not try again
        return CredentialVerificationResult.WAIT_TO_RETRY;
      }
    }

    if (credential.getLockDate() != null) {
      int lockOutPeriod = getLockoutPeriod();
      // -1 keeps the credential locked no matter how much time has passed; otherwise the period is
      // in seconds. For example, with a period of 300, a lock made 200,000 ms ago is still inside
      // 300,000 ms, so the result is CREDENTIAL_LOCKED; after 300 s the code goes on to the
      // password check.
      if ((lockOutPeriod == -1) || (
              PLDependencies.getSystemClock().currentTimeMillis()- credential.getLockDate().getTime()) < lockOutPeriod * 1000) {
        // marked locked, and still in the locked-out period
        return CredentialVerificationResult.CREDENTIAL_LOCKED;
      }
    }

    // Hash the password and compare it with the stored one.
    CryptUtil cu = CryptUtil.getSharedInstance();
    String hashedPassword = cu.hashPasswordString(rawPassword);
    // Only the hashes are compared, as exact strings; the raw password is never compared with the
    // stored value.
    if (!hashedPassword.equals(credential.getPassword())) {
      // record bad passwords
      markFailedLogin(user);
      // The failure has already been committed in its own transaction by the time this returns.
      return CredentialVerificationResult.PASSWORD_MISMATCH;

    }

    // Authenticated
    markSuccessfulLogin(user);

    return CredentialVerificationResult.SUCCESS;
  }

  private User getUser(String publicId) {
    // verifyInternalCredential treats a null result as an unknown user id.
    return (User) PLDependencies.getCoreFinder().baseFindByPublicId(User.TYPE.get(), publicId);
  }
  
  public String findUser(String loginName) {
    User user = PLDependencies.getUserFinder().findByCredentialName(loginName);
    // Returns null when the finder returns no user for this credential name.
    return user == null ? null : user.getPublicID();
  }
  
  /**
   * For the length of the update, the caller's service token is swapped for an authenticated token
   * of the system-services user. The finally block removes that token and restores the previous
   * one even if the lookup, the conversion or the commit throws.
   */
  public void modifyUser(String publicID, UserValueNVP[] pathValues) {
    ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
    // Starting at null lets the finally block run even if token creation fails; the manager's
    // removeToken ignores a null token.
    ServiceToken token = null;    
    try {
      Key key = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
      token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(key);
      PLDependencies.getCommonDependencies().setServiceToken(token);
      EntityBundleImpl bundle = new EntityBundleImpl();
      
      // Ensure that we always add the user into the bundle, otherwise the commit won't include any information!
      User user = ((User) PLDependencies.getCoreFinder().baseFindByPublicId(User.TYPE.get(), publicID));
      // The path values are written to the instance returned by add, which is the one the bundle
      // tracks, not to the instance the finder returned.
      user = bundle.add(user);
      
      try {
        XPathBeanHandler.setPathValues(user, pathValues);
      } catch (XMLDataConversionException dce) {
        // The checked conversion failure is rethrown unchecked before commit, so none of the
        // values are stored.
        throw new RuntimeException(dce);
      }
      
      bundle.commit();
    } finally {
      PLDependencies.getServiceTokenManager().removeToken(token);
      PLDependencies.getCommonDependencies().setServiceToken(oldToken);
    }
  }

  private int getLoginRetryDelay() {
    return gw.api.system.PLConfigParameters.LoginRetryDelay.getValue().intValue();
  }
  
  private int getLockoutPeriod() {
    return gw.api.system.PLConfigParameters.LockoutPeriod.getValue().intValue();
  } 
  
  /**
   * Runs in a separate system-service transaction on a joined thread, so the failure record is
   * committed independently of the caller. PermCheck is set inside the work and cleared in
   * finally.
   */
  private void markFailedLogin(final User user) {
    try {
      ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
        public void run() {
          PermCheck.set();
          try {
          EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
          // The user comes from outside this transaction, so it must be added to the session
          // bundle and only the returned copy modified.
          User copyUser = bundle.add(user);
          InternalMethods.asUserInternal(copyUser).markFailedLogin();
          } finally {
            PermCheck.clear();
          }
        }
      }), null); // Use null transaction name
    } catch (TransactionException e) {
      // A transaction failure propagates unchecked, so verifyInternalCredential throws instead of
      // returning PASSWORD_MISMATCH.
      throw new RuntimeException(e);
    }
  }
  
  private void markSuccessfulLogin(final User user) {
    Credential credential = user.getCredential();
    // A transaction is opened only when there is something to reset: a positive failed-attempt
    // count or a recorded failure time. A user with a clean record causes no write.
    if ((credential.getFailedAttempts() != null && credential.getFailedAttempts() > 0) ||
         credential.getFailedTime() != null) {
      try {
        ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
          public void run() {
            PermCheck.set();
            try {
            EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
            User localUser = bundle.add(user);
            InternalMethods.asUserInternal(localUser).markSuccessfulLogin();
            } finally {
              PermCheck.clear();
            }
          }
        }), null); // Use null transaction name
      } catch (TransactionException e) {
        throw new RuntimeException(e);
      }
    }   
  }
}
