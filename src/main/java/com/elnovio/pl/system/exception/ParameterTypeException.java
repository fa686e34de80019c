package com.elnovio.pl.system.exception;

/**
 * Thrown when a parameter passed to a process is not of the type it requires.
 */
public class ParameterTypeException extends RuntimeException {

  public ParameterTypeException() {
    super();
  }

  public ParameterTypeException(String message) {
    super(message);
  }

  public ParameterTypeException(String message, Throwable cause) {
    super(message, cause);
  }

  public ParameterTypeException(Throwable cause) {
    super(cause);
  }
}
