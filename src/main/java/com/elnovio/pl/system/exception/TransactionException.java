package com.elnovio.pl.system.exception;

/**
 * Thrown when a database transaction cannot be run, committed or rolled back. The cause is the failure inside it.
 */
public class TransactionException extends Exception {

  public TransactionException() {
    super();
  }

  public TransactionException(String message) {
    super(message);
  }

  public TransactionException(String message, Throwable cause) {
    super(message, cause);
  }

  public TransactionException(Throwable cause) {
    super(cause);
  }
}
