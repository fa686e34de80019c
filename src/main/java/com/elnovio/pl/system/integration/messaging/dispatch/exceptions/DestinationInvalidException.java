/*
 * SOAP sender exception for an invalid destination; constructors that chain through the
 * no-argument one set status 404.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

import gw.api.webservice.exception.SOAPSenderException;

public class DestinationInvalidException extends SOAPSenderException {
  /**
   * Causes a 404 error in SOAP messaging
   */
  public DestinationInvalidException() {
    withStatus(404);
  }

  public DestinationInvalidException(int destId) {
    this();
    withDisplayKey("Java.Messaging.Destination.Invalid").with("DestId", destId);
  }

  public DestinationInvalidException(final String message, final Throwable cause) {
    this();
    setMessage(message);
    withCause(cause);
  }

  public DestinationInvalidException(final Throwable cause) {
    // Does not chain to this(), so withStatus(404) is not called here; the message is
    // cause.toString() and the error code is this class's name.
    super(cause.toString());

    withCause(cause);
    withErrorCode(getClass().getName());
  }


}
