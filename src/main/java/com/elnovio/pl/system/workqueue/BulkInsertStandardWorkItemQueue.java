package com.elnovio.pl.system.workqueue;

import entity.KeyableBean;
import entity.StandardWorkItem;

import gw.api.database.IInsertSelectBuilder;
import gw.api.database.IQueryBuilder;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;

import java.util.List;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

public abstract class BulkInsertStandardWorkItemQueue extends BulkInsertWorkQueue<StandardWorkItem> {

  protected BulkInsertStandardWorkItemQueue(BatchProcessType batchProcessType) {
    super(batchProcessType, StandardWorkItem.TYPE.get());
  }

  @Override
  protected void buildInsertSelect(IInsertSelectBuilder builder, List<Object> batchProcessArgs) {

    // The subclass should build the source query to return the IDs of target items where a work item needs to be created
    buildQuery(builder.getSourceQuery(), batchProcessArgs);

    // Map the standard columns of the work item table
    builder.mapColumn(StandardWorkItem.QUEUETYPE_PROP.get(), getQueueType());
    // Each work item's target column takes the ID of a row returned by the subclass's source
    // query.
    builder.mapColumn(StandardWorkItem.TARGET_PROP.get(), KeyableBean.ID_DYNPROP.get(getTargetType()));

    // now we define a subselect:  from the returned targeted items, exclude any that already have a similar work item
    Query<StandardWorkItem> subQuery = Queries.createQuery(StandardWorkItem.TYPE.get());
    // Any work item already on this queue blocks a new one for the same target, whatever its
    // status, so rerunning the batch does not add duplicates.
    subQuery.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, getQueueType());
    if (allowDuplicatesForFailedItems()) {
      // When retries are allowed, failed items no longer block a target. A target whose only item
      // failed gets a new item next to the failed one.
      subQuery.compare(StandardWorkItem.STATUS_PROP.get(), Relop.NotEquals, WorkItemStatusType.TC_FAILED.get());
    }
    // NOT IN compares the source row's ID with the TARGET column of the existing work items
    // selected above.
    builder.getSourceQuery().subselect(KeyableBean.ID_DYNPROP.get(getTargetType()),
                                   InOperation.CompareNotIn, subQuery, StandardWorkItem.TARGET_PROP.get());
  }

  /**
   * Gets the Query object which specifies what items need to have a StandardWorkItem created.
   * @param builder a query for the type of the targeted item
   * @param batchProcessArgs   the optional user-defined arguments for the batch process
   */
  protected abstract void buildQuery(IQueryBuilder<?> builder, List<Object> batchProcessArgs);
  
  /**
   * Returns false if work items should not be created for items that already have failed work items, true
   * if those items should be retried.  NOTE: if true, duplicates are possible.
   */
  protected boolean allowDuplicatesForFailedItems() {
    return false;
  }
}
