package com.elnovio.pl.system.exception;

/**
 * Thrown when a session id is unknown or has expired.
 */
public class InvalidSessionException extends RuntimeException {

  public InvalidSessionException() {
    super();
  }

  public InvalidSessionException(String message) {
    super(message);
  }

  public InvalidSessionException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvalidSessionException(Throwable cause) {
    super(cause);
  }
}
