package com.elnovio.pl.system.exception;

/**
 * Thrown when a transaction is started on a thread that already has one.
 */
public class NestedTransactionException extends TransactionException {

  public NestedTransactionException() {
    super();
  }

  public NestedTransactionException(String message) {
    super(message);
  }

  public NestedTransactionException(String message, Throwable cause) {
    super(message, cause);
  }

  public NestedTransactionException(Throwable cause) {
    super(cause);
  }
}
