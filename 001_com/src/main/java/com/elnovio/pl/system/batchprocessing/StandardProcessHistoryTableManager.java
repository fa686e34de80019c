package com.elnovio.pl.system.batchprocessing;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.util.GWRunnable;

import gw.api.database.IQueryBeanResult;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.processes.BatchProcess;

public class StandardProcessHistoryTableManager implements ProcessHistoryTableManager {
  /**
   * Creates a new row in the ProcessHistory table for a new instance of the given BatchProcess.
   *
   * @param  batchProcess the batch process
   * @return a new processhistory row
   */
  public ProcessHistory createNewProcessRow(final BatchProcess batchProcess) {
    // A one-element holder, because the anonymous runnable can only capture final locals. It lets
    // the row created inside the transaction be passed back out.
    final ProcessHistory[] processHistory = new ProcessHistory[1];
    try {
      // The new row is made in the session bundle of this transaction, so it is written by that
      // transaction and not by any bundle the caller holds.
      ServerDependencies.getTransactionManager().executeInJoinedThread(
        new SystemServiceTransaction(new GWRunnable() {
          public void run() throws Exception {
            processHistory[0] =
                createNewProcessRowInTransaction(batchProcess.getType());
          }
        }),
        ProfilerTag.BATCH_PROCESS_INSTRUMENTATION);
    } catch (TransactionException e) {
      // Wrapped as unchecked because the interface method declares no checked exceptions.
      throw new RuntimeException(e);
    }
    return processHistory[0];
  }


  /**
   * Used to record the information about the completion of a batch process.
   *
   * @param processHistory the process history row just created for the process at
   * the start.
   * @param ranToCompletion true -> the process completed normally.
   * @param opsPerformed number of operations completed by this process.
   * @param failedOps the number of operations that failed in this batch process (if a
   * record by record process, this can be the number of exceptions)
   * @param failureReason the reason that ranToCompletion was false
   *
   */
  public void recordProcessCompletion(
    ProcessHistory processHistory, boolean ranToCompletion, int opsPerformed,
    int failedOps, String failureReason) {
    EntityBundle bundle = new EntityBundleImpl();
    // Reload the row into a new bundle before updating it
    processHistory = (ProcessHistory) bundle.loadBean(processHistory.getId());
    // Only the reloaded copy is changed and committed. The instance the caller passed in keeps its
    // old field values.
    processHistory.setRanToCompletion(ranToCompletion);
    processHistory.setOpsPerformed(StaticInt.get(opsPerformed));
    processHistory.setFailedOps(StaticInt.get(failedOps));
    processHistory.setFailureReason(truncateFailureReason(failureReason));
    // The completion date is the system clock at the moment of recording, not the end time of any
    // worker.
    processHistory.setCompleteDate(PLDependencies.getSystemClock().getDateTime());
    bundle.commit();
  }

  /**
   * Gets the process status for a given process id, converted from its ProcessHistory row
   * to a gw.api.webservice.maintenanceTools.ProcessStatus object.
   *
   * @param id the ProcessID of the process to obtain the status for.
   * @return the ProcessStatus from the ProcessHistory table. maybe null if no row found
   */
  public ProcessStatus getProcessStatus(ProcessID id) {
    // The ProcessID's pid is used directly as the ProcessHistory key. A missing row gives null,
    // not an exception.
    Key processKey = new Key(ProcessHistory.TYPE.get(),
                             id.getPid());
    ProcessHistory row = (ProcessHistory)
        new EntityBundleImpl().loadBean(processKey);
    return row == null ? null : convertProcessHistoryToProcessStatus(row);
  }

  /**
   * Gets the latest process status for a given process type, converted from its ProcessHistory row
   * to a gw.api.webservice.maintenanceTools.ProcessStatus object.
   *
   * @param  processType the process type for which to obtain the status.
   * @return the top ProcessStatus from the ProcessHistory table. maybe null if no row found
   */
  public ProcessStatus getProcessStatus(BatchProcessType processType) {
    Query q = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(
        ProcessHistory.PROCESSTYPE_PROP.get(), processType, true);
    IQueryBeanResult processor = q.getProcessor();
    processor.orderByDescending(ProcessHistory.STARTDATE_PROP.get());
    ProcessHistory row = (ProcessHistory) processor.getFirstResult();
    return row == null ? null :
                         convertProcessHistoryToProcessStatus(row);
  }


  private ProcessStatus convertProcessHistoryToProcessStatus(
    ProcessHistory row) {

    // Rows made by createNewProcessRowInTransaction always have a process type, so getCode is
    // reached with a value for them.
    ProcessStatus status = new ProcessStatus(row.getProcessType().getCode(),
                                             row.getStartDate(),
                                             row.getCompleteDate(),
                                             row.isRanToCompletion(),
                                             row.getOpsPerformed(),
                                             row.getFailedOps(),
                                             row.getFailureReason());
    return status;
  }

  /**
   * Must run inside a transaction, since it uses the current session's bundle. Only type and start
   * date are set; the outcome fields stay unset until recordProcessCompletion.
   */
  private ProcessHistory createNewProcessRowInTransaction(BatchProcessType processType) {
    ProcessHistory processHistory = (ProcessHistory) ServerDependencies.getTransactionManager()
        .getSession().getBundle().newBeanInstance(ProcessHistory.TYPE.get());
    processHistory.setProcessType(processType);
    processHistory.setStartDate(PLDependencies.getSystemClock().getDateTime());
    return processHistory;
  }

  /**
   * If the failure reason will overflow the column size, truncate the value.
   */
  private String truncateFailureReason(String failureReason) {
    // Null passes through unchanged. With a column length of 10, a reason of 12 characters keeps
    // its first 10.
    if (failureReason != null &&
        failureReason.length() > PLDataTypes.shorttext().asConstrainedDataType().getLength(
            null, null).intValue()) {
      failureReason = failureReason.substring(0,
                                              PLDataTypes.shorttext().asConstrainedDataType().getLength(
                                                  null, null).intValue());
    }
    return failureReason;
  }

}
