package com.elnovio.pl.system.exception;

/**
 * Thrown when the server cannot serve a request in its current state.
 */
public class FatalServerException extends RuntimeException {

  public FatalServerException(String message) {
    super(message);
  }
}
