package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

/**
 * An error thrown if an attempt to add a destination/queue results
 * in a collision with an existing one.
 */
public class DestinationDuplicateException extends DestinationManagerException {

  /**
   * A null id still builds a message, reading "Destination null already exists".
   */
  public DestinationDuplicateException(final Integer destId) {
    super("Destination " + destId + " already exists");
  }

  /**
   * Unchecked, through DestinationManagerException, so callers catching that base type also catch
   * this one.
   */
  public DestinationDuplicateException() {
  }

  public DestinationDuplicateException(final String message) {
    super(message);
  }

  public DestinationDuplicateException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public DestinationDuplicateException(final Throwable cause) {
    super(cause);
  }

  public DestinationDuplicateException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
