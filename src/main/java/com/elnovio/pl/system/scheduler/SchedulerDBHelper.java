package com.elnovio.pl.system.scheduler;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.DBLockManager;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.TransactionManager;

import entity.ActiveScheduledJob;
import entity.ProcessHistory;
import entity.ScheduledJob;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QuerySelectColumns;
import gw.api.database.Relop;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;

import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;

/**
 * Class contains methods to read scheduler related information from DB bypassing any caches and to take or release
 * a job.
 */
class SchedulerDBHelper {
  /**
   * This single flag controls SQL logging for every query in this class.
   */
  private static final boolean LOG_SQL = false;


  /**
   * @return all up-to-date jobs from the {@code ScheduledJob} table
   */
  public List<ScheduledJob> queryAllJobs() {
    IQueryBeanResult<ScheduledJob> query = Queries.<ScheduledJob>createQuery(ScheduledJob.TYPE.get())
        .withLogSQL(LOG_SQL)
        .compare(ScheduledJob.PROCESSTYPE_PROP.get(), Relop.NotEquals, null)
        .select();
    // The global cache is bypassed so that rows written by other servers are seen at once. The
    // same applies to every query below.
    query.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return ImmutableList.copyOf(query.orderBy(QuerySelectColumns.path(ScheduledJob.PROCESSTYPE_PROP.get())));
  }

  /**
   * @return the earliest job in the {@code ScheduledJob} table
   */
  public ScheduledJob queryEarliestJob() {
    IQueryBeanResult<ScheduledJob> query = Queries.<ScheduledJob>createQuery(ScheduledJob.TYPE.get())
        .compare(ScheduledJob.NEXTTIME_PROP.get(), Relop.NotEquals, null)
        .withLogSQL(LOG_SQL)
        .select();
    query.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    // Returns null when no job has a next time.
    return query.orderBy(ScheduledJob.NEXTTIME_PROP.get()).getFirstResult();
  }

  public ScheduledJob queryJobByBatchProcess(BatchProcessType batchProcess) {
    IQueryBeanResult<ScheduledJob> query = Queries.<ScheduledJob>createQuery(ScheduledJob.TYPE.get())
        .compare(ScheduledJob.PROCESSTYPE_PROP.get(), Relop.Equals, batchProcess)
        .withLogSQL(LOG_SQL)
        .select();
    query.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return query.getAtMostOneRow();
  }

  /**
   * @param cutoffStartTime fetch all jobs that were started before this time in ms
   */
  public List<ActiveScheduledJob> queryProcessingJobs(long cutoffStartTime) {
    // The comparison is strict, so a job started exactly at the cutoff is not returned.
    IQueryBeanResult<ActiveScheduledJob> query = Queries.<ActiveScheduledJob>createQuery(ActiveScheduledJob.TYPE.get())
        .withLogSQL(LOG_SQL)
        .compare(ActiveScheduledJob.JOBSTARTED_PROP.get(), Relop.LessThan, cutoffStartTime)
        .select();
    query.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return ImmutableList.copyOf(query);
  }

  /**
   * Checks whether the {@code suspended} job exists in the {@code ScheduledJob} table or not
   * @return {@code true} if scheduler is suspended
   */
  public boolean isSuspended() {
    IQueryBeanResult<ScheduledJob> query = Queries.<ScheduledJob>createQuery(ScheduledJob.TYPE.get())
        .compare(ScheduledJob.PROCESSTYPE_PROP.get(), Relop.Equals, null)
        .withLogSQL(LOG_SQL)
        .select();
    query.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return !query.isEmpty();
  }

  /**
   * Updates job's next time if it has not been processed by another server in parallel
   * and creates entry in the {@code ActiveScheduledJob} table. This method will be executed within transaction
   * that is running outside of any other transaction.
   * @param job fetched up-to-date job entry
   * @param nextBusinessTime new startup time of the job
   * @return new job entry in the table if process has been started successfully, {@code null} if another server
   * already processes this job
   */
  public ActiveScheduledJob takeJobInNewTxn(final ScheduledJob job, final long systemStartTime,
                                            final Long nextBusinessTime, final String serverId) throws TransactionException {
    final TransactionManager txnManager = ServerDependencies.getTransactionManager();

    ChangedBeans changedBeans = txnManager.execute(new SystemServiceTransaction(new GWRunnable() {
      public void run() throws Exception {
        // A false result means another server changed the row first. No ActiveScheduledJob is
        // inserted, the transaction commits without inserts, and null is returned.
        boolean ok = updateNextTime(job, nextBusinessTime);
        if (ok) {
          ActiveScheduledJob processingJob = new ActiveScheduledJob(txnManager.getSession().getBundle());
          processingJob.setProcessType(job.getProcessType());
          processingJob.setServerId(serverId);
          processingJob.setJobStarted(systemStartTime);
        }
      }
    }
    ));

    // The ActiveScheduledJob must be the only bean inserted by this transaction. getOnlyElement
    // throws if more than one appears.
    if (changedBeans.getInsertedBeans().isEmpty()) {
      return null;
    } else {
      return (ActiveScheduledJob) Iterables.getOnlyElement(changedBeans.getInsertedBeans());
    }
  }

  /**
   * Updates next startup time for the job if it has not been processed by another server in parallel.
   * This method will be executed within transaction.
   * @param job job entry that should be updated in the database
   * @param newNextTime new startup time
   */
  public void updateNextTimeInNewTxn(final ScheduledJob job, final Long newNextTime) throws TransactionException {
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
      public void run() throws Exception {
        // The update result is discarded, so a lost version race is silent here.
        SchedulerDBHelper.this.updateNextTime(job, newNextTime);
      }
    }));
  }

  /**
   * Updates job next startup time in the {@code ScheduledJob} table if it has not been modified by another server
   * in parallel
   * @param job fetched up-to-date job entry
   * @param newNextTime next startup time
   * @return {@code true} if job updated successfully, {@code false} if not
   */
  public boolean updateNextTime(ScheduledJob job, Long newNextTime) {
    Query<ScheduledJob> updateQuery = Queries.createQuery(ScheduledJob.TYPE.get());
    // This is a compare-and-set. The row changes only if its version still equals the one read
    // into job.
    updateQuery.compare(ScheduledJob.ID_PROP.get(), Relop.Equals, job.getID())
        .compare(ScheduledJob.VERSION_PROP.get(), Relop.Equals, job.getVersion());
    // Bumping the version makes a concurrent caller holding the same read version update zero
    // rows. The in-memory job is not changed, so reusing the same job object later returns false.
    int updatedCnt = new UpdateBuilder(updateQuery).set(ScheduledJob.NEXTTIME_PROP.get(), newNextTime)
        .set(ScheduledJob.VERSION_PROP.get(), job.getVersion() + 1)
        .withLogSQL(LOG_SQL)
        .execute();

    // More than one row can match only if ID is not unique.
    switch (updatedCnt) {
      case 0: return false;
      case 1: return true;
      default: throw new IllegalArgumentException(updatedCnt + " rows updated, but at most one row expected to be " +
          "updated");
    }
  }

  /**
   * Removes job entry from the {@code ActiveScheduledJob} table in context of separate transaction and
   * creates a failing entry in process history if failure reason is not {@code null}
   * @param processingJob job to remove
   * @param failureReason process failure reason. Can be null if no failure should be added.
   */
  public void finishProcessingJobInNewTxn(final ActiveScheduledJob processingJob, final String failureReason)
      throws TransactionException {
    final TransactionManager txnManager = ServerDependencies.getTransactionManager();

    txnManager.execute(new SystemServiceTransaction(new GWRunnable() {
      public void run() throws Exception {
        Query<ActiveScheduledJob> deleteQuery = Queries.createQuery(ActiveScheduledJob.TYPE.get());
        deleteQuery.compare(ActiveScheduledJob.ID_PROP.get(), Relop.Equals, processingJob.getID());
        int deletedCnt = new DeleteBuilder(deleteQuery).withLogSQL(LOG_SQL).execute();

        // The failure entry is written only when this call actually removed the row. A job already
        // removed elsewhere therefore gets no second failure entry.
        if (deletedCnt > 0 && failureReason != null) {
          Bundle bundle = txnManager.getSession().getBundle();
          createFailureInProcessHistory(bundle, processingJob.getServerId(), processingJob.getProcessType(),
                failureReason);
        }
      }
    }));
  }

  private void createFailureInProcessHistory(Bundle bundle, String serverId, BatchProcessType type, String failureReason) {
    Preconditions.checkNotNull(failureReason);

    // Start and complete dates share one system-clock reading, so the failed run has zero
    // duration.
    long systemTime = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();
    ProcessHistory history = ProcessHistoryInternalMethods.CudAction.create(bundle, type, new Date(systemTime), serverId, true);
    history.setRanToCompletion(false);
    history.setCompleteDate(new Date(systemTime));
    history.setInternalFailure(true);
    // This truncates too in case it's > than the field length
    InternalMethods.asProcessHistoryInternal(history).truncateAndSetFailureReason(failureReason);
  }

  /**
   * Removes {@code suspended} job handler from the {@code ScheduledJob} table
   * @return {@code true} if suspended job was deleted successfully, {@code false} if there is no suspended job
   */
  public boolean deleteSuspendedFlag() throws TransactionException {
    // This runs in the caller's transaction, unlike the *InNewTxn methods.
    Query<ScheduledJob> deleteQuery = Queries.createQuery(ScheduledJob.TYPE.get());
    deleteQuery.compare(ScheduledJob.PROCESSTYPE_PROP.get(), Relop.Equals, null);
    int deletedCnt = new DeleteBuilder(deleteQuery).withLogSQL(LOG_SQL).execute();
    return deletedCnt > 0;
  }

  /**
   * Locks the bean and adds it to commit bundle
   */
  public ScheduledJob lockRefreshAndAddToBundle(DBLockManager lockManager, Bundle bundle, ScheduledJob job) {
    // A null job is passed through without taking a lock.
    if (job == null) {
      return null;
    }
    // The lock is taken before reloading, so the copy loaded into the bundle reflects the row
    // state after the lock.
    lockManager.acquireConcurrentReadLock(job, "scheduler");
    return (ScheduledJob) bundle.loadBean(job.getID());
  }

}
