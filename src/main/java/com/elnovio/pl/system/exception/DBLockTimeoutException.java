package com.elnovio.pl.system.exception;

/**
 * An exception thrown when the database detects a lock timeout on an operation.
 */
public class DBLockTimeoutException extends DBException {

  public DBLockTimeoutException(String message, Throwable except) {
    super(message, except);
  }

  public DBLockTimeoutException(String message) {
    super(message);
  }

  /**
   * Returns true, so callers group lock timeouts with deadlocks, not with other database errors.
   */
  public boolean isDeadlockOrLockTimeOutException() {
    return true;
  }
}
