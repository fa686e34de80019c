package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.util.GWRunnable;

public final class SystemServiceTransaction extends ScopedUserTransaction{

  /**
   * Creates a new system services transaction.
   * @param operation  a method that performs some persistence transaction work
   */
  public SystemServiceTransaction(GWRunnable operation) {
    // Runs the operation as the system services user with its own fresh bundle.
    super(makeBundle(), PLDependencies.getSuperUserIdentifier().getSystemServicesUserId(), operation);
  }

  /**
   * Each transaction gets a new bundle with new CommitOptions, so options are never shared between
   * these transactions.
   */
  private static EntityBundleImpl makeBundle() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.setCommitOptions(new CommitOptions());
    return bundle;
  }

}
