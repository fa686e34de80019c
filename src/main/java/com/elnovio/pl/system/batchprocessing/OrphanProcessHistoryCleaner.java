package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.ProcessHistory;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.util.GWRunnable;

import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * Completes orphaned ProcessHistory records: all records without a completion date
 * that were created more than 3 hours before the oldest existing lease (or before the
 * given current time if there is no lease) are marked as not run to completion, with
 * an internal failure and a failure reason.
 */
public class OrphanProcessHistoryCleaner {
  private static final Logger LOG = PLLoggerCategory.SERVER_BATCHPROCESS;
  private final BatchProcessManagerMBean _stats;
  private final LeaseMgr _leaseMgr;
  private final int _delayBeforeExecutingUpdateSeconds;

  /**
   * Constructor
   *
   * @param stats                     BatchProcessManagerMBean
   * @param delayBeforeExecutingUpdateSeconds delay before executing update
   * @param leaseMgr                  source of the oldest existing lease
   */
  public OrphanProcessHistoryCleaner(LeaseMgr leaseMgr, BatchProcessManagerMBean stats,
                                     int delayBeforeExecutingUpdateSeconds) {
    _leaseMgr = leaseMgr;
    _stats = stats;
    _delayBeforeExecutingUpdateSeconds = delayBeforeExecutingUpdateSeconds;
  }

  /**
   * Schedules a *best-effort* clean up of orphaned process history records created more than
   * 3 hours before the oldest existing lease was created.
   *
   * @param currentTime time used as completion date, and as base time if there is no lease
   * @param tp executor the update is scheduled on
   */
  public void clean(final long currentTime, ScheduledThreadPoolExecutor tp) {
    // With no lease present, the cutoff is 3 hours before the given current time.
    long oldestLeaseCreationTime = currentTime;
    LeaseInfo oldestLease = _leaseMgr.getOldestExistingLease();

    if (oldestLease != null) {
      oldestLeaseCreationTime = oldestLease.getCreated();
    }

    // The margin is 3 hours = 10,800,000 ms, which fits in an int. For example, if the oldest
    // lease was created at 12:00, only incomplete records created before 09:00 are updated.
    final long cutoffTime = oldestLeaseCreationTime - (3 * 60 * 60 * 1000);

    // The cutoff and completion date are fixed when clean() is called, not when the delayed task
    // runs.
    tp.schedule(new Runnable() {
      @Override
      public void run() {
        // Holds the update count so it can be read after the transaction's runnable finishes.
        final AtomicInteger numUpdated = new AtomicInteger(0);
        try {
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
            @Override
            public void run() throws Exception {
              Query<ProcessHistory> query = Queries.createQuery(ProcessHistory.TYPE.get());
              query.compare(ProcessHistory.CREATIONDATE_PROP.get(), Relop.LessThan, new Date(cutoffTime));
              // Only records that were never completed are touched, so running the cleaner again
              // does not overwrite earlier completions.
              query.compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.Equals, null);

              UpdateBuilder updateBuilder = new UpdateBuilder(query);
              updateBuilder.set(ProcessHistory.COMPLETEDATE_PROP.get(), new Date(currentTime));
              updateBuilder.set(ProcessHistory.RANTOCOMPLETION_PROP.get(), Boolean.FALSE);
              updateBuilder.set(ProcessHistory.INTERNALFAILURE_PROP.get(), Boolean.TRUE);
              updateBuilder.set(ProcessHistory.FAILUREREASON_PROP.get(), "Previous process history update failed for some reason and this record remained orphan.");
              numUpdated.set(updateBuilder.execute());
            }
          }));
          // Statistics and the warning are recorded only when some record was actually updated.
          if (numUpdated.get() > 0) {
            _stats.orphanHistoryRecordsCompleted(numUpdated.get());
            LOG.warn("Found and completed {} orphan process history records", numUpdated.get());
          } else {
            LOG.trace("Did not find orphan process history records");
          }
        } catch (Throwable t) {
          // Any failure is only logged, making the cleanup best-effort; nothing propagates to the
          // executor.
          LOG.error(t.getMessage(), t);
        }
      }
    }, _delayBeforeExecutingUpdateSeconds, TimeUnit.SECONDS);
  }
}
