package com.elnovio.pl.system.exception;

/**
 * Thrown when a transaction with the same id has already been committed.
 */
public class DBAlreadyExecutedException extends RuntimeException {

  public DBAlreadyExecutedException() {
    super();
  }

  public DBAlreadyExecutedException(String message) {
    super(message);
  }

  public DBAlreadyExecutedException(String message, Throwable cause) {
    super(message, cause);
  }

  public DBAlreadyExecutedException(Throwable cause) {
    super(cause);
  }
}
