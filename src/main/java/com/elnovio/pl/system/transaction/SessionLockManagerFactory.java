package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.dependency.ServerDependencies;

/**
 * Gives the lock manager of the session open in this thread, so the locks live as long as the
 * transaction that takes them.
 */
public class SessionLockManagerFactory implements DBLockManagerFactory {

  public static void init() {
    ServerDependencies.setLockManagerFactory( new SessionLockManagerFactory() );
  }

  public DBLockManager getLockManager() {
    return ServerDependencies.getTransactionManager().getSession().getLockManager();
  }
}
