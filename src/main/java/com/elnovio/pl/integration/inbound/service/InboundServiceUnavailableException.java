package com.elnovio.pl.integration.inbound.service;

/**
 * Thrown when a configured inbound integration service (work agent) cannot be obtained.
 */
public class InboundServiceUnavailableException extends RuntimeException {

  public InboundServiceUnavailableException(String message, Throwable cause) {
    super(message, cause);
  }
}
