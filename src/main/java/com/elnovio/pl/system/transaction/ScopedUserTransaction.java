/*
 * Runs an operation under a service token made for the given user. The token is created by login
 * while the constructor chains to UserTransaction, and run always removes it in its finally block,
 * even when the operation throws.
 */
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

/**
 * Runs an operation as the given user: an authenticated service token is created
 * when the transaction is constructed and removed after the operation has run.
 */
public class ScopedUserTransaction extends UserTransaction {
  private GWRunnable _operation;

  public ScopedUserTransaction(Key userId, GWRunnable operation) {
    this(makeBundle(), userId, operation);
  }

  public ScopedUserTransaction(EntityBundleImpl bundle, Key userId, GWRunnable operation) {
    // login runs as an argument before super, so a null operation is rejected only after the token
    // exists.
    super(bundle, login(userId));
    if (operation == null) {
      throw new NullPointerException("Expected non-null operation");
    }

    _operation = operation;
  }

  private static EntityBundleImpl makeBundle() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    CommitOptions commit = new CommitOptions();
    bundle.setCommitOptions(commit);
    return bundle;
  }

  @Override
  public final void run() throws Exception {
    try {
      _operation.run();
    } finally {
      logout();
    }
  }

  private static ServiceToken login(Key userId)
  {
    return PLDependencies.getServiceTokenManager().createAuthenticatedToken(userId);
  }

  private void logout()
  {
    // Removes the token that the base transaction kept from the constructor.
    PLDependencies.getServiceTokenManager().removeToken(getServiceToken());
  }
}
