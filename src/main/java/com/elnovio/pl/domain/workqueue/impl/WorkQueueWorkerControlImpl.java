package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.WorkQueueWorkerControl;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bundle;

import java.util.Date;

/**
 * Proxy giving Java-side behaviour to the WorkQueueWorkerControl entity it wraps.
 */
public class WorkQueueWorkerControlImpl extends AbstractKeyableBeanProxy {

  public WorkQueueWorkerControlImpl(final WorkQueueWorkerControl owner) {
    super(owner);
  }

  @Override
  protected WorkQueueWorkerControl getOwner() {
    return (WorkQueueWorkerControl) super.getOwner();
  }

  /**
   * Get the WorkQueueWorkerControl for a given lock name.
   *
   * <p>Looks up the row by its lock name and creates a new instance if none exists yet. If another
   * thread creates the row concurrently, the lookup is retried.</p>
   *
   * @param lockName the lock name of the WorkQueueWorkerControl
   * @return the WorkQueueWorkerControl associated with the lock, or null if the retries are exhausted
   */
  public static WorkQueueWorkerControl getOrCreateInstance(final String lockName) {
    int retries = 0;

    // Each attempt that loses a creation race uses up one of at most ten tries.
    while (retries < 10) {
      try {
        Query<WorkQueueWorkerControl> q = new QueryImpl<WorkQueueWorkerControl>(WorkQueueWorkerControl.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(WorkQueueWorkerControl.LOCKNAME_PROP.get(), lockName, true);
        IQueryBeanResult<WorkQueueWorkerControl> processor = q.getProcessor();
        // A lock name matches at most one row.
        WorkQueueWorkerControl p = processor.getAtMostOneRow();

        if (p == null) {
          // If another thread commits the same lock name first, the commit here throws
          // DBDuplicateKeyException, and the next pass finds that thread's row.
          p = createInstance(lockName);
        }
        
        return p;

      } catch (DBDuplicateKeyException e) {
        // Another thread created the WorkQueueWorkerControl instance first; look it up again.
        String msg = "Failed to creat WorkQueueWorkerControl for: " + lockName + "; Another thread created it first.";
        PLLoggerCategory.WORK_QUEUE.debug(msg, e);
        retries++;
      }
    }
    
    // After ten lost races the caller gets null and must handle it.
    PLLoggerCategory.WORK_QUEUE.error("Failed to get or create WorkQueueWorkerControl after retries");
    return null;
  }

  private static WorkQueueWorkerControl createInstance(final String lockName) {
    // A fresh bundle means the commit persists only this row, apart from any bundle the caller
    // holds.
    Bundle bundle = new EntityBundleImpl();
    WorkQueueWorkerControl instance = new WorkQueueWorkerControl(bundle);
    // The epoch is earlier than any real execution time.
    instance.setLastExecutionTime(new java.util.Date(0L));
    instance.setLockName(lockName);

    bundle.commit();
    return instance;
  }
}
