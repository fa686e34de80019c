/*
 * Fields shared by live and terminated lease records; timestamps are nullable epoch milliseconds,
 * though builders require created.
 */
package com.elnovio.pl.system.lease;

/**
 * Base interface for lease information.
 *
 */
public interface LeaseInfoBase {

  LeaseId getId();

  String getOwner();

  Long getCreated();

  Long getAcquired();

  Long getExpired();

  Long getExpireRequested();

  Long getTransferRequested();

  String getTransferTarget();

}
