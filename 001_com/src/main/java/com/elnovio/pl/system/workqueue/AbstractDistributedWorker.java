package com.elnovio.pl.system.workqueue;

import com.elnovio.pl.domain.workqueue.WorkItem;

/**
 * Default implementation of {@link com.elnovio.pl.system.workqueue.DistributedWorker}.  Uses the default
 * <code>logStackTraceForWorkItem</code> and <code>workItemFailed</code>.
 */
public abstract class AbstractDistributedWorker implements DistributedWorker {

  /**
   * The default implementation does nothing.
   *
   * @param workItem  the work item that failed
   * @param exc       the exception
   */
  @Override
  public void logStackTraceForWorkItem(WorkItem workItem, Throwable exc) {
  }

  /**
   * The default implementation does nothing.
   *
   * @param workItem  the work item that failed
   */
  @Override
  public void workItemFailed(WorkItem workItem) {
  }
}
