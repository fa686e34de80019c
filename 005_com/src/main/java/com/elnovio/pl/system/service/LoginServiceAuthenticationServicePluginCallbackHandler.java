/*
 * Checks a user's internal password and edits user fields by path for a security plugin.
 * verifyInternalCredential looks the user up by public id and checks, in order, the retry delay
 * after a failure, the lockout and then the password hash. A failed or successful attempt is
 * recorded by markFailedLogin or markSuccessfulLogin, each in its own system-service transaction.
 * modifyUser runs under a temporary service token for the system services user and restores the
 * caller's token in a finally block.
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

  @Override
  public CredentialVerificationResult verifyInternalCredential(final String publicId, final String rawPassword)
  {
    // The lookup is by public id through the core finder, so a credential name must first be
    // turned into a public id with findUser.
    final User user = getUser(publicId);

    if (user == null) {
      // the user specified doesn't exist
      return CredentialVerificationResult.BAD_USER_ID;
    }

    final Credential credential = user.getCredential();

    // check for failed retry delay
    if (credential.getFailedTime() != null &&
        (PLDependencies.getSystemClock().currentTimeMillis() - credential.getFailedTime().getTime()) < getLoginRetryDelay()) {
      return CredentialVerificationResult.WAIT_TO_RETRY;
    }

    // check for locked
    if (credential.getLockDate() != null) {
      // LockoutPeriod is taken as seconds (times 1000), and -1 means the lock never expires. For
      // example, with 600 and a lock set 300000 ms ago, 300000 < 600000, so the credential is
      // still locked. Once the period has passed, control falls through to the password check, and
      // the lock date is not cleared here.
      int lockOutPeriod = getLockoutPeriod();
      if (lockOutPeriod == -1 ||
          (PLDependencies.getSystemClock().currentTimeMillis() - credential.getLockDate().getTime()) < (lockOutPeriod * 1000)) {
        return CredentialVerificationResult.CREDENTIAL_LOCKED;
      }
    }

    //
    // Compare the stored password with the raw password specified.  Our convention is to store
    // a one-way hash of the password.
    //
    final String hashedPassword = CryptUtil.getSharedInstance().hashPasswordString(rawPassword);
    // The stored password must be a hash made by the same CryptUtil hashing, or every comparison
    // fails.
    if (!hashedPassword.equals(credential.getPassword())) {
      markFailedLogin(user);
      return CredentialVerificationResult.PASSWORD_MISMATCH;
    }

    markSuccessfulLogin(user);

    return CredentialVerificationResult.SUCCESS;
  }

  private User getUser(String publicId)
  {
    User user = (User) PLDependencies.getCoreFinder().baseFindByPublicId(User.TYPE.get(), publicId);
    return user;
  }

  @Override
  public String findUser(final String userName) {
    final User byCredentialName = PLDependencies.getUserFinder().findByCredentialName(userName);
    return byCredentialName == null ? null : byCredentialName.getPublicID();
  }

  public void modifyUser(final String publicId, final UserValueNVP[] pathValues) {
    final ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
    ServiceToken authenticatedToken = null;
    try {
      final Key systemUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
      authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(systemUserId);
      PLDependencies.getCommonDependencies().setServiceToken(authenticatedToken);
      final EntityBundleImpl b = new EntityBundleImpl();
      User user = (User) PLDependencies.getCoreFinder().baseFindByPublicId(User.TYPE.get(), publicId);
      // add returns the bundle's own copy of the user, and path values must be set on that copy so
      // that commit writes them.
      user = b.add(user);
      try {
        XPathBeanHandler.setPathValues(user, pathValues);
      } catch (final XMLDataConversionException dce) {
        // The checked conversion error is wrapped, so the bundle is never committed and the
        // finally block still restores the token.
        throw new RuntimeException(dce);
      }
      b.commit();
    } finally {
      PLDependencies.getServiceTokenManager().removeToken(authenticatedToken);
      PLDependencies.getCommonDependencies().setServiceToken(oldToken);
    }
  }

  private int getLoginRetryDelay() {
    return PLConfigParameters.LoginRetryDelay.getValue();
  }

  private int getLockoutPeriod() {
    return PLConfigParameters.LockoutPeriod.getValue();
  }

  private void markFailedLogin(final User user) {
    // this must be a separate thread so that the changes to the user are committed even if the
    // calling transaction (login) fails
    try {
      // The work runs in a SystemServiceTransaction through executeInJoinedThread. Its own bundle
      // and commit are separate from the caller's.
      ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
        public void run() throws Exception {
          // PermCheck is set only for the body of this transaction and is cleared in finally, even
          // if markFailedLogin throws.
          PermCheck.set();
          try {
            final EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
            final User copyUser = bundle.add(user);
            InternalMethods.asUserInternal(copyUser).markFailedLogin();
          } finally {
            PermCheck.clear();
          }
        }
      }
      ),
          null);
    } catch (final TransactionException e) {
      throw new RuntimeException(e);
    }
  }

  private void markSuccessfulLogin(final User user) {
    final Credential credential = user.getCredential();
    // The write is skipped when there is no positive failure count and no failure time, so a clean
    // login opens no extra transaction.
    if (((credential.getFailedAttempts() != null) && (credential.getFailedAttempts() > 0)) || (credential.getFailedTime() != null)) {
      try {
        ServerDependencies.getTransactionManager().executeInJoinedThread(
          new SystemServiceTransaction(new GWRunnable() {
            public void run() throws Exception {
              PermCheck.set();
              try {
                final EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
                final User localUser = bundle.add(user);
                InternalMethods.asUserInternal(localUser).markSuccessfulLogin();
              } finally {
                PermCheck.clear();
              }
            }
          }
          ),
          null);
      } catch (final TransactionException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
