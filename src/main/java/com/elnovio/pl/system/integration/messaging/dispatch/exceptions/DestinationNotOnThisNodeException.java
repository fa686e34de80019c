package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

/**
 * An error thrown by the DestinationManager if it is asked to run code that
 * requires the queue/destination to be on this node, but it is not.
 */
public class DestinationNotOnThisNodeException extends DestinationManagerException {
  /**
   * Unchecked, through DestinationManagerException; a handler for the base type catches it along
   * with the other destination errors.
   */
  public DestinationNotOnThisNodeException() {
  }

  public DestinationNotOnThisNodeException(final String message) {
    super(message);
  }

  public DestinationNotOnThisNodeException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public DestinationNotOnThisNodeException(final Throwable cause) {
    super(cause);
  }

  public DestinationNotOnThisNodeException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
