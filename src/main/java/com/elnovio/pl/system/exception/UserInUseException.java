package com.elnovio.pl.system.exception;

/**
 * Thrown when a user cannot be removed because other data still refers to it.
 */
public class UserInUseException extends RuntimeException {

  public UserInUseException() {
    super();
  }

  public UserInUseException(String message) {
    super(message);
  }

  public UserInUseException(String message, Throwable cause) {
    super(message, cause);
  }

  public UserInUseException(Throwable cause) {
    super(cause);
  }
}
