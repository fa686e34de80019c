package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

/**
 * Work item creator for default and custom work item types.
 * @param <E> type of the key identifying the target entity for this work item.
 * @param <W> the type of work item being generated.
 */
public interface WorkItemCreator<E,W extends WorkItem>{
  /**
   * Creates a WorkItem, but does not commit to the database.
   * @param key identifies the target entity for this work item.
   * @param queueType unique identifier for the WorkQueue is associated.
   * @param targetBundle the entity bundle in which the work item is created.
   * @return the WorkItem (unpersisted).
   */
  public W createWorkItem(E key, BatchProcessType queueType, EntityBundle targetBundle);
}
