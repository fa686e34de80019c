/*
 * Creates a StandardWorkItem in the caller's bundle, tagged with the queue type and pointing at
 * its target through the key's value, without committing it; one shared instance serves all
 * callers.
 */
package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.workqueue.StandardWorkItem;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

/**
 * Work item creator that creates {@link StandardWorkItem}s targeting the entity identified by a key.
 */
public class StandardWorkItemCreator implements WorkItemCreator<Key, StandardWorkItem> {
  public static final StandardWorkItemCreator INSTANCE = new StandardWorkItemCreator();

  private StandardWorkItemCreator(){}

  @Override
  public StandardWorkItem createWorkItem(final Key key, final BatchProcessType queueType, final EntityBundle bundle) {
    final StandardWorkItem workItem = StandardWorkItem.TYPE.newInstance(bundle);
    workItem.setQueueType(queueType);
    // Only the key's value is stored, not its entity type, so whoever reloads the target must
    // supply the type, as WorkQueue.loadBeanFromStandardItem does.
    workItem.setTarget(key.getValue());
    return workItem;
  }

}
