package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.pl.persistence.core.Key;
import gw.transaction.Transaction;

public class TransactionUtil {
  /**
   * Executes the specified runnable within the context of a new, nested bundle with the
   * superuser as the current execution user, unless the current running user is already super user.
   * @param runnable the code to execute.
   */
  public static void runWithNewBundleAsSuperUser(Transaction.BlockRunnable runnable) {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // A null current user never counts as super user and falls through to the token swap.
    if (user != null && PLDependencies.getSuperUserIdentifier().isSuperUser(user)) {
      Transaction.runWithNewBundle(runnable);
    } else {
      Key superUserDBID = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
      runWithNewBundle(runnable, superUserDBID);
    }
  }

  public static void runWithNewBundle(Transaction.BlockRunnable runnable, Key userKey) {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();

    // The token swap is skipped when the current user already has the requested key; a null
    // current user always gets a new token.
    if (user != null && user.getID().equals(userKey)) {
      Transaction.runWithNewBundle(runnable);
    } else {
      ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
      // Run under a new token for the given user; the old token is restored afterwards
      ServiceToken superToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(userKey);
      try {
        PLDependencies.getCommonDependencies().setServiceToken(superToken);

        Transaction.runWithNewBundle(runnable);
      } finally {
        // The old token is restored before the temporary one is removed. Both steps run even if
        // the runnable throws.
        PLDependencies.getCommonDependencies().setServiceToken(oldToken);

        PLDependencies.getServiceTokenManager().removeToken(superToken);        
      }
    }
  }

  /**
   * Disallows commit on the bundle during the execution of a runnable. When this method returns, the
   * previous commit behavior is restored.
   * @param runnable the runnable to execute
   * @param bundle the bundle to disallow commit on
   */

  public static void disallowCommitDuringExecution(Transaction.BlockRunnable runnable, EntityBundleImpl bundle) {
    // The finally keeps the increment and decrement paired even when the runnable throws, so
    // nested calls unwind to the prior commit behavior.
    bundle.incrementCommitDisallow();
    try {
      runnable.run(bundle);
    } finally {
      bundle.decrementCommitDisallow();
    }
    
  }

  private TransactionUtil() {}
}
