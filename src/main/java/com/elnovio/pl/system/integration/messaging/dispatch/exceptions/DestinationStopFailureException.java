/*
 * Unchecked destination-manager exception whose constructors each forward their arguments
 * unchanged to DestinationManagerException, so callers need not declare it.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

public class DestinationStopFailureException extends DestinationManagerException {
  public DestinationStopFailureException() {
  }

  public DestinationStopFailureException(final String message) {
    super(message);
  }

  public DestinationStopFailureException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public DestinationStopFailureException(final Throwable cause) {
    super(cause);
  }

  /**
   * The suppression and writable-stack-trace flags pass through to RuntimeException's
   * four-argument constructor.
   */
  public DestinationStopFailureException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
