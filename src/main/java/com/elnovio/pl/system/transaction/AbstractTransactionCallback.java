package com.elnovio.pl.system.transaction;

/**
 * No-op base class, so subclasses override only the callbacks they care about.
 */
public class AbstractTransactionCallback implements TransactionCallback {
  @Override
  public void beforeCommit() {
    // do nothing
  }

  @Override
  public void afterCommit() {
    // do nothing
  }

  @Override
  public void afterRollback() {
    // do nothing
  }
}
