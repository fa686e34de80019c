package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

/**
 * A generic superclass of all the Destination problems that can occur.  Other errors
 * are subclasses of this one.
 */
public class DestinationManagerException extends RuntimeException {
  /**
   * Unchecked base for the destination manager errors; catching it does not cover
   * DestinationInvalidException or MessagingUnavailableException, which extend other types.
   */
  public DestinationManagerException() {
  }

  public DestinationManagerException(final String message) {
    super(message);
  }

  public DestinationManagerException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public DestinationManagerException(final Throwable cause) {
    super(cause);
  }

  public DestinationManagerException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
