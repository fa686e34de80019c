package com.elnovio.pl.system.workqueue;

import entity.WorkItem;

/**
 * Basic implementation of DistributedWorker.
 */
public abstract class AbstractDistributedWorker<W extends WorkItem> implements DistributedWorker<W> {

  /**
   * These defaults do nothing; subclasses that need to react to a failure or log its stack trace
   * override them.
   */
  @Override
  public void workItemFailed(W workItem) {
    // Do nothing by default
  }

  @Override
  public void logStackTraceForWorkItem(W workItem, Throwable failure) {
    // Do nothing by default
  }
}
