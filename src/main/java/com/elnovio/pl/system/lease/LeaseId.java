package com.elnovio.pl.system.lease;

/**
 * Unique id for a lease.
 *
 */
public interface LeaseId {

  /**
   * The id type is left open; the component factory uses only its toString form.
   */
  Object getId();

  String getName();

}
