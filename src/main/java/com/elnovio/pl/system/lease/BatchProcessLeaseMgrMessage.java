package com.elnovio.pl.system.lease;

/**
 * Batch process lease manager message specific props
 *
 */
public class BatchProcessLeaseMgrMessage extends LeaseMgrMessage {

  /**
   * Every message built here carries the fixed type tag "bpLeaseMgrMsg" together with the caller's
   * action.
   */
  public BatchProcessLeaseMgrMessage( final Action action ) {
    super( "bpLeaseMgrMsg", action );
  }
}
