package com.elnovio.pl.system.exception;

/**
 * An exception thrown when the database detects a deadlock on an operation.
 * Sybase raises when a lock is chosen as the deadlock victim
 */
public class DBLockNotFoundException extends DBException {

  public DBLockNotFoundException(String message, Throwable except) {
    super(message, except);
  }

  public DBLockNotFoundException(String message) {
    super(message);
  }

  /**
   * Counted as a deadlock or lock timeout, in line with the deadlock-victim case in the class
   * comment.
   */
  public boolean isDeadlockOrLockTimeOutException() {
    return true;
  }
}
