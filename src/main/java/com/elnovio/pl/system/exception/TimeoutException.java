package com.elnovio.pl.system.exception;

/**
 * Thrown when waiting for another server or thread takes longer than allowed.
 */
public class TimeoutException extends RuntimeException {

  public TimeoutException() {
    super();
  }

  public TimeoutException(String message) {
    super(message);
  }

  public TimeoutException(String message, Throwable cause) {
    super(message, cause);
  }

  public TimeoutException(Throwable cause) {
    super(cause);
  }
}
