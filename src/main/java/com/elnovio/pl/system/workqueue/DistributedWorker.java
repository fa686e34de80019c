package com.elnovio.pl.system.workqueue;

import entity.WorkItem;

/**
 * Defines an object which is able to process WorkItems of a certain type.
 */

public interface DistributedWorker<W extends WorkItem> {

  /**
   * Processes a single work item.
   *
   * @param workItem The entity being processed
   */
  void processWorkItem(W workItem) throws Exception;

  /**
   * Logs the Stacktrace for a workItem
   * @param workItem    The workItem being processed.
   * @param failure     The Throwable that was propagated from the WorkItem
   */
  void logStackTraceForWorkItem(W workItem, Throwable failure);

  /**
   * Notifies the worker that the item has failed completely.
   * @param workItem the failed work item
   */
  void workItemFailed(W workItem);

}
