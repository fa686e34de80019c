/*
 * Builds and runs the loader's integrity-check step. persistBeans asks the data model loader
 * support for the SQL integrity checks, grouped by staging table, and creates one LoadOperation
 * bean per table and one LoadIntegrityCheck bean per check, keeping them in _wrappers. execute
 * must come after persistBeans because it walks those wrappers. It runs tables either one at a
 * time or on a three-thread pool, and within a table it runs checks either in order or through the
 * context's multithreaded executor. Each table's inconsistency count is written onto its operation
 * and added to a shared atomic total, which execute returns in a DBLoadResult.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.google.common.base.Throwables;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.LoadIntegrityCheck;
import entity.LoadOperation;
import entity.LoadStep;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

import typekey.LoadStepType;

/**
 * A top-level wrapper for the data model loader integrity check bean tree.
 */
public class DataModelIntegrityCheckWrapper extends DataModelStepWrapperBase
{
  public static final int INTEGRITY_CHECKS_TABLE_THREADS = 3;
  /**
   * One entry per staging table, filled by persistBeans and read by execute; the list is never
   * cleared, so a second persistBeans call appends a second set of wrappers.
   */
  private List<DBStagingTableIntegrityCheckWrapper> _wrappers = new ArrayList<>();
  /**
   * Running total of inconsistencies across all tables; it is atomic because table runs on several
   * pool threads may add to it at the same time.
   */
  private AtomicInteger _totalErrorCount = new AtomicInteger(0);

  public DataModelIntegrityCheckWrapper(LoaderIntegrityCheckContainerContext context)
  {
    super(context, LoadStepType.TC_INTEGRITYEXECUTED);
  }

  public void persistBeans()
  {
    // The persist operation is closed in the finally block below in the same way
    // try-with-resources would: if the body failed, a failure from close is attached as suppressed
    // to the first error instead of replacing it.
    DataModelStepWrapperBase.PersistBeanOperation exec = new DataModelStepWrapperBase.PersistBeanOperation();
    Throwable primaryError = null;
    try
    {
      getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      // This execution-order counter is shared by every table, so numbering is global: two checks
      // on the first table get 1 and 2, and the first check of the next table gets 3.
      AtomicInteger icCtr = new AtomicInteger(1);
      // Per-table operation counter, starting at 1 and rising by one for each staging table in the
      // map's iteration order.
      int opCtr = 1;
      //// Gather all of the integrity checks.  This returns a map of StagingTable to List<IntegrityCheck>
      Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> allIntegrityChecks;
      {

          // The context supplies whether statistics updates may use estimates and whether checks
          // may reference existing non-admin rows; both go straight to the check builder.
          allIntegrityChecks = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(
                  getContext(),
                  getContext().getUpdateDBStatisticsWithEstimates(),
                  getContext().isOkayToReferenceExistingNonAdminRows()
          );
      }

      //// For each staging table, create an entry in the _wrappers list
      for(Map.Entry<DBStagingTable, List<LoaderSQLIntegrityCheck>> entry : allIntegrityChecks.entrySet())
      {
        DBStagingTable stagingTable = entry.getKey();
        List<LoaderSQLIntegrityCheck> integrityChecks = entry.getValue();

        LoaderIntegrityCheckContainer loaderIntegrityCheckContainer =  getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());
        // The row count held by the table's check container becomes the row count of the table's
        // operation.
        long stagingRowCount = loaderIntegrityCheckContainer.getNumRowsInStagingTable();

        //// Create a new integrity check operation and set up any of its data that needs to be persisted
        //// Properties of the operation will be set as they are calculated from the context
        LoadOperation op = exec.createOperation(stagingRowCount, stagingTable.getName(), opCtr++);// operation for the table rather than data set
        List<IntegrityCheckWrapper> icWrappers = new ArrayList<>();
        for(LoaderSQLIntegrityCheck integrityCheck : integrityChecks)
        {
          //// Create a new bean and set up any of its data that needs to be persisted
          //// Properties of the bean will be set as they are calculated from the context
          LoadIntegrityCheck lic = createLoadIntegrityCheck(op, integrityCheck, icCtr.getAndIncrement());
          IntegrityCheckWrapper icWrapper = new IntegrityCheckWrapper(lic, integrityCheck);
          icWrappers.add(icWrapper);
        }
        // Binds the table, its operation and its check wrappers so execute can time the operation
        // around all of that table's checks.
        DBStagingTableIntegrityCheckWrapper sticWrapper = new DBStagingTableIntegrityCheckWrapper(stagingTable, op, icWrappers);
        _wrappers.add(sticWrapper);
      }
      getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    }
    catch ( Throwable t ) {
        primaryError = t;
        // Rethrown unchanged; recording it first tells the finally block that a close failure must
        // not mask it.
        throw t;
    }
    finally {
        if (exec != null) {
            if (primaryError != null) {
                try {
                    exec.close();
                } catch (Throwable closeError) {
                    primaryError.addSuppressed(closeError);
                }
            } else {
                exec.close();
            }
        }
    }
  }

  private LoadIntegrityCheck createLoadIntegrityCheck(LoadOperation op, LoaderSQLIntegrityCheck integrityCheck, int icCtr)
  {
    // Created in the step's bundle, so it is persisted together with the step's other beans.
    LoadIntegrityCheck bean = new LoadIntegrityCheck(getStep().getBundle());
    bean.setExecutionOrder(icCtr);
    bean.setLoadOperation(op);
    bean.setLoadCommand(getStep().getLoadCommand());
    bean.setLoadIntegrityCheckType(integrityCheck.getLoadErrorType());
    // Stores the SQL of the compound check, so the persisted record shows the query that was run.
    bean.setQuery(integrityCheck.getCompoundIntegrityCheck().getIntegrityCheckQuery());
    bean.setDescription(integrityCheck.getDescription());
    return bean;
  }

  public DBLoadResult execute() {
    // Times the whole step; it is closed only after every table's checks finish or one of them
    // fails.
    DataModelStepWrapperBase.ExecuteOperation<LoadStep> stepExec = new DataModelStepWrapperBase.ExecuteOperation<>(getStep());
    Throwable primaryError = null;
    try {
      getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
      if (getContext().useMultithreading()) {
        this.getLogger().info("Integrity checks run using multithreading with " + this.getContext().getNumThreadsIntegrityChecking() + " threads.");
        List<DataModelIntegrityCheckWrapper.TableICResults> callables = new ArrayList<>(this._wrappers.size());
        for (DBStagingTableIntegrityCheckWrapper dbStagingTableIntegrityChecks : this._wrappers) {
          callables.add(new DataModelIntegrityCheckWrapper.TableICResults(dbStagingTableIntegrityChecks));
        }
        try {
          // Table-level pool of 3 threads. Each TableICResults runs one table, and that table may
          // in turn hand its checks to the context's own multithreaded executor.
          ExecutorService executorService = Executors.newFixedThreadPool(3);
          try {
            // invokeAll waits until every table task is done; the get calls then rethrow, wrapped
            // in ExecutionException, the first failure in list order.
            List<Future<Void>> futures = executorService.invokeAll(callables);
            for (Future<Void> future : futures) {
              future.get();
            }
          } finally {
            executorService.shutdown();
            // After shutdown, waits up to 30 seconds for the pool threads to end; the boolean
            // result is not checked.
            executorService.awaitTermination(30L, TimeUnit.SECONDS);
          }
        } catch (InterruptedException | ExecutionException e) {
          // Throwables.propagate wraps these checked exceptions in a RuntimeException, so execute
          // needs no throws clause.
          throw Throwables.propagate(e);
        }
      } else {
        for (DBStagingTableIntegrityCheckWrapper dbStagingTableIntegrityChecks : this._wrappers) {
          this.runOneTablesIntegrityChecks(dbStagingTableIntegrityChecks);
        }
      }
    }
    catch ( Throwable t ) {
        primaryError = t;
        throw t;
    }
    finally {
        if (stepExec != null) {
            if (primaryError != null) {
                try {
                    stepExec.close();
                } catch (Throwable closeError) {
                    primaryError.addSuppressed(closeError);
                }
            } else {
                stepExec.close();
            }
        }
    }

    // Logged after the step operation has closed; the suffix shows the running total, which is
    // also the error count returned.
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() + getSuffixForEndExecutionLogMessage());
    return new DBLoadResult(_totalErrorCount.get());
  }

  private void runOneTablesIntegrityChecks(DBStagingTableIntegrityCheckWrapper dbStagingTableIntegrityChecks) {
    // Times one table's LoadOperation around all of its checks; the table's error count is set on
    // it before it closes.
    DataModelStepWrapperBase.ExecuteOperation<LoadOperation> exec = new DataModelStepWrapperBase.ExecuteOperation<>(dbStagingTableIntegrityChecks.getLoadOperation());
    Throwable primaryError = null;
    try {
      int tableErrorCount = 0;
      List<IntegrityCheckWrapper> icWrappers = dbStagingTableIntegrityChecks.getICWrappers();
      if (getContext().useMultithreading()) {
        List<Callable<Integer>> callables = new ArrayList<>(icWrappers.size());

        for (IntegrityCheckWrapper integrityCheck : icWrappers) {
          callables.add(new DataModelIntegrityCheckWrapper.ICResults(integrityCheck));
        }

        try {
          // Each ICResults runs one check in its own system transaction; the futures are summed in
          // submission order, and each get blocks until that check is done.
          List<Future<Integer>> futures = this.getContext().executeMainWorkMultiThreaded(callables);

          for (Future<Integer> future : futures) {
            tableErrorCount += future.get();
          }
        } catch (InterruptedException | ExecutionException e) {
          throw Throwables.propagate(e);
        }
      } else {

        for (IntegrityCheckWrapper icWrapper : icWrappers) {
          Integer errorCount = this.runIntegrityCheck(icWrapper);
          tableErrorCount += errorCount;
        }

      }
      if (tableErrorCount > 0) {
        getLogger().error(tableErrorCount + " inconsistencies in " + dbStagingTableIntegrityChecks.getStagingTable().getDBTable());
      }
      // Added atomically because other tables may update the same total concurrently; for example,
      // tables with 2 and 5 inconsistencies leave a total of 7.
      _totalErrorCount.addAndGet(tableErrorCount);
      // Stored on the table's operation bean, which the enclosing ExecuteOperation then closes.
      exec.getTimedLoaderObject().setErrorCount(tableErrorCount);
    }
    catch ( Throwable t ) {
        primaryError = t;
        throw t;
    }
    finally {
        if (exec != null) {
            if (primaryError != null) {
                try {
                    exec.close();
                } catch (Throwable closeError) {
                    primaryError.addSuppressed(closeError);
                }
            } else {
                exec.close();
            }
        }
    }
  }

  @NotNull
  private Integer runIntegrityCheck(IntegrityCheckWrapper integrityCheckWrapper) {
    DataModelStepWrapperBase.ExecuteOperation<LoadIntegrityCheck> exec = new DataModelStepWrapperBase.ExecuteOperation<>(integrityCheckWrapper.getLoadIntegrityCheck());
    Throwable primaryError = null;
    try {
      // Runs the check's SQL and keeps only the count of inconsistencies; the SQL is logged when
      // that count is above zero.
      DBConsistencyCheckResult dbConsistencyCheckResult = integrityCheckWrapper.getIntegrityCheck().run();
      int numInconsistencies = dbConsistencyCheckResult.getNumInconsistencies();
      if (numInconsistencies > 0) {
        getLogger().info(numInconsistencies + " inconsistencies in " + dbConsistencyCheckResult.getSqlString());
      }
      // Records which thread ran the check, which tells pool threads apart in the persisted timing
      // data.
      exec.getTimedLoaderObject().setThreadName(Thread.currentThread().getName());
      return numInconsistencies;
    }
    catch ( Throwable t ) {
      primaryError = t;
      throw t;
    }
    finally {
      if ( exec != null ) {
        if ( primaryError != null ) {
          try {
            exec.close();
          }
          catch ( Throwable closeError ) {
            primaryError.addSuppressed( closeError );
          }
        }
        else {
          exec.close();
        }
      }
    }
  }

  protected String getWrapperNameForLogMessage() {
    return "integrity checking";
  }

  protected String getSuffixForEndExecutionLogMessage()
  {
    return ", number of integrity check errors found = " + _totalErrorCount;
  }

  private class ICResults implements Callable<Integer> {
    private IntegrityCheckWrapper _icWrapper;

    public ICResults(IntegrityCheckWrapper icWrapper) {
      _icWrapper = icWrapper;
    }

    public Integer call() {
      // One-element array holder so the lambda can hand back the count, since a lambda can only
      // capture effectively final locals.
      final Integer[] numInconsistencies = new Integer[1];
      try {
        // Runs the check in a new system service transaction so each worker thread has its own; a
        // TransactionException is rethrown wrapped as unchecked.
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> numInconsistencies[0] =
          runIntegrityCheck(_icWrapper)));
      } catch (TransactionException e) {
        throw Throwables.propagate(e);
      }
      return numInconsistencies[0];
    }
  }

  private class TableICResults implements Callable<Void> {
    private DBStagingTableIntegrityCheckWrapper _dbStagingTableIntegrityChecks;

    public TableICResults(DBStagingTableIntegrityCheckWrapper dbStagingTableIntegrityChecks) {
      _dbStagingTableIntegrityChecks = dbStagingTableIntegrityChecks;
    }

    /**
     * Adapts one table's whole check run to the pool in execute; the returned value is always
     * null.
     */
    public Void call() throws Exception {
      runOneTablesIntegrityChecks(_dbStagingTableIntegrityChecks);
      return null;
    }
  }
}
