package com.elnovio.pl.system.cluster;

/**
 * Thrown when calling a remote cluster message handler fails with an exception.
 */
public class RemoteHandlerException extends Exception {
  /**
   * Carries only the remote failure's message text, with no cause attached.
   */
  public RemoteHandlerException(String message) {
    super(message);
  }
}
