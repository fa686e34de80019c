package com.elnovio.pl.system.integration.messaging.dispatch.lease;

/**
 * This is an interface that defines a common way of representing leases as strings
 */
public interface LeaseRepresentation {
  /**
   * PreprocessorLeaseSpec returns destId-nodeId, the form fromCode reads back.
   */
  String toCode();
}
