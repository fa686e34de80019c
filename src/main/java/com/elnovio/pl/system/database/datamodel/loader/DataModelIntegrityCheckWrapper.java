/*
 * Runs the data model loader's SQL integrity checks against staging tables and records their
 * progress and results as load beans. persistBeans must run first: it asks the loader support for
 * the checks grouped by staging table, creates one LoadOperation per table and one
 * LoadIntegrityCheck per check, and keeps them in _wrappers. execute then walks _wrappers either
 * serially or in parallel, with whole tables spread across a fixed pool and each table's checks
 * submitted through the context's multithreaded executor. Each table's inconsistency count is
 * stored on its operation and added to a shared atomic total, which becomes the step's
 * DBLoadResult.
 */
package com.elnovio.pl.system.database.datamodel.loader;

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
 * Wrapper class for performing integrity checking.
 */
public class DataModelIntegrityCheckWrapper extends DataModelStepWrapperBase {
  /**
   * Filled by persistBeans and read by execute; if execute runs without a prior persistBeans, no
   * checks run and the result reports zero errors.
   */
  private List<DBStagingTableIntegrityCheckWrapper> _wrappers = new ArrayList<DBStagingTableIntegrityCheckWrapper>();

  /**
   * Atomic because table tasks can add their counts from several pool threads at once; it holds
   * the sum over every table processed.
   */
  private AtomicInteger _totalErrorCount = new AtomicInteger(0);

  /**
   * Size of the pool that runs whole tables in parallel in execute; the checks inside one table
   * are scheduled separately through the context.
   */
  public static final int INTEGRITY_CHECKS_TABLE_THREADS = 3;

  public DataModelIntegrityCheckWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context, LoadStepType.TC_INTEGRITYEXECUTED);
  }

  @Override
  public void persistBeans() {
    try (PersistBeanOperation exec = new PersistBeanOperation()) {
      getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
      // icCtr numbers checks across all tables, so execution order is global: with two tables of 3
      // and 2 checks, the second table's checks get orders 4 and 5. opCtr numbers tables from 1 in
      // map iteration order.
      AtomicInteger icCtr = new AtomicInteger(1);
      int opCtr = 1;
      final Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> allIntegrityChecks =
          DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(getContext(), getContext().getUpdateDBStatisticsWithEstimates(), getContext().isOkayToReferenceExistingNonAdminRows());
      for (Map.Entry<DBStagingTable, List<LoaderSQLIntegrityCheck>> m : allIntegrityChecks.entrySet()) {
        DBStagingTable stagingTable = m.getKey();
        List<LoaderSQLIntegrityCheck> integrityChecks = m.getValue();
        LoaderIntegrityCheckContainer loaderIntegrityCheckContainer = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());
        // The staging row count comes from the table's check container and is stored on the new
        // operation bean.
        long stagingRowCount = loaderIntegrityCheckContainer.getNumRowsInStagingTable();
        LoadOperation op = exec.createOperation(stagingRowCount, stagingTable.getName(), opCtr++);
        List<IntegrityCheckWrapper> icWrappers = new ArrayList<>();
        for (LoaderSQLIntegrityCheck integrityCheck : integrityChecks) {
          LoadIntegrityCheck lic = createLoadIntegrityCheck(op, integrityCheck, icCtr.getAndIncrement());
          IntegrityCheckWrapper icWrapper = new IntegrityCheckWrapper(lic, integrityCheck);
          icWrappers.add(icWrapper);
        }
        DBStagingTableIntegrityCheckWrapper sticWrapper =
            new DBStagingTableIntegrityCheckWrapper(stagingTable, op, icWrappers);
        _wrappers.add(sticWrapper);
      }
      getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    }
  }

  /**
   * Builds a check bean in the step's bundle, links it to its table operation and the step's load
   * command, and copies the check's error type, SQL query and description onto it.
   */
  private LoadIntegrityCheck createLoadIntegrityCheck(LoadOperation op, LoaderSQLIntegrityCheck integrityCheck, int icCtr) {
    final LoadIntegrityCheck bean = new LoadIntegrityCheck(getStep().getBundle());
    bean.setExecutionOrder(icCtr);
    bean.setLoadOperation(op);
    bean.setLoadCommand(getStep().getLoadCommand());
    bean.setLoadIntegrityCheckType(integrityCheck.getLoadErrorType());
    bean.setQuery(integrityCheck.getCompoundIntegrityCheck().getIntegrityCheckQuery());
    bean.setDescription(integrityCheck.getDescription());
    return bean;
  }

  @Override
  public DBLoadResult execute() {
    try (ExecuteOperation<LoadStep> ignored = new ExecuteOperation<LoadStep>(getStep())) {
      getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
      // In the multithreaded path each table becomes a TableICResults task; invokeAll blocks until
      // all finish, and get() rethrows any task's failure as ExecutionException, which is wrapped
      // in a RuntimeException.
      if (getContext().useMultithreading()) {
        getLogger().info("Integrity checks run using multithreading with " + getContext().getNumThreadsIntegrityChecking() + " threads.");
        List<TableICResults> callables = new ArrayList<>(_wrappers.size());
        for (DBStagingTableIntegrityCheckWrapper dbStagingTableIntegrityChecks : _wrappers) {
          callables.add(new TableICResults(dbStagingTableIntegrityChecks));
        }
        try {
          ExecutorService executorService = Executors.newFixedThreadPool(INTEGRITY_CHECKS_TABLE_THREADS);
          try {
            List<Future<Void>> futures = executorService.invokeAll(callables);
            for (Future<Void> future : futures) {
              future.get();  // wait until complete
            }
          } finally {
            // Shutting down in finally releases the pool threads even when a task failed.
            executorService.shutdown();
            // wait for the remaining table integrity checks to finish
            executorService.awaitTermination(30, TimeUnit.SECONDS);
          }
        } catch (InterruptedException | ExecutionException e) {
          throw new RuntimeException(e);
        }
      } else {
        // Without multithreading, tables run one after another on the calling thread.
        for (DBStagingTableIntegrityCheckWrapper dbStagingTableIntegrityChecks : _wrappers) {
          runOneTablesIntegrityChecks(dbStagingTableIntegrityChecks);
        }
      }
    }
    // Logged after the step's ExecuteOperation has closed, so the total covers every table
    // processed.
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() + getSuffixForEndExecutionLogMessage());
    return new DBLoadResult(_totalErrorCount.get());
  }

  /**
   * Runs all checks of one table inside an ExecuteOperation for its LoadOperation, sums their
   * inconsistencies, logs an error only when the sum is above zero, adds it to the shared total
   * and stores it as the operation's error count. When multithreading, each check is wrapped in an
   * ICResults so it runs in its own transaction.
   */
  private void runOneTablesIntegrityChecks(DBStagingTableIntegrityCheckWrapper dbStagingTableIntegrityChecks) {
    try (ExecuteOperation<LoadOperation> exec = new ExecuteOperation<LoadOperation>(
        dbStagingTableIntegrityChecks.getLoadOperation())) {
      int tableErrorCount = 0;
      List<IntegrityCheckWrapper> icWrappers = dbStagingTableIntegrityChecks.getICWrappers();
      if (getContext().useMultithreading()) {
        List<Callable<Integer>> callables = new ArrayList<>(icWrappers.size());
        for (IntegrityCheckWrapper integrityCheck : icWrappers) {
          callables.add(new ICResults(integrityCheck));
        }
        try {
          List<Future<Integer>> futures = getContext().executeMainWorkMultiThreaded(callables);
          for (Future<Integer> future : futures) {
            // Futures are read in submission order; a failed check surfaces here as
            // ExecutionException, and the table's count is then never added to the total.
            tableErrorCount += future.get();  // infinite timeout, wait until done
          }
        } catch (InterruptedException | ExecutionException e) {
          throw new RuntimeException(e);
        }
      } else {
        for (IntegrityCheckWrapper icWrapper : icWrappers) {
          tableErrorCount += runIntegrityCheck(icWrapper);
        }
      }
      if (tableErrorCount > 0) {
        getLogger().error(
            tableErrorCount + " inconsistencies in " + dbStagingTableIntegrityChecks.getStagingTable().getDBTable());
      }
      _totalErrorCount.addAndGet(tableErrorCount);
      exec.getTimedLoaderObject().setErrorCount(tableErrorCount);
    }
  }

  @NotNull
  private Integer runIntegrityCheck(IntegrityCheckWrapper integrityCheckWrapper) {
    try (ExecuteOperation<LoadIntegrityCheck> exec = new ExecuteOperation<LoadIntegrityCheck>(integrityCheckWrapper.getLoadIntegrityCheck())) {
      DBConsistencyCheckResult dbConsistencyCheckResult = integrityCheckWrapper.getIntegrityCheck().run();
      int numInconsistencies = dbConsistencyCheckResult.getNumInconsistencies();
      if (numInconsistencies > 0) {
        getLogger().info(numInconsistencies + " inconsistencies in " + dbConsistencyCheckResult.getSqlString());
      }
      exec.getTimedLoaderObject().setThreadName(Thread.currentThread().getName());
      return numInconsistencies;
    }
  }

  @Override
  protected String getWrapperNameForLogMessage() {
    return "integrity checking";
  }

  /**
   * Appends the running total of errors to the end-of-execution log line.
   */
  @Override
  protected String getSuffixForEndExecutionLogMessage() {
    return ", number of integrity check errors found = " + _totalErrorCount;
  }

  /**
   * Callable for one check: the check runs inside a SystemServiceTransaction, and its count is
   * passed out through a one-element array because the lambda cannot assign a local variable. A
   * TransactionException becomes a RuntimeException.
   */
  private class ICResults implements Callable<Integer> {
    private IntegrityCheckWrapper _icWrapper;

    public ICResults(IntegrityCheckWrapper icWrapper) {
      _icWrapper = icWrapper;
    }

    public Integer call() {
      final Integer[] numInconsistencies = new Integer[1];
      try {
        ServerDependencies.getTransactionManager().execute(
            new SystemServiceTransaction(() -> {
              numInconsistencies[0] = runIntegrityCheck(_icWrapper);
            })
        );
      } catch (TransactionException e) {
        throw new RuntimeException(e);
      }
      return numInconsistencies[0];
    }
  }

  /**
   * Callable that runs one table's checks on a pool thread; it returns nothing because the counts
   * go into the shared total.
   */
  private class TableICResults implements Callable<Void> {
    private DBStagingTableIntegrityCheckWrapper _dbStagingTableIntegrityChecks;

    public TableICResults(DBStagingTableIntegrityCheckWrapper dbStagingTableIntegrityChecks) {
      _dbStagingTableIntegrityChecks = dbStagingTableIntegrityChecks;
    }

    public Void call() throws Exception {
      runOneTablesIntegrityChecks(_dbStagingTableIntegrityChecks);
      return null;
    }
  }

}
