package com.elnovio.pl.system.integration.messaging.dispatch.exceptions;

/**
 * An error thrown by the DestinationManager if it is asked to run code that
 * requires the queue/destination to be on this node, but the destination has not yet
 * been started or has been stopped.
 */
public class DestinationStoppedException extends DestinationManagerException {

  /**
   * For example, an id of 7 gives "Destination with id 7 not started".
   */
  public DestinationStoppedException(int destId) {
    super("Destination with id " + destId + " not started");
  }
}
