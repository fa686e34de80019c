package com.elnovio.external;

/**
 * Carries a checked exception thrown by an internal method out of a call through the external API.
 */
public class GenericCheckedException extends RuntimeException {
  public GenericCheckedException(Exception cause) {
    super(cause);
  }
}
