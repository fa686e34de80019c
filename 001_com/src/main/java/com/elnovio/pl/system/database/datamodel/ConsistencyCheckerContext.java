/*
 * Runs a set of database consistency checks on worker threads and stores timing records for the
 * run and for each check's query. checkDatabaseConsistency gathers the checks from the data model
 * and builds the run description. It then passes the checks to
 * checkDatabaseConsistencyUsingThreads, and afterwards logs and filters the failures. The threaded
 * method creates one run record and one query record per check, commits them, and starts workers
 * that take checks from a shared Vector. Each worker's runConsistencyCheck commits its query
 * record before and after the check runs. After all workers are joined, the run's end time and
 * duration are committed, and the first worker exception is rethrown.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBConsistCheckQueryExec;
import com.elnovio.pl.system.database.DBConsistCheckRun;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.checker.BaseConsistencyCheck;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.BundleTransaction;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.util.GWRunnable;

import gw.api.database.ConsistencyCheck;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.Logger;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.util.fingerprint.FP64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class ConsistencyCheckerContext {
  private DataModel _dataModel;
  /**
   * Every result passed to addResult is kept here, across all calls on this context; nothing in
   * this class clears it, so repeated runs append to the same list.
   */
  private List<DBConsistencyCheckResult> _results = new ArrayList<DBConsistencyCheckResult>();

  /**
   * Divisor that turns a millisecond difference into seconds.
   */
  private static final BigDecimal ONE_THOUSAND = new BigDecimal(("1000"));

  public ConsistencyCheckerContext(DataModel dataModel) {
    _dataModel = dataModel;
  }

  /**
   * A null tablesToCheck or ccTypesToCheck is labelled "All." in the run description. The method
   * returns every result when returnAllResults is true, otherwise only the failures. The profiler
   * frame is popped in finally, even if the threaded run throws.
   */
  public DBConsistencyCheckResult[] checkDatabaseConsistency(boolean returnAllResults, AbstractDBTable[] tablesToCheck, Set<ConsistencyCheckType> ccTypesToCheck, String description, int numThreads) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DB_CONSISTENCY_CHECKS);
    try {
      String tablesChecked = addTablesToCheckInstrumentedJobParams(profilerFrame, tablesToCheck);
      String checksChecked = addTypesToCheckInstrumentedJobParams(profilerFrame, ccTypesToCheck);
      if (description == null) {
        description = "";
      }
      // Example: a null description, null tables and types {X} give "  Tables:  All., Checks:
      // X.".
      description += "  " + tablesChecked + ", " + checksChecked;

      PLLoggerCategory.SERVER_DATABASE.info("Checking database consistency");
      List<DBConsistencyCheckResult> allResults = new ArrayList<DBConsistencyCheckResult>();
      // A Vector is used because the workers remove checks from it concurrently; each of its
      // methods is synchronized on its own.
      Vector<ConsistencyCheck> vecTables = new Vector<ConsistencyCheck>();
      vecTables.addAll(_dataModel.getConsistencyChecks(tablesToCheck, ccTypesToCheck));
      // Passing true makes allResults receive every result; the reduction to failures happens
      // below.
      checkDatabaseConsistencyUsingThreads(true, allResults, vecTables, description, numThreads);
      DBConsistencyCheckResult[] results = allResults.toArray(new DBConsistencyCheckResult[allResults.size()]);
      List<DBConsistencyCheckResult> failures = new ArrayList<DBConsistencyCheckResult>();
      // Results are in the order the workers finished them, not the order of the checks.
      for (DBConsistencyCheckResult result : results) {
        if (!result.isSucceeded()) {
          failures.add(result);
        }
      }

      if (failures.size() == 0) {
        PLLoggerCategory.SERVER_DATABASE.info(results.length + " checks ran successfully");
      } else {
        PLLoggerCategory.SERVER_DATABASE.warn("Inconsistencies found in the database");
        for (int index = 0; index < failures.size(); index++) {
          DBConsistencyCheckResult failure = failures.get(index);
          boolean numInconsistenciesValid = failure.isGetNumInconsistenciesValid();
          String numInconsistenciesString = "";
          // The count and SQL text are added to the message only when the result marks them valid;
          // otherwise those parts stay empty strings.
          if (numInconsistenciesValid) {
            int numInconsistencies = failure.getNumInconsistencies();
            numInconsistenciesString = " Number of inconsistencies found = " + numInconsistencies;
          }
          boolean sqlStringValid = failure.isGetSqlStringValid();
          String sqlString = "";
          if (sqlStringValid) {
            sqlString = " sql string = \"" + failure.getSqlString() + "\"";
          }
          StringBuilder msgSB = new StringBuilder();
          msgSB.append("Failure #").append(index + 1).append(":")
            .append(numInconsistenciesString).append("; Check type = ")
            .append(failure.getCheckType()).append("; Description of consistency check = ")
            .append(failure.getConsistencyCheckDescription()).append(sqlString)
            .append("; Description of failure = ")
            .append(failure.getFailureDescription());
          if (failure.getQueryToIdentifyRows() != null) {
            msgSB.append("; Query to get violating rows = ").append(failure.getQueryToIdentifyRows());
          }
          PLLoggerCategory.SERVER_DATABASE.warn(msgSB.toString());
        }
      }

      // Failures keep the completion order collected above.
      if (!returnAllResults) {
        results = failures.toArray(new DBConsistencyCheckResult[failures.size()]);
      }
      return results;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * returnAllResults is handed to every runConsistencyCheck call and decides whether passing
   * results are added to allResults.
   */
  private void checkDatabaseConsistencyUsingThreads(boolean returnAllResults, final List<DBConsistencyCheckResult> allResults, Vector<ConsistencyCheck> checksVector, String description, final int numThreads) {
    PLLoggerCategory.SERVER_DATABASE.info(checksVector.size() + " database consistency checks being run using " + NumberFormatUtil.render(Integer.valueOf(numThreads)) + " threads");
    final Date startTime = PLDependencies.getSystemClock().getDateTime();
    EntityBundle bundle = new EntityBundleImpl();
    final DBConsistCheckRun consistCheckRun = buildDBConsistCheckRun(bundle, numThreads, startTime, description);
    // Give every consistency check an identifier that is unique within this run.
    int uniqueIdentifier = 0;
    final Map<Integer, DBConsistCheckQueryExec> queryExecByUniqueId = new HashMap<Integer, DBConsistCheckQueryExec>();
    final List<Exception> workerErrors = Collections.synchronizedList(new ArrayList<Exception>());
    for (ConsistencyCheck cc : checksVector) {
      cc.setUniqueIdentifier(uniqueIdentifier++);
      // Each query record is created in the run's bundle, so the first commit below stores the run
      // and its query records together.
      DBConsistCheckQueryExec queryExec = DBConsistCheckQueryExec.TYPE.newInstance(consistCheckRun.getBundle());
      queryExec.setDBConsistCheckRun(consistCheckRun);
      queryExec.setDescription(cc.getDescription());
      String sqlString = cc.getSqlString();
      queryExec.setQueryText(sqlString);
      if (sqlString != null) {
        // The fingerprint is set only when the check has SQL text; a null SQL string leaves it
        // unset.
        queryExec.setFingerprint(new FP64(sqlString).toHexString());
      }
      queryExec.setQueryToIdentifyRows(cc.getQueryToIdentifyRows());

      AbstractTable associatedTable = cc.getAssociatedTable();
      if (associatedTable != null) {
        queryExec.setTableName(associatedTable.getName());
      }
      queryExec.setConsistencyCheckType(cc.getConsistencyCheckType());
      // Workers later find this record by the check's identifier.
      queryExecByUniqueId.put(cc.getUniqueIdentifier(), queryExec);
    }

    // The run and query records are committed before any worker starts; the workers then commit
    // changes to these same queryExec objects.
    commitBundleInSeparateThread(bundle);

    Thread[] threads = new Thread[numThreads];
    for (int i = 0; i < numThreads; i++) {
      GWRunnable operation = new GWRunnable() {

        public void run() {
          // The isEmpty check and remove(0) are separate calls, so another thread can take the
          // last check in between. Any other exception stops this worker, and queued checks are
          // left to the remaining workers; the run throws it once all workers have finished.
          while (!checksVector.isEmpty()) {
            try {
              // Assumes every queued check is a BaseConsistencyCheck; any other type raises
              // ClassCastException, which the general catch below treats as a worker error.
              BaseConsistencyCheck bcc = (BaseConsistencyCheck) checksVector.remove(0);
              runConsistencyCheck(bcc, allResults, returnAllResults, queryExecByUniqueId.get(bcc.getUniqueIdentifier()));
            } catch (ArrayIndexOutOfBoundsException e) {
              // in case the last item is removed from the vector while the conditional is being evaluated
            } catch (Exception e) {
              Logger.logError("Exception caught during database consistency checking - " + e.getMessage());
              e.printStackTrace();
              workerErrors.add(e);
              break;
            }
          }
        }
      };
      GWRunnable profiledOperation = Profiler.createPotentiallyProfiledRunnable(ProfilerTag.DB_CONSISTENCY_CHECKS, "thread " + i, operation);
      // Each worker runs as a BootstrapTransaction in a parallel thread from the transaction
      // manager; its name is set after the thread has been returned.
      BootstrapTransaction tx = new BootstrapTransaction(profiledOperation);
      threads[i] = ServerDependencies.getTransactionManager().executeInParallelThread(tx);
      threads[i].setName("ConsistencyCheckerThread - " + i);
    }
    for (Thread thread : threads) {
      // join is retried after an interrupt, so the method continues only once every worker has
      // ended.
      while (thread.isAlive()) {
        try {
          thread.join();
        } catch (InterruptedException e) {
          // do nothing
        }
      }
    }

    Date endTime = PLDependencies.getSystemClock().getDateTime();
    consistCheckRun.setEndTime(endTime);
    BigDecimal duration = new BigDecimal(endTime.getTime() - startTime.getTime());
    // Example: 1234 ms gives 1.234 seconds; 1500 ms gives 1.500, with three decimals rounded half
    // up.
    duration = duration.divide(ONE_THOUSAND, 3, RoundingMode.HALF_UP);
    consistCheckRun.setDuration(duration);
    // A fresh bundle holding only the run is used to commit its end time and duration.
    bundle = new EntityBundleImpl();
    bundle.add(consistCheckRun);
    commitBundleInSeparateThread(bundle);
    // The end time is already committed at this point, so it is stored even when a worker failed;
    // only the first recorded exception becomes the cause.
    if (!workerErrors.isEmpty()) {
      throw new DBException("Exception during database consistency checking", workerErrors.get(0));
    }
  }

  private DBConsistCheckRun buildDBConsistCheckRun(EntityBundle bundle, int numThreads, Date startTime, String description) {
    DBConsistCheckRun consistCheckRun = DBConsistCheckRun.TYPE.newInstance(bundle);
    consistCheckRun.setStartTime(startTime);
    // Keeps at most the first 1333 characters; a shorter description is stored whole.
    consistCheckRun.setDescription(description.substring(0, Math.min(description.length(), 1333)));
    consistCheckRun.setNumThreads(numThreads);
    MetadataProperties mdProps = MetadataDependencies.getMetadataProperties();
    // The schema versions from the metadata properties are stored with the run.
    consistCheckRun.setMajorSchemaVersion(mdProps.getMajorVersion());
    consistCheckRun.setMinorSchemaVersion(mdProps.getMinorVersion());
    consistCheckRun.setPlatformMinorSchemaVersion(mdProps.getPlatformVersion());

    return consistCheckRun;
  }

  private void commitBundleInSeparateThread(EntityBundle bundle) {
    try {
      // The cast requires an EntityBundleImpl. A TransactionException from the commit is rethrown
      // as a DBException.
      ServerDependencies.getTransactionManager().executeInJoinedThread(
        new BundleTransaction((EntityBundleImpl) bundle), ProfilerTag.BATCH_PROCESS_INSTRUMENTATION);
    } catch (TransactionException e) {
      throw new DBException("Exception committing consistency check instrumentation", e);
    }
  }

  /**
   * Runs on a worker thread. It commits the query record with its start time and thread name
   * before the check, then commits end time, row count and duration after it. The result always
   * goes to _results through addResult. It goes to results only when returnAllResults is true or
   * the check failed, under a lock on results because all workers share that list.
   */
  private void runConsistencyCheck(BaseConsistencyCheck bcc, List<DBConsistencyCheckResult> results, boolean returnAllResults, final DBConsistCheckQueryExec queryExec) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    queryExec.setStartTime(startTime);
    queryExec.setThreadName(Thread.currentThread().getName());
    EntityBundle bundle = new EntityBundleImpl();
    bundle.add(queryExec);
    commitBundleInSeparateThread(bundle);
    // If run throws, the record keeps only its start data and the exception reaches the worker's
    // catch.
    DBConsistencyCheckResult dbccr = bcc.run();
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    queryExec.setEndTime(endTime);
    // The stored row count is the number of inconsistencies the check reported.
    queryExec.setNumRows(dbccr.getNumInconsistencies());
    queryExec.setDuration(new BigDecimal(endTime.getTime() - startTime.getTime()).divide(ONE_THOUSAND, 3, RoundingMode.HALF_UP));
    bundle = new EntityBundleImpl();
    bundle.add(queryExec);
    commitBundleInSeparateThread(bundle);
    addResult(dbccr);
    if (returnAllResults) {
      synchronized (results) {
        results.add(dbccr);
      }
    } else if (!dbccr.isSucceeded()) {
      synchronized (results) {
        results.add(dbccr);
      }
    }
  }

  /**
   * Returns the internal list itself, so callers see later additions and any sort done by
   * getResultsSortedByDuration.
   */
  public List getResults() {
    return _results;
  }

  public synchronized void addResult(DBConsistencyCheckResult result) {
    _results.add(result);
  }

  /**
   * Sorts the shared list in place by ascending duration, so later getResults calls also see this
   * order.
   */
  public synchronized List getResultsSortedByDuration() {
    Collections.sort(_results, new DBCCCRComparator());
    return _results;
  }

  private class DBCCCRComparator implements Comparator<DBConsistencyCheckResult> {
    /**
     * Orders by ascending getDuration. Ties return 0, and Collections.sort is stable, so results
     * with equal durations keep their insertion order.
     */
    public int compare(DBConsistencyCheckResult dbccr1, DBConsistencyCheckResult dbccr2) {
      long duration1 = dbccr1.getDuration();
      long duration2 = dbccr2.getDuration();
      if (duration1 < duration2) {
        return -1;
      }
      if (duration1 == duration2) {
        return 0;
      }
      return 1;
    }
  }

  /** Records the consistency check types being run on the profiler frame and returns them as text. */
  private String addTypesToCheckInstrumentedJobParams(ProfilerFrame profilerFrame, Set<ConsistencyCheckType> ccTypesToCheck) {
    // Used both as the profiler property key and as the prefix of the returned text.
    String parameterName = "Checks:  ";
    StringBuilder checks = new StringBuilder();
    if (ccTypesToCheck == null) {
      checks.append("All.");
    } else {
      String comma = "";
      // Example: types A and B give "Checks:  A, B."; an empty set gives "Checks:  ."; the order
      // follows the set's iteration.
      for (ConsistencyCheckType consistencyCheckType : ccTypesToCheck) {
        checks.append(comma);
        checks.append(consistencyCheckType.getUnlocalizedName());
        comma = ", ";
      }
      checks.append(".");
    }
    profilerFrame.setPropertyValue(parameterName, checks);
    return parameterName + checks;
  }

  /**
   * Records the table names on the profiler frame and returns them as text. Example: tables T1 and
   * T2 give "Tables:  T1, T2"; null gives "Tables:  All."; an empty array gives "Tables:  ".
   */
  private String addTablesToCheckInstrumentedJobParams(ProfilerFrame profilerFrame, AbstractDBTable[] tablesToCheck) {
    String parameterName = "Tables:  ";
    StringBuilder tables = new StringBuilder();
    if (tablesToCheck == null) {
      tables.append("All.");
    } else {
      String comma = "";
      for (AbstractDBTable abstractDBTable : tablesToCheck) {
        tables.append(comma);
        tables.append(abstractDBTable.getName());
        comma = ", ";
      }
    }
    profilerFrame.setPropertyValue(parameterName, tables);
    return parameterName + tables;
  }
}
