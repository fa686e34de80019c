package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

/**
 * Thrown by the DestinationManager when it detects the system is not started
 * and can not be used.
 */
public class DestinationManagerUnavailableException extends DestinationManagerException {
  /**
   * Unchecked, through DestinationManagerException; signals the manager as a whole is not started,
   * as opposed to one destination being stopped.
   */
  public DestinationManagerUnavailableException() {
  }

  public DestinationManagerUnavailableException(final String message) {
    super(message);
  }

  public DestinationManagerUnavailableException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public DestinationManagerUnavailableException(final Throwable cause) {
    super(cause);
  }

  public DestinationManagerUnavailableException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
