package com.elnovio.pl.system.workqueue;

import entity.WorkItem;

import gw.pl.persistence.core.Bundle;

import typekey.BatchProcessType;

/**
 * Creates work items for a specific type of work queue.
 *
 * @param <E> the entity type that the work item will target.
 * @param <W> the type of work item that is created.
 */
public interface WorkItemCreator<E, W extends WorkItem> {

  /**
   * Creates one work item in the given bundle for key, tagged with queueType.
   */
  public W createWorkItem(E key, BatchProcessType queueType, Bundle bundle);

}
