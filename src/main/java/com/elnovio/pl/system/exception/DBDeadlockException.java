package com.elnovio.pl.system.exception;

/**
 * An exception thrown when the database detects a deadlock on an operation.
 */
public class DBDeadlockException extends DBException {

  public DBDeadlockException(String message, Throwable except) {
    super(message, except);
  }

  public DBDeadlockException(String message) {
    super(message);
  }

  /**
   * Overrides the DBException default of false, so callers treat a deadlock like a lock timeout.
   */
  public boolean isDeadlockOrLockTimeOutException() {
    return true;
  }
}
