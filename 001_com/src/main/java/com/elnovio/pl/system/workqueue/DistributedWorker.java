package com.elnovio.pl.system.workqueue;

import com.elnovio.pl.domain.workqueue.WorkItem;

/**
 * A worker that processes the work items of a work queue.
 */
public interface DistributedWorker<W extends WorkItem> {

  /**
   * Processes a single work item.
   *
   * @param workItem the work item to process
   * @throws Exception if processing failed and an error should be noted
   */
  public void processWorkItem(W workItem) throws Exception;

  /**
   * Called when processing a work item failed with an exception, so that the failure can be logged.
   *
   * @param workItem the work item in error
   * @param exc      the exception causing the error
   */
  public void logStackTraceForWorkItem(W workItem, Throwable exc);

  /**
   * Called when processing a work item failed, so that the implementation can perform any cleanup.
   *
   * @param workItem the work item in error
   */
  public void workItemFailed(W workItem);
}
