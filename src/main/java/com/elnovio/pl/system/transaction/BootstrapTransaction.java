package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.security.PermCheck;

import gw.pl.util.GWRunnable;

/**
 * A transaction that runs the supplied operation with {@link PermCheck} set
 * for the duration of the operation, clearing it afterwards.
 */
public final class BootstrapTransaction extends Transaction {
  private GWRunnable _operation;

  /**
   * Public constructor. Constructs an empty entity
   * bundle with an associated commit options and sets the operation for this
   * transaction to be the supplied runnable.
   *
   * @param operation the GWRunnable object to be run
   */
  public BootstrapTransaction(GWRunnable operation) {
    // Each transaction gets a fresh bundle carrying default CommitOptions.
    this(operation, makeBundle());
  }

  /**
   * Public constructor. Sets the operation to be the supplied runnable.
   *
   * @param operation the GWRunnable object to be run
   * @param bundle    the bundle for this transaction
   */
  public BootstrapTransaction(GWRunnable operation, EntityBundleImpl bundle) {
    // No service token is passed for this transaction.
    super(bundle, null);
    // The check runs after super(), so the bundle is already attached when a null operation is
    // rejected.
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
  public void run() throws Exception {
    // PermCheck is cleared in finally so that an operation that throws never leaves it set on this
    // thread.
    PermCheck.set();
    try {
      _operation.run();
    } finally {
      PermCheck.clear();
    }
  }
}
