package com.elnovio.pl.system.lease;

/**
 * Lease manager message class for destination ops
 *
 */
public class DestinationLeaseMgrMessage extends LeaseMgrMessage {

  /**
   * Every message built here carries the fixed type tag "destLeaseMgrMsg" together with the
   * caller's action.
   */
  public DestinationLeaseMgrMessage( final Action action ) {
    super("destLeaseMgrMsg", action );
  }

}
