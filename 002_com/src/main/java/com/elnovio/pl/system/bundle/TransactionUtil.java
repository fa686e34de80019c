/*
 * Runs a block in a new bundle as a chosen user. When the current user differs, it swaps in a
 * service token authenticated for that user and restores the old token afterwards. It can also run
 * a block on a bundle while commits are disallowed.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;
import gw.pl.persistence.core.Key;
import gw.transaction.Transaction;

/**
 * Various helpers for initiating EntityBundle transactions
 */
public class TransactionUtil {

  private TransactionUtil() {}

  public static void runWithNewBundleAsSuperUser(final Transaction.BlockRunnable block) {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // When there is no current user or the current user is not a super user, the block runs as the
    // system services user; a current super user runs as itself with no token swap.
    if (currentUser == null || !PLDependencies.getSuperUserIdentifier().isSuperUser(currentUser)) {
      runWithNewBundle(block, PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
    } else {
      Transaction.runWithNewBundle(block);
    }
  }

  public static void runWithNewBundle(final Transaction.BlockRunnable block, Key userId) {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // If the current user already has userId, no token swap is needed.
    if (currentUser != null && currentUser.getID().equals(userId)) {
      Transaction.runWithNewBundle(block);
    } else {
      ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
      ServiceToken newToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(userId);
      try {
        PLDependencies.getCommonDependencies().setServiceToken(newToken);
        Transaction.runWithNewBundle(block);
      } finally {
        // This runs even when the block throws, restoring the caller's token and discarding the
        // temporary one.
        PLDependencies.getCommonDependencies().setServiceToken(oldToken);
        PLDependencies.getServiceTokenManager().removeToken(newToken);
      }
    }
  }

  public static void disallowCommitDuringExecution(Transaction.BlockRunnable block, EntityBundleImpl bundle) {
    // Because the decrement sits in finally, the disallow count returns to its previous value even
    // if the block throws.
    bundle.incrementCommitDisallow();
    try {
      block.run(bundle);
    } finally {
      bundle.decrementCommitDisallow();
    }
  }
}
