package com.elnovio.pl.system.workqueue;

import java.util.Iterator;

/**
 * Finds the targets a work queue's writer creates work items for.
 */
public interface WorkQueueTargetFinder<E> {

  Iterator<E> findTargets();

  /**
   * Checked for each target just before its work item is created; false skips it.
   */
  boolean shouldProcessItem(E target);
}
