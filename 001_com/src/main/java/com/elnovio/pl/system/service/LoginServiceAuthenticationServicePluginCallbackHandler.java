/*
 * Decides whether an internal login attempt succeeds, records the outcome on the user's
 * credential, finds users by credential name and applies path/value updates to them.
 * verifyInternalCredential loads the user by public ID, rejects the attempt while a retry delay or
 * a lockout is running, then hashes and compares the password. A mismatch or a successful login is
 * persisted through a separate system-service transaction. modifyUser swaps the thread's service
 * token for one authenticated as the system-services user for the length of the update, then
 * restores the previous token.
 */
package com.elnovio.pl.system.service;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.UserBase;
import gw.plugin.security.AuthenticationServicePluginCallbackHandler;
import gw.plugin.security.CredentialVerificationResult;
import gw.plugin.security.UserValueNVP;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.xpath.XPathBeanHandler;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.webservices.XMLDataConversionException;
import com.elnovio.util.GWRunnable;

import gw.api.system.PLConfigParameters;

public class LoginServiceAuthenticationServicePluginCallbackHandler implements AuthenticationServicePluginCallbackHandler {

  /**
   * Checks run in a fixed order: unknown user, retry delay, lockout, then password. A waiting or
   * locked user therefore gets no password comparison and no new failed-attempt record.
   */
  public CredentialVerificationResult verifyInternalCredential(String publicId, String rawPassword) {
    final UserBase user = getUser(publicId);

    if (user == null) {
      return CredentialVerificationResult.BAD_USER_ID;
    }

    final Credential credential = user.getCredential();

    // check that login isn't locked
    if ((credential.getFailedTime() != null)
      // if we're out of the retry window, we can still login, otherwise, fail with "wait to retry"
      && (PLDependencies.getSystemClock().currentTimeMillis() - credential.getFailedTime().getTime() < getLoginRetryDelay())) {
      // The retry delay is compared directly against a millisecond difference, so a delay of 5000
      // blocks logins for five seconds after the last failed time.
      return CredentialVerificationResult.WAIT_TO_RETRY;
    }

    // the user is locked out of the account unless this lockout period has expired.  a value of -1 will
    // always lock the user out.
    if (credential.getLockDate() != null) {
      int lockOutPeriod = getLockoutPeriod();

      // The lockout period is multiplied by 1000, so it is in seconds: with 600 and a lock set
      // 300,000 ms ago, 300,000 < 600,000 and the credential stays locked; once 600,000 ms have
      // passed the check falls through to the password comparison.
      if ((lockOutPeriod == -1) || (PLDependencies.getSystemClock().currentTimeMillis() - credential.getLockDate().getTime() < lockOutPeriod * 1000)) {
        return CredentialVerificationResult.CREDENTIAL_LOCKED;
      }
    }

    // lastly, hash and compare the password
    final String hashedPassword = CryptUtil.getSharedInstance().hashPasswordString(rawPassword);
    // The stored password is a hash, so the raw password is hashed with the shared CryptUtil
    // instance and the two are compared as strings.
    if (!hashedPassword.equals(credential.getPassword())) {

      markFailedLogin(user);
      return CredentialVerificationResult.PASSWORD_MISMATCH;
    }

    markSuccessfulLogin(user);
    return CredentialVerificationResult.SUCCESS;
  }

  /**
   * A null result here becomes BAD_USER_ID in verifyInternalCredential.
   */
  private UserBase getUser( final String publicId )
  {
    return (UserBase) PLDependencies.getCoreFinder().baseFindByPublicId(UserBase.TYPE.get(), publicId);
  }

  public String findUser( final String userName )
  {
    UserBase byCredentialName = PLDependencies.getUserFinder().findByCredentialName(userName);
    // Returns the public ID, or null when no user has that credential name.
    return byCredentialName == null ? null : byCredentialName.getPublicID();
  }

  public void modifyUser( final String publicId, UserValueNVP[] pathValues )
  {
    // The current token is saved first so the finally block can put it back whatever happens.
    ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
    ServiceToken authenticatedToken = null;
    try
    {
      Key systemUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
      authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(systemUserId);
      PLDependencies.getCommonDependencies().setServiceToken(authenticatedToken);
      EntityBundleImpl b = new EntityBundleImpl();
      UserBase user = (UserBase) PLDependencies.getCoreFinder().baseFindByPublicId(UserBase.TYPE.get(), publicId);
      // Adding the found user to a new bundle yields the editable copy that the path values are
      // applied to and that commit writes.
      user = b.<UserBase>add(user);
      try
      {
        XPathBeanHandler.setPathValues( user, pathValues );
      }
      catch ( XMLDataConversionException dce )
      {
        // Conversion failures are rethrown unchecked, so the bundle is not committed and the
        // finally block still restores the token.
        throw new RuntimeException( dce );
      }
      b.commit();

    }
    finally
    {
      // Removing the temporary token and restoring the old one in finally keeps the system-user
      // identity from outlasting this call.
      PLDependencies.getServiceTokenManager().removeToken(authenticatedToken);
      PLDependencies.getCommonDependencies().setServiceToken(oldToken);
    }
  }

  private int getLoginRetryDelay() {
    return PLConfigParameters.LoginRetryDelay.getValue().intValue();
  }

  private int getLockoutPeriod() {
    return PLConfigParameters.LockoutPeriod.getValue().intValue();
  }

  private void markFailedLogin(final UserBase user) {

    try {
      // The failure is recorded in its own system-service transaction run in a joined thread; the
      // runnable adds the user to that session's bundle and marks it, with PermCheck set only for
      // its duration. The runnable itself calls no commit.
      ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
        public void run() throws Exception {
          PermCheck.set();
          try {
            final EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();

            final UserBase copyUser = (UserBase) bundle.add(user);
            copyUser.markFailedLogin();

            // ignore bean change events for this commit
            bundle.getCommitOptions().setIgnoreBeanChangeEvents(true);
          } finally {
            PermCheck.clear();
          }
        }
      }), null);
    } catch (TransactionException e) {
      // A TransactionException is wrapped unchecked, so verifyInternalCredential throws instead of
      // returning PASSWORD_MISMATCH when recording fails.
      throw new RuntimeException(e);
    }
  }

  private void markSuccessfulLogin(final UserBase user) {
    // if the successful attempts and/or failed attempts have been saved to the database previously
    // check to be sure that they reflect the current situation.  if not, save new values.

    final Credential credential = user.getCredential();

    // A write is needed only when the credential still carries traces of earlier failures: failed
    // attempts above zero or a failed time. Example: failedAttempts 0 and failedTime null start no
    // transaction at all.
    final boolean successfulAttemptsUnknown = (credential.getFailedAttempts() != null) && (credential.getFailedAttempts().intValue() > 0);
    final boolean failedAttemptsUnknown = (credential.getFailedTime() != null);

    if (successfulAttemptsUnknown || failedAttemptsUnknown) {
      try {
        ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
          public void run() throws Exception {
            PermCheck.set();
            try {
              final EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();

              final UserBase localUser = (UserBase) bundle.add(user);
              localUser.markSuccessfulLogin();

              // ignore bean change events for this commit
              bundle.getCommitOptions().setIgnoreBeanChangeEvents(true);
            } finally {
              PermCheck.clear();
            }
          }
        }), null);

      } catch (TransactionException e) {
        throw new RuntimeException(e);
      }
    }
  }

}
