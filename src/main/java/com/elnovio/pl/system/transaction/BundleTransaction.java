package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.EntityBundleImpl;

/**
 * Commits a bundle that is already filled: the transaction runs no operation of its own, so the
 * session commits what the bundle holds. It runs as the user active in this thread when it is
 * built.
 */
public class BundleTransaction extends Transaction {

  public BundleTransaction(EntityBundleImpl bundle) {
    super(bundle, getActiveUserToken());
  }

  @Override
  public void run() throws Exception {
    // Nothing to do: the changes are already in the bundle.
  }
}
