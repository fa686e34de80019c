/*
 * Sets up the phone-number normalizer work queue so that each work item carries a compacted list
 * of IDs. The batch process it creates writes items holding many space-separated keys, and the
 * worker it creates expands them again. Because the finder and the work-item creator both throw,
 * the returned batch process is the only way the queue gets filled.
 */
package com.elnovio.pl.domain.phone;

import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import entity.PhoneNormalizerWorkItem;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.processes.BatchProcess;

import typekey.BatchProcessType;

public class CompactPhoneNormalizerWorkQueue extends WorkQueue<Bean, PhoneNormalizerWorkItem> {

  public CompactPhoneNormalizerWorkQueue() {
    // Default wiring binds the queue to the phone normalizer batch process type and the
    // PhoneNormalizerWorkItem entity.
    super(BatchProcessType.TC_PHONENUMBERNORMALIZER.get(), PhoneNormalizerWorkItem.TYPE.get());
  }

  public CompactPhoneNormalizerWorkQueue(BatchProcessType batchProcessType, IEntityType workitemType) {
    super(batchProcessType, workitemType);
  }

  @Override
  public final BatchProcess createBatchProcess(final Object... args) {
    // Passes the queue's own types, so the batch process works with this queue's type and item
    // entity.
    return new CompactedPhoneNormalizerBatchProcess(getQueueType(), getWorkItemType());

  }

  @Override
  public DistributedWorker<PhoneNormalizerWorkItem> createWorker() {
    return new CompactedPhoneNormalizerWorker();
  }

  /**
   * We overwrite the following methods to help prevent a misconfiguration
   */
  @Override
  public final WorkQueueTargetFinder<Bean> getFinder(Object... args) {
    throw new UnsupportedOperationException("Not supported for this phone normalizer, we need to compact some IDs");
  }

  @Override
  public final WorkItemCreator<Bean, PhoneNormalizerWorkItem> getWorkItemCreator() {
    throw new UnsupportedOperationException("not supported for this phone normalizer, we need to compact some IDs");
  }

}
