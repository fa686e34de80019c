/*
 * Runs a data model's database consistency checks on several worker threads and records each run
 * for instrumentation. checkDatabaseConsistency gathers the checks and passes them as a shared
 * Vector queue to checkDatabaseConsistencyUsingThreads, then filters and logs the failures. Before
 * the workers start, one DBConsistCheckRun row and one DBConsistCheckQueryExec row per check are
 * committed. Each worker pulls checks off the queue, times them, and commits its query row before
 * and after each check. Every result also goes into _results, and the first worker exception is
 * rethrown only after all threads finish and the run's end time is committed.
 */
package com.elnovio.pl.system.database.datamodel;

import com.google.common.collect.HashMultimap;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.checker.BaseConsistencyCheck;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BundleTransaction;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.util.NumberFormatUtil;

import gw.api.database.ConsistencyCheck;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import entity.DBConsistCheckQueryExec;
import entity.DBConsistCheckRun;
import typekey.ConsistencyCheckType;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;
import gw.rules.ExecutionSession;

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

import org.slf4j.Logger;

@Deprecated
class ConsistencyCheckerContext {

  private static final Logger LOGGER = ExecutionSession.getContextualLogger();

  private final DataModel _dataModel;
  /**
   * Every result from every run on this context, passed or failed; it only grows, because nothing
   * here removes entries.
   */
  private final List<DBConsistencyCheckResult> _results = new ArrayList<>();

  /**
   * Divisor that turns millisecond differences into seconds.
   */
  private static final BigDecimal ONE_THOUSAND = new BigDecimal(1000);

  public ConsistencyCheckerContext(DataModel dataModel) {
    _dataModel = dataModel;
  }

  /**
   * Runs the data model's consistency checks against the database.
   *
   * @param returnAllResults if true, return all check results including those that were successful.
   * @param tablesToCheck     An array of tables whose rows are to be checked. If this parameter is null, all tables are checked.
   * @param ccTypesToCheck       The set of different types of checks to be made.
   * @param numThreads          The number of threads to use when calling out to the database
   * @return an array of check results; unless returnAllResults is set, only the failed checks.
   * If no inconsistencies are identified, an empty array is returned.
   */
  public DBConsistencyCheckResult[] checkDatabaseConsistency(
    boolean returnAllResults,
    AbstractDBTable[] tablesToCheck,
    Set<ConsistencyCheckType> ccTypesToCheck,
    String description,
    int numThreads) {
    // The frame is popped in finally, even when a DBException propagates out of the run.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DB_CONSISTENCY_CHECKS);
    try {
      String tablesChecked = addTablesToCheckInstrumentedJobParams(profilerFrame,
          tablesToCheck);

      String checksChecked = addTypesToCheckInstrumentedJobParams(profilerFrame,
          ccTypesToCheck);

      // Example: a null description with all tables and all checks becomes "  Tables:  All.,
      // Checks:  All.".
      if (description == null) {
        description = "";
      }
      description += "  " + tablesChecked + ", " + checksChecked;

      PLLoggerCategory.SERVER_DATABASE.info("Checking database consistency");
      List<DBConsistencyCheckResult> allResultsSynchronized = Collections.synchronizedList(new ArrayList<DBConsistencyCheckResult>());

      Vector<ConsistencyCheck> vecTables = new Vector<ConsistencyCheck>();

      // get all consistency checks
      List<ConsistencyCheck> consistencyChecks = _dataModel.getConsistencyChecks(tablesToCheck, ccTypesToCheck);

      //build tableName -> checks map
      HashMultimap<Object, Object> map = HashMultimap.create();
      for (ConsistencyCheck consistencyCheck : consistencyChecks) {
        AbstractTable associatedTable = consistencyCheck.getAssociatedTable();
        String tableName = associatedTable == null ? "null" : associatedTable.getName();
        map.put(tableName, consistencyCheck);
      }


      // The Vector is the work queue the threads drain, so it must hold every check before they
      // start.
      vecTables.addAll(consistencyChecks);

      // Passes true so every result is collected; failures are filtered out below, which also lets
      // the total count be logged.
      checkDatabaseConsistencyUsingThreads(true, allResultsSynchronized, vecTables, description, numThreads);

      DBConsistencyCheckResult [] results =
        allResultsSynchronized.toArray(new DBConsistencyCheckResult[allResultsSynchronized.size()]);

      List<DBConsistencyCheckResult> failures = new ArrayList<>();
      for (DBConsistencyCheckResult result : results) {
        if (!result.isSucceeded()) {
          failures.add(result);
        }
      }
      // With no failures only the count is logged; otherwise each failure is logged with a 1-based
      // number and only the optional parts it reports as valid.
      if (failures.size() == 0) {
        PLLoggerCategory.SERVER_DATABASE.info(results.length + " checks ran successfully");
      } else {
        PLLoggerCategory.SERVER_DATABASE.warn("Inconsistencies found in the database");
        for (int index = 0; index < failures.size(); index++) {
          final DBConsistencyCheckResult failure = failures.get(index);
          boolean numInconsistenciesValid = failure.isGetNumInconsistenciesValid();
          String numInconsistenciesString = "";
          if (numInconsistenciesValid) {
            int numInconsistencies = failure.getNumInconsistencies();
            numInconsistenciesString = " Number of inconsistencies found = " + numInconsistencies;
          }
          final boolean sqlStringValid = failure.isGetSqlStringValid();
          String sqlString = "";
          if (sqlStringValid) {
            sqlString = " sql string = \"" + failure.getSqlString() + "\"";
          }

          StringBuilder msgSB = new StringBuilder();
          msgSB.append("Failure #").append(index + 1).append(":").append(numInconsistenciesString).append("; ");
          msgSB.append("Check type = ").append(failure.getCheckType()).append("; ");
          msgSB.append("Description of consistency check = ").append(failure.getConsistencyCheckDescription()).append(sqlString).append("; ");
          msgSB.append("Description of failure = ").append(failure.getFailureDescription());

          if (failure.getQueryToIdentifyRows() != null) {
            msgSB.append("; Query to get violating rows = ").append(failure.getQueryToIdentifyRows());
          }

          PLLoggerCategory.SERVER_DATABASE.warn(msgSB.toString());
        }
      }

      // results holds every result at this point, and it is replaced by the failures only when
      // returnAllResults is false.
      if (!returnAllResults) {
        results = failures.toArray(new DBConsistencyCheckResult[failures.size()]);
      }

      return results;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }
  /**
   * Consumes checksVector, because workers remove each check as they take it. With numThreads of
   * zero no worker is created and no check runs.
   */
  private void checkDatabaseConsistencyUsingThreads(final boolean returnAllResults,
                                                    final List<DBConsistencyCheckResult> allResultsSynchronized,
                                                    final Vector<ConsistencyCheck> checksVector,
                                                    final String description,
                                                    final int numThreads) {
    PLLoggerCategory.SERVER_DATABASE.info(checksVector.size() + " " + "database consistency checks being run using " +
        NumberFormatUtil.render(numThreads) + " threads");

    final Date startTime = PLDependencies.getSystemClock().getDateTime();
    Bundle bundle = new EntityBundleImpl();
    final DBConsistCheckRun consistCheckRun = buildDBConsistCheckRun(bundle, startTime, description, numThreads);

    // Numbers the checks 0, 1, 2 and so on in queue order; these ids key queryExecByUniqueId so a
    // worker can find the row for the check it pulled.
    int uniqueIdentifier = 0;

    // Filled completely before any thread starts, and after that the workers only read it.
    final Map<Integer, DBConsistCheckQueryExec> queryExecByUniqueId = new HashMap<>();
    // A synchronized list, because workers add to it at the same time.
    final List<Exception> workerErrors = Collections.synchronizedList(new ArrayList<Exception>());
    for (ConsistencyCheck cc : checksVector) {
      cc.setUniqueIdentifier(uniqueIdentifier++);

      DBConsistCheckQueryExec queryExec = DBConsistCheckQueryExec.TYPE.newInstance(consistCheckRun.getBundle());
      queryExec.setStartTime(startTime);
      queryExec.setDBConsistCheckRun(consistCheckRun);
      queryExec.setDescription(cc.getDescription());

      final String sqlString = cc.getSqlString();
      queryExec.setQueryText(sqlString);
      queryExec.setFingerprint(cc.getFingerprint());
      queryExec.setQueryToIdentifyRows(cc.getQueryToIdentifyRows());

      final AbstractTable associatedTable = cc.getAssociatedTable();
      if (associatedTable != null) {
        queryExec.setTableName(associatedTable.getName());
      }
      queryExec.setConsistencyCheckType(cc.getConsistencyCheckType());
      queryExecByUniqueId.put(cc.getUniqueIdentifier(), queryExec);
    }

    // Commits the run row and every query row before any check runs, so they exist even if a check
    // later fails.
    commitBundleInSeparateThread(bundle);

    //We don't need to worry about inadvertently running the same check multiple times because each thread
    //will grab the next check first and then run it.
    Thread[] threads = new Thread[numThreads];
    for (int i = 0; i < numThreads; i++) {
      GWRunnable operation = new GWRunnable() {
        public void run() {
          // Between isEmpty and remove(0), another worker can take the last check; Vector.remove
          // then throws ArrayIndexOutOfBoundsException, which the first catch treats as the queue
          // being empty.
          while (!checksVector.isEmpty()) {
            //pull the first ConsistencyCheck off the Vector and run it
            try {
              BaseConsistencyCheck bcc = (BaseConsistencyCheck)checksVector.remove(0);
              runConsistencyCheck(bcc,
                  allResultsSynchronized, returnAllResults, queryExecByUniqueId.get(bcc.getUniqueIdentifier()));
            } catch (ArrayIndexOutOfBoundsException e) {
              /* ignore since that just means we ran out of ConsistencyChecks to handle */
            } catch (Exception e) {
              LOGGER.error("Exception caught during database consistency checking - " + e.getMessage());
              e.printStackTrace();
              // Any other failure skips only this check. The worker goes on with the checks still
              // queued, and the run throws the failure once all workers have finished.
              workerErrors.add(e);
            }
          }
        }
      };
      // Each worker gets a profiler name and runs inside its own system service transaction on a
      // parallel thread, and thread i is named after its index.
      operation = Profiler.createPotentiallyProfiledRunnable(ProfilerTag.DB_CONSISTENCY_CHECKS, "thread " + i, operation);
      SystemServiceTransaction tx = new SystemServiceTransaction(operation);
      threads[i] = ServerDependencies.getTransactionManager().executeInParallelThread(tx);
      threads[i].setName("ConsistencyCheckerThread - " + i);
    }

    // Waits for every worker; an interrupt is ignored and join is called again while the thread is
    // still alive.
    for (Thread thread : threads) {
      while (thread.isAlive()) {
        try {
          thread.join();
        } catch (InterruptedException ie) {
          /* ignore */
        }
      }
    }

    //do the final update on the DBConsistCheckRun
    final Date endTime = PLDependencies.getSystemClock().getDateTime();
    consistCheckRun.setEndTime(endTime);

    // Example: 1234 ms elapsed becomes 1.234 seconds, rounded half up to three decimal places.
    BigDecimal duration = new BigDecimal(endTime.getTime() - startTime.getTime());
    duration = duration.divide(ONE_THOUSAND, 3, RoundingMode.HALF_UP);
    consistCheckRun.setDuration(duration);
    // A fresh bundle carries the updated run row, because the first bundle was already committed.
    bundle = new EntityBundleImpl();
    bundle.add(consistCheckRun);
    commitBundleInSeparateThread(bundle);
    // Only the first collected exception becomes the cause; the workers already logged each one as
    // it happened.
    if (!workerErrors.isEmpty()) {
      throw new DBException("Exception during database consistency checking", workerErrors.get(0));
    }
  }

  private DBConsistCheckRun buildDBConsistCheckRun(Bundle bundle, final Date startTime, final String description,
      final int numberOfThreads) {
    //create the DBConsistCheckRun
    DBConsistCheckRun consistCheckRun = DBConsistCheckRun.TYPE.newInstance(bundle);
    consistCheckRun.setStartTime(startTime);
    // Keeps at most the first 1333 characters, and shorter descriptions are stored whole.
    consistCheckRun.setDescription(description.substring(0, Math.min(description.length(), 1333)));

    MetadataProperties mdProps = MetadataDependencies.getMetadataProperties();
    consistCheckRun.setMajorSchemaVersion(mdProps.getApplicationMajorVersion());
    consistCheckRun.setMinorSchemaVersion(mdProps.getApplicationMinorVersion());
    consistCheckRun.setPlatformMajorSchemaVersion(mdProps.getPlatformMajorVersion());
    consistCheckRun.setPlatformMinorSchemaVersion(mdProps.getPlatformMinorVersion());
    consistCheckRun.setExtensionsSchemaVersion(mdProps.getExtensionsVersion());
    consistCheckRun.setNumberOfThreads(numberOfThreads);

    return consistCheckRun;
  }

  /**
   * Commits the bundle through the transaction manager in a joined thread and wraps a
   * TransactionException in DBException; because of the cast, callers must pass an
   * EntityBundleImpl.
   */
  private void commitBundleInSeparateThread(Bundle bundle) {
    try {
      //commit the instrumentation bundle in a joined thread
      ServerDependencies.getTransactionManager().executeInJoinedThread(
        new BundleTransaction((EntityBundleImpl) bundle),
        ProfilerTag.BATCH_PROCESS_INSTRUMENTATION);
    } catch (TransactionException e) {
      throw new DBException("Exception committing consistency check instrumentation", e);
    }
  }

  private void runConsistencyCheck(BaseConsistencyCheck bcc, List<DBConsistencyCheckResult> resultsSynchronized,
      boolean returnAllResults, DBConsistCheckQueryExec queryExec) {
    //first get the DBConsistCheckQueryExec up-to-date
    Bundle bundle = new EntityBundleImpl();
    bundle.add(queryExec);
    commitBundleInSeparateThread(bundle);

    final Date startTime = PLDependencies.getSystemClock().getDateTime();
    queryExec.setStartTime(startTime);

    // If run() throws, the worker's catch takes over and this query row never gets its end time,
    // row count or second commit.
    DBConsistencyCheckResult dbConsistencyCheckResult = bcc.run();

    final Date endTime = PLDependencies.getSystemClock().getDateTime();
    queryExec.setEndTime(endTime);
    queryExec.setNumRows(dbConsistencyCheckResult.getNumInconsistencies());

    queryExec.setDuration(new BigDecimal(endTime.getTime() - startTime.getTime())
        .divide(ONE_THOUSAND, 3, RoundingMode.HALF_UP));

    bundle = new EntityBundleImpl();
    bundle.add(queryExec);
    commitBundleInSeparateThread(bundle);

    // Always recorded in _results, while the shared list gets it only when all results are wanted
    // or the check failed.
    addResult(dbConsistencyCheckResult);
    if (returnAllResults || !dbConsistencyCheckResult.isSucceeded()) {
      resultsSynchronized.add(dbConsistencyCheckResult);
    }
  }


  /**
   * Returns the live list, not a copy, and does not take the lock that addResult uses.
   */
  public List getResults() {
    return _results;
  }

  synchronized void addResult(DBConsistencyCheckResult result) {
    _results.add(result);
  }

  /**
   * Sorts _results in place, shortest duration first, and returns that same list.
   */
  public synchronized List getResultsSortedByDuration() {
    Collections.sort(_results, new DBCCCRComparator());
    return _results;
  }

  private class DBCCCRComparator implements Comparator<DBConsistencyCheckResult> {
    /**
     * Orders by getDuration ascending, with equal durations comparing as 0.
     */
    public int compare(DBConsistencyCheckResult dbccr1, DBConsistencyCheckResult dbccr2) {
      long duration1 = dbccr1.getDuration();
      long duration2 = dbccr2.getDuration();
      if (duration1 < duration2) {
        return -1;
      } else if (duration1 == duration2) {
        return 0;
      }
      return 1;
    }
  }

  /**
   * Example: types A and B give "Checks:  A, B." and null gives "Checks:  All."; the same text is
   * also set on the profiler frame.
   */
  private String addTypesToCheckInstrumentedJobParams(
      ProfilerFrame profilerFrame,
      Set<ConsistencyCheckType> ccTypesToCheck) {
    String parameterName = "Checks:  ";
    StringBuilder checks = new StringBuilder();

    if (ccTypesToCheck == null) {
      checks.append("All.");
    } else {
      String comma = "";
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
   * Same format as the checks parameter, except that a named table list gets no closing period,
   * for example "Tables:  T1, T2"; an empty array gives just "Tables:  ".
   */
  private String addTablesToCheckInstrumentedJobParams(
      ProfilerFrame profilerFrame,
      AbstractDBTable[] tablesToCheck) {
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
