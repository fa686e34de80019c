package com.elnovio.pl.system.transaction;

/**
 * Gives the DBLockManager that holds the database locks of the running transaction; held in
 * ServerDependencies.
 */
public interface DBLockManagerFactory {
  DBLockManager getLockManager();
}
