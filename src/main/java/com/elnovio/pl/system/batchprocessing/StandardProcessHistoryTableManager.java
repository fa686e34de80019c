/*
 * Creates and updates ProcessHistory rows for batch runs: a row is created, then marked started
 * with server, lease and start time, then marked complete or failed with counts, return value and
 * failure text. Each write runs its work as a GWRunnable inside a SystemServiceTransaction and
 * loads or creates the row through the current session's bundle. Values come out of the runnable
 * through atomic holders, because an anonymous class cannot assign the caller's locals. Checked
 * TransactionExceptions are rethrown wrapped in RuntimeException. The two lookups read rows by ID
 * or by newest creation date.
 */
package com.elnovio.pl.system.batchprocessing;

import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.ProcessHistory;

import gw.api.database.IQueryBeanResult;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.ProcessID;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.pl.util.StaticInt;
import gw.processes.BatchProcess;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import typekey.BatchProcessType;

/**
 * This class is responsible for handling updates to ProcessHistory rows
 */
public class StandardProcessHistoryTableManager implements ProcessHistoryTableManager {


  @Override
  public ProcessHistory createNewProcessRow(final BatchProcess batchProcess, final String serverId, final boolean wasScheduled) {
    try {
      // Stays empty until the transaction has run the runnable, which fills it with the created
      // row.
      AtomicReference<ProcessHistory> processHistory = new AtomicReference<ProcessHistory>();
      SystemServiceTransaction txn = new SystemServiceTransaction(new GWRunnable() {
        @Override
        public void run() throws Exception {
          processHistory.set(createNewProcessRowInTransaction(batchProcess.getType(), batchProcess.getDescription(), serverId, wasScheduled));
        }
      });
      // With a session already open on this thread, the transaction runs through
      // executeInJoinedThread under the batch instrumentation profiler tag; otherwise it runs with
      // plain execute.
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        ServerDependencies.getTransactionManager().executeInJoinedThread(txn, ProfilerTag.BATCH_PROCESS_INSTRUMENTATION);
      } else {
        ServerDependencies.getTransactionManager().execute(txn);
      }
      return processHistory.get();
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public ProcessHistory recordProcessStart(final long processHistoryId, final String serverId, final LeaseId leaseId) {
    try {
      final AtomicReference<ProcessHistory> historyRef = new AtomicReference<ProcessHistory>(null);
      SystemServiceTransaction txn = new SystemServiceTransaction(new GWRunnable() {

        @Override
        public void run() throws Exception {
          //We are already in a transaction now
          EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
          ProcessHistory processHistory = (ProcessHistory) bundle.loadBean(new Key(ProcessHistory.TYPE.get(), processHistoryId));
          // The reference is set before the null check, and a missing row then throws with the
          // requested ID in the message.
          historyRef.set(processHistory);
          if (processHistory == null) {
            throw new IllegalArgumentException("Cannot find ProcessHistory with ID=" + processHistoryId);
          }
          processHistory.setServerId(serverId);
          // The lease is stored as the string form of its ID, so leaseId and its ID must be
          // non-null.
          processHistory.setLeaseId(leaseId.getId().toString());
          processHistory.setStartDate(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime());

        }
      });
      // Unlike creation and completion, this always uses plain execute, with no check for an open
      // session.
      ServerDependencies.getTransactionManager().execute(txn);
      return historyRef.get();
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void recordProcessFailure(final long processHistoryId, final String serverId, final boolean internalError, final Throwable exception) {
    // A failure is a completion with success false, zero operation counts, no return value and no
    // reasons, so the failure text comes only from the exception.
    recordProcessCompletion(processHistoryId, serverId, false, 0, 0, null, internalError, exception, null);
  }

  @Override
  public boolean recordProcessCompletion(final long processHistoryId, final String serverId, final boolean success, final int totalOps, final int failedOps, final String returnValue, final boolean internalError, final Throwable exception, final List<String> failureReasons) {
    // Stays false when the row is not found, so the method reports that nothing was updated.
    final AtomicBoolean result = new AtomicBoolean(false);
    try {
      SystemServiceTransaction txn = new SystemServiceTransaction(new GWRunnable() {

        @Override
        public void run() throws Exception {
          //We are already in a transaction now
          EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
          ProcessHistory processHistory = (ProcessHistory) bundle.loadBean(new Key(ProcessHistory.TYPE.get(), processHistoryId));
          // A missing row is skipped silently here, whereas recordProcessStart throws for the same
          // case.
          if (processHistory == null) {
            return;
          }
          result.set(true);
          processHistory.setRanToCompletion(success);
          processHistory.setServerId(serverId);
          processHistory.setOpsPerformed(StaticInt.get(totalOps));
          processHistory.setFailedOps(StaticInt.get(failedOps));

          // Null when there is neither an exception nor any reasons; otherwise the formatted text
          // goes through truncateAndSetFailureReason.
          InternalMethods.asProcessHistoryInternal(processHistory).truncateAndSetFailureReason(formatFailure(exception, failureReasons));

          processHistory.setInternalFailure(internalError);
          processHistory.setReturnValue(returnValue);
          processHistory.setCompleteDate(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime());

        }
      });
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        ServerDependencies.getTransactionManager().executeInJoinedThread(txn, ProfilerTag.BATCH_PROCESS_INSTRUMENTATION);
      } else {
        ServerDependencies.getTransactionManager().execute(txn);
      }
      return result.get();
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds the failure text. For example, reasons ["disk full", null] with no exception give "disk
   * full; (no message); ", keeping the trailing separator. An exception appends its localized
   * message, a CRLF and the full stack trace after any reasons.
   */
  private String formatFailure(Throwable exception, List<String> failureReasons) {
    StringBuilder builder = new StringBuilder();
    if (failureReasons != null && !failureReasons.isEmpty()) {
      List<String> nullSafeFailureReasons = failureReasons.stream()
              .map(msg -> msg != null ? msg : "(no message)")
              .collect(Collectors.toList());
      builder.append(Joiner.on("; ").join(nullSafeFailureReasons)).append("; ");
    }
    if (exception != null) {
      builder.append(exception.getLocalizedMessage());
      builder.append("\r\n");
      builder.append(Throwables.getStackTraceAsString(exception));
    }

    // Returns null rather than an empty string when nothing was appended.
    return builder.length() == 0 ? null : builder.toString();
  }

  @Override
  public ProcessHistory getProcessHistory(ProcessID pid) {
    Key key = new Key(ProcessHistory.TYPE.get(), pid.getPid());
    // Loads through a new EntityBundleImpl rather than a transaction session's bundle.
    return (ProcessHistory) new EntityBundleImpl().loadBean(key);
  }

  @Override
  public ProcessHistory getProcessHistory(BatchProcessType type) {
    Query q = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), type, true);
    IQueryBeanResult processor = q.getProcessor();
    // Runs sharing the same creation date are ordered by descending ID, so the row with the higher
    // ID is returned.
    processor.orderByDescending(ProcessHistory.CREATIONDATE_PROP.get()).thenByDescending(ProcessHistory.ID_PROP.get());
    return (ProcessHistory) processor.getFirstResult();
  }

  /**
   * @see ProcessHistoryTableManager#createNewProcessRow(gw.processes.BatchProcess, String, boolean)
   */
  private ProcessHistory createNewProcessRowInTransaction(final BatchProcessType processType, final String description, final String serverId, final boolean wasScheduled) {
    // Uses the current session's bundle, so this must run inside the transaction; the creation
    // date comes from the system clock.
    ProcessHistory processHistory = ProcessHistoryInternalMethods.CudAction.create(
            ServerDependencies.getTransactionManager().getSession().getBundle(),
            processType,
            InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime(),
            serverId,
            wasScheduled
    );
    // The description is set after creation, taken from the batch process, and may be null.
    processHistory.setDescription(description);
    return processHistory;
  }
}
