package com.elnovio.pl.system.transaction;

/**
 * A callback that is notified about transaction events.
 */
public interface TransactionCallback {

  /**
   * Called before commit of a transaction. This method may throw an exception to interrupt
   * the commit.
   */
  void beforeCommit();

  /**
   * Called after successful commmit.
   */
  void afterCommit();

  /**
   * Called after rollback (commit aborted for some reason).
   */
  void afterRollback();

}
