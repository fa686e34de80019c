package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

/**
 * An exception that gets thrown when something tries to access the messaging
 * subsystem when it is in a bad state (stopped, shutting-down, etc).  It
 * is a special case of IllegalStateException.
 */
public class MessagingUnavailableException extends IllegalStateException {
  /**
   * Any code catching IllegalStateException also catches this; it is not a
   * DestinationManagerException.
   */
  public MessagingUnavailableException() {
  }

  public MessagingUnavailableException(final String s) {
    super(s);
  }

  public MessagingUnavailableException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public MessagingUnavailableException(final Throwable cause) {
    super(cause);
  }
}
