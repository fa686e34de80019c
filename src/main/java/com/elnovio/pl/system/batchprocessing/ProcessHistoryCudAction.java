package com.elnovio.pl.system.batchprocessing;

import entity.ProcessHistory;

import gw.pl.persistence.core.Bundle;

import java.util.Date;

import typekey.BatchProcessType;

/**
 * Write support functionality for ProcessHistory objects
 */
public class ProcessHistoryCudAction {

  /**
   * Creates a new ProcessHistory in the given bundle.
   * @param entityBundle bundle the new record is created in
   * @param processType type of new process
   * @param creationDate date of new process
   * @param serverId server id
   * @param wasScheduled was scheduled bool
   */
  public ProcessHistory create(final Bundle entityBundle, final BatchProcessType processType, final Date creationDate, final String serverId, final boolean wasScheduled) {
    // The record is only added to the caller's bundle, and nothing is committed here. No
    // completion date is set, so the cleaner and the completion monitor treat the record as
    // incomplete until one is.
    ProcessHistory history = new ProcessHistory(entityBundle);
    history.setServerId(serverId);
    history.setCreationDate(creationDate);
    history.setProcessType(processType);
    history.setScheduled(wasScheduled);
    return history;
  }
}
