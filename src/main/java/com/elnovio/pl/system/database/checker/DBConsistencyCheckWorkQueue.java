/*
 * Runs database consistency checks as a batch work queue. createTargets turns the run parameters
 * into a deduplicated set of check keys (table name, check type, fingerprint). These come either
 * from the selected tables and check types, or from the checks whose SQL failed in an earlier run.
 * It also creates one DBConsistCheckRun record that every target shares. Each target becomes a
 * work item that holds the run's ID; doProcessWorkItem finds the matching check in the data model,
 * runs it, and commits a DBConsistCheckQueryExec row in its own bundle. doPostProcessing reloads
 * the run through the last item's run ID, stamps its end time and duration, and logs whether any
 * execution had errors.
 */
package com.elnovio.pl.system.database.checker;

import com.google.common.collect.Collections2;
import com.google.gdata.util.common.base.Pair;
import com.google.gdata.util.common.base.StringUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.ConCheckKey;
import com.elnovio.pl.system.database.workitemset.WorkItemSetWorkQueue;
import com.elnovio.pl.system.database.workitemset.WorkItemSetWorkQueueManager;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.WorkItemCreator;

import entity.ConsistencyCheckWorkItem;
import entity.DBConsistCheckQueryExec;
import entity.DBConsistCheckRun;

import gw.api.database.ConsistencyCheck;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import typekey.BatchProcessType;
import typekey.ConsistencyCheckType;

/**
 * Targets are the in-memory unit of work (a shared run record plus one check key), and
 * ConsistencyCheckWorkItem is the persisted form created from each target.
 */
public class DBConsistencyCheckWorkQueue extends WorkItemSetWorkQueue<DBConsistencyCheckWorkQueue.Target, ConsistencyCheckWorkItem> {

    /**
     * Table name given to schema-wide checks, which have no associated table; doProcessWorkItem
     * treats this value, or a null table name, as "search the schema-wide checks by fingerprint".
     */
    private static final String SCHEMA_WIDE_MARKER = "[null]";
    /**
     * Divisor that turns a millisecond difference into seconds in calculateDuration.
     */
    private static final BigDecimal ONE_THOUSAND   = new BigDecimal(1000);


    public DBConsistencyCheckWorkQueue() {
        super(BatchProcessType.TC_DBCONSISTENCYCHECK, ConsistencyCheckWorkItem.TYPE);
    }

    @Override
    protected Collection<Target> createTargets(Bundle bundle, Object... args) {
        // With no arguments the defaults are used; otherwise exactly one ConsistCheckRunParms is
        // required, or a ParameterTypeException is thrown.
        ConsistCheckRunParms runParms = extractParams(args);

        // A set, so that duplicate checks are only run once.
        Set<ConCheckKey> targets = new HashSet<>();

        // A null rerun key means a normal run over the selected tables and types; a non-null key
        // is the ID of an earlier run whose failed SQL checks are run again.
        if (runParms.getRerunKey() == null) {
            calculateTargetsNormalRun(runParms, targets);
        } else {
            calculateTargetsSQLErrorRerun(runParms.getRerunKey(), targets);
        }

        // The run record is created in the caller's bundle, and every target refers to this same
        // instance.
        DBConsistCheckRun consistCheckRun = new DBConsistCheckRun(bundle);
        consistCheckRun.setStartTime(now());
        String description = constructDescription(runParms);
        // be sure the description, which has max length 1333, is truncated if necessary to prevent a SQL violation
        consistCheckRun.setDescription(description.substring(0,Math.min(description.length(),1333)));
        // This records the workers configured on running executors when targets are created, not
        // how many later process items.
        consistCheckRun.setNumberOfThreads(getCurrentNumberOfThreads());
        MetadataProperties mdProps = MetadataDependencies.getMetadataProperties();
        consistCheckRun.setMajorSchemaVersion(mdProps.getApplicationMajorVersion());
        consistCheckRun.setMinorSchemaVersion(mdProps.getApplicationMinorVersion());
        consistCheckRun.setPlatformMajorSchemaVersion(mdProps.getPlatformMajorVersion());
        consistCheckRun.setPlatformMinorSchemaVersion(mdProps.getPlatformMinorVersion());
        consistCheckRun.setExtensionsSchemaVersion(mdProps.getExtensionsVersion());
        // Counts the keys after duplicates are removed, so a check reached through two table or
        // type pairs is counted once.
        consistCheckRun.setTotalNumChecks(targets.size());

        // With no targets no check will run, so the run is closed here, giving it an end time and
        // a duration of about zero.
        if (targets.isEmpty()) {
          completeCCRun(consistCheckRun);
        }

        // Guava's transform returns a lazy view, so Target objects are built when the collection
        // is iterated, each wrapping the same run.
        return Collections2.transform(targets, key -> new Target(consistCheckRun, key));
    }

    /**
     * Returns 0 when no executor for this queue type is running.
     */
    private int getCurrentNumberOfThreads() {
      int sum = 0;

      for (WorkItemSetWorkQueueManager.WorkQueueExecutorInfo executor : ServerDependencies.getWorkItemSetWorkQueueManager().getRunningWorkExecutors(getQueueType(), true)) {
        sum += executor.getExecutor().getMaxNumberOfWorkers();
      }

      return sum;
    }

    /**
     * Every (table, type) pair contributes all checks the data model defines for it. A check
     * without a fingerprint throws before the run record is created, so no run is saved for that
     * call.
     */
    private void calculateTargetsNormalRun(ConsistCheckRunParms runParms, Set<ConCheckKey> targets) {
        for (Pair<String, ConsistencyCheckType> pair : getAllPossibleTargets(runParms)) {
            String tableName = pair.getFirst();
            ConsistencyCheckType checkType = pair.getSecond();

            List<ConsistencyCheck> consistencyChecks = DatabaseDependencies.getDatabase().getDataModel().getConsistencyChecks(tableName, checkType);
            if (!consistencyChecks.isEmpty()) {

              for (ConsistencyCheck consistencyCheck : consistencyChecks) {
                if (consistencyCheck.getFingerprint() == null) {
                    throw new RuntimeException("Found null fp for: " + consistencyCheck.getAssociatedTable().getName() + ", " + consistencyCheck.getConsistencyCheckType().getCode());
                }
                targets.add(new ConCheckKey(
                  consistencyCheck.getAssociatedTable().getName(),
                  consistencyCheck.getConsistencyCheckType(),
                  consistencyCheck.getFingerprint()));
              }
            }
        }
        // Schema-wide checks are added only when isForAllTables is true. A null table selection
        // still iterates every table above, but it does not add these checks.
        if (runParms.isForAllTables()) {
          Set<ConsistencyCheck> schemaConsistencyChecks = DatabaseDependencies.getDatabase().getDataModel().getSchemaConsistencyChecks();
          for (ConsistencyCheck schemaConsistencyCheck : schemaConsistencyChecks) {
            // The type is always recorded as TC_CUSTOMCHECK, whatever the check's own type;
            // processing matches schema-wide checks by fingerprint alone.
            targets.add(new ConCheckKey(SCHEMA_WIDE_MARKER,
              ConsistencyCheckType.TC_CUSTOMCHECK, schemaConsistencyCheck.getFingerprint()));
          }
        }
    }

    /*
     * On a rerun, only the checks whose SQL failed in the given run are run again.
     */
    private void calculateTargetsSQLErrorRerun(long key, Set<ConCheckKey> targets) {
      // The run key wraps the numeric ID of the earlier DBConsistCheckRun. Only execution rows
      // with a non-null SQL failure message are selected, which runConsistencyCheck sets only for
      // SQL failures.
      Query<DBConsistCheckQueryExec> query = Queries.createQuery(DBConsistCheckQueryExec.TYPE.get());
      Key dbConsistencyCheckRunKey = new Key(DBConsistCheckRun.TYPE.get(), key);
      query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, dbConsistencyCheckRunKey);
      query.compare(DBConsistCheckQueryExec.SQLFAILUREMSG_PROP.get(), Relop.NotEquals, null);
      IQueryBeanResult<DBConsistCheckQueryExec> iQueryBeanResult = query.select();
      // When assertions are disabled, an empty result leaves no targets, and createTargets closes
      // the run immediately.
      assert !iQueryBeanResult.isEmpty();
      for (DBConsistCheckQueryExec check : iQueryBeanResult) {
        // Schema-wide executions were stored with a null table name, and doProcessWorkItem treats
        // null like the schema-wide marker.
        targets.add(new ConCheckKey(check.getTableName(), check.getConsistencyCheckType(), check.getFingerprint()));
      }
    }

    /**
     * The add...InstrumentedJobParams calls also record profiler properties. For example, a run
     * description "nightly" with tables A and B and all types gives "nightly; Tables:  A, B;
     * Checks:  All.", and an empty description drops the leading part.
     */
    private String constructDescription(ConsistCheckRunParms runParms) {
        String description;
        if (runParms.getRerunKey() == null) {
          String tablesChecked = addTablesToCheckInstrumentedJobParams(runParms);
          String checksChecked = addTypesToCheckInstrumentedJobParams(runParms);
          description = runParms.getRunDescription();
          if (StringUtil.isEmpty(description)) {
            description = tablesChecked + "; " + checksChecked;
          } else {
            description = description + "; " + tablesChecked + "; " + checksChecked;
          }
        } else {
          description = "Rerun database consistency check SQL errors";
        }
        return description;
    }

    /**
     * Lazily yields the cross product of table names and check types, table by table. For example,
     * tables [A, B] and types [X, Y] give (A,X), (A,Y), (B,X), (B,Y). The first table is read when
     * the Iterable is built, so the table iterator must not be empty.
     */
    Iterable<Pair<String, ConsistencyCheckType>> getAllPossibleTargets(final ConsistCheckRunParms runParms) {
      Iterator<String> tableNames = getIteratorTableNames(runParms);
      assert tableNames.hasNext();
      return new Iterable<Pair<String, ConsistencyCheckType>>() {
        String tableName = tableNames.next();
        Iterator<ConsistencyCheckType> checkTypes = DBConsistencyCheckWorkQueue.this.getIteratorConsistencyCheckTypes(runParms);

        @Override
        public Iterator<Pair<String, ConsistencyCheckType>> iterator() {
          return new Iterator<Pair<String, ConsistencyCheckType>>() {
            @Override
            public boolean hasNext() {
              // More pairs remain while the current table has unused types or another table is
              // left.
              return checkTypes.hasNext() || tableNames.hasNext();
            }

            @Override
            public Pair<String, ConsistencyCheckType> next() {
              if (checkTypes.hasNext()) {
                ConsistencyCheckType checkType = checkTypes.next();
                return new Pair<String, ConsistencyCheckType>(tableName, checkType);
              } else if (tableNames.hasNext()) {
                // Moving to the next table restarts the check types with a fresh iterator, since
                // the previous one is used up.
                tableName = tableNames.next();
                checkTypes = DBConsistencyCheckWorkQueue.this.getIteratorConsistencyCheckTypes(runParms);
                ConsistencyCheckType checkType = checkTypes.next();
                return new Pair<String, ConsistencyCheckType>(tableName, checkType);
              } else {
                throw new NoSuchElementException();
              }
            }

            @Override
            public void remove() {
              throw new IllegalStateException("Cannot remove");
            }
          };

        }
      };
    }

    @Override
    public WorkItemCreator<Target, ConsistencyCheckWorkItem> getWorkItemCreator() {
        // Stores the run's numeric ID rather than the entity, so processing rebuilds the Key
        // through getDbConsistCheckRunKey.
        return (target, queueType, bundle) -> {
            ConsistencyCheckWorkItem workItem = new ConsistencyCheckWorkItem(bundle);
            workItem.setDBConsistCheckRunID(target.getConsistCheckRun().getID().getValue());
            workItem.setTableName(target.getTableName());
            workItem.setCheckType(target.getCheckType());
            workItem.setFingerprint(target.getFingerPrint());
            return workItem;
        };
    }

  private ConsistCheckRunParms extractParams(Object... args) {
    ConsistCheckRunParms runParms;
    // For example, passing a valid parameter object together with a second argument still throws,
    // because the length must be exactly one.
    if (args == null || args.length == 0) {
      runParms = new ConsistCheckRunParms();
    } else if (args.length != 1 || !(args[0] instanceof ConsistCheckRunParms)) {
        throw new ParameterTypeException("DBConsistencyCheckBatchProcess accepts at most one argument and, if provided, must be of type "
                + ConsistCheckRunParms.class.getSimpleName(), new BatchProcessException(getQueueType()));
    } else {
      runParms = (ConsistCheckRunParms) args[0];
    }
    return runParms;
  }

  /*
   * The selected table names, or all tables when all are requested or none are selected.
   */
  private Iterator<String> getIteratorTableNames(ConsistCheckRunParms runParms) {
    if (runParms.isForAllTables() || runParms.getSelectedTableNames() == null) {
      // The order of tables is the key order of the data model's table map.
      return DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName().keySet().iterator();
    } else {
      return Arrays.asList(runParms.getSelectedTableNames()).iterator();
    }
  }

  private Iterator<ConsistencyCheckType> getIteratorConsistencyCheckTypes(ConsistCheckRunParms runParms) {
    // All type keys are used when all types are requested or no codes are selected; otherwise each
    // selected code is mapped to its type key.
    if (runParms.isForAllCheckTypes() || runParms.getSelectedCheckTypeCodes() == null) {
      return ConsistencyCheckType.getAllTypeKeys().iterator();
    } else {
      return Arrays.stream(runParms.getSelectedCheckTypeCodes()).map(ConsistencyCheckType::getTypeKey).iterator();
    }
  }

    @Override
    /*
     * Runs one consistency check
     */
    protected void doProcessWorkItem(ConsistencyCheckWorkItem item) throws Exception {
        String tableName = item.getTableName();

        final DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
        ConsistencyCheck consistencyCheck = null;
        // For schema-wide items the first schema check with an equal fingerprint is used; for
        // table checks the data model looks up the check by table, type and fingerprint.
        if (tableName == null || tableName.equals(SCHEMA_WIDE_MARKER)) {
          for (ConsistencyCheck check : dataModel.getSchemaConsistencyChecks()) {
            if (Objects.equals(check.getFingerprint(), item.getFingerprint())) {
              consistencyCheck = check;
              break;
            }
          }
        } else {
          consistencyCheck = dataModel.getConsistencyCheck(tableName, item.getCheckType(), item.getFingerprint());
        }
        // A check that the data model no longer defines is logged as a warning and skipped, so the
        // item completes without any execution row.
        if (consistencyCheck != null) {
            runConsistencyCheck(item, consistencyCheck);
        } else {
            PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.ConsistencyCheck.CannotFindCorrespondingItem",
              tableName, item.getCheckType(), item.getFingerprint()));
        }
    }

    /**
     * Runs one consistency check
     *
     * @param item the work item describing the check to run
     * @param consistencyCheck  the consistency check to be run
     */
    private void runConsistencyCheck(ConsistencyCheckWorkItem item, ConsistencyCheck consistencyCheck) {
        // Captured before run() so that the recorded duration includes the query itself.
        Date startTime = now();
        DBConsistencyCheckResult dbConsistencyCheckResult = consistencyCheck.run();
        // A separate bundle per check commits each execution row on its own, independent of the
        // bundle that holds the run record.
        Bundle bundle = new EntityBundleImpl();
        DBConsistCheckQueryExec queryExec = new DBConsistCheckQueryExec(bundle);
        queryExec.setStartTime(startTime);
        Key dbConsistCheckRunKey = getDbConsistCheckRunKey(item);
        InternalMethods.asDBConsistCheckQueryExecInternal(queryExec).setDBConsistCheckRunID(dbConsistCheckRunKey);
        queryExec.setDescription(consistencyCheck.getDescription());
        queryExec.setQueryText(consistencyCheck.getSqlString());
        queryExec.setFingerprint(consistencyCheck.getFingerprint());
        queryExec.setQueryToIdentifyRows(consistencyCheck.getQueryToIdentifyRows());
        // Checks with no associated table store a null table name, which a rerun passes back to
        // doProcessWorkItem as a schema-wide lookup.
        queryExec.setTableName(consistencyCheck.getAssociatedTable() == null ? null : consistencyCheck.getAssociatedTable().getName());
        // Type and fingerprint come from the work item, so a schema-wide check is stored as
        // TC_CUSTOMCHECK with the fingerprint that was matched.
        queryExec.setConsistencyCheckType(item.getCheckType());
        queryExec.setFingerprint(item.getFingerprint());
        queryExec.setEndTime(now());
        // For example, a start of 10:00:00.000 and an end of 10:00:02.345 give a duration of 2.345
        // seconds.
        queryExec.setDuration(calculateDuration(queryExec.getStartTime(), queryExec.getEndTime()));
        queryExec.setNumRows(dbConsistencyCheckResult.getNumInconsistencies());
        // Only SQL failures store a message; these rows are what a rerun selects.
        if (dbConsistencyCheckResult.isSqlFailure()) {
          queryExec.setSQLFailureMsg(dbConsistencyCheckResult.getFailureDescription());
        }

        // The execution row is saved before the warning is logged, so it is recorded even if
        // building the message fails.
        bundle.commit();

        // An unsuccessful result is logged as one warning line; the counts and SQL parts are added
        // only when the result marks them valid.
        if (!dbConsistencyCheckResult.isSucceeded()) {
            String numInconsistenciesString = "";
            if (dbConsistencyCheckResult.isGetNumInconsistenciesValid()) {
                int numInconsistencies = dbConsistencyCheckResult.getNumInconsistencies();
                numInconsistenciesString = " Number of inconsistencies found = " + numInconsistencies;
            }
            String sqlString = "";
            if (dbConsistencyCheckResult.isGetSqlStringValid()) {
                sqlString = " sql string = \"" + dbConsistencyCheckResult.getSqlString() + "\"";
            }
            StringBuilder msgSB = new StringBuilder();
            msgSB.append(getLogPrefix(dbConsistCheckRunKey)).
              append(numInconsistenciesString).
              append("; Check type = ").
              append(dbConsistencyCheckResult.getCheckType()).
              append("; Description of consistency check = ").
              append(dbConsistencyCheckResult.getConsistencyCheckDescription()).
              append(sqlString).
              append("; Description of failure = ").
              append(dbConsistencyCheckResult.getFailureDescription());
            if (dbConsistencyCheckResult.getQueryToIdentifyRows() != null) {
              msgSB.append("; Query to get violating rows = ").
                append(dbConsistencyCheckResult.getQueryToIdentifyRows());
            }
          PLLoggerCategory.SERVER_DATABASE.warn(msgSB.toString());
        }
    }

    private Key getDbConsistCheckRunKey(ConsistencyCheckWorkItem item) {
        return new Key(DBConsistCheckRun.TYPE.get(), item.getDBConsistCheckRunID());
    }

    /**
     * {@inheritDoc}
     */
  @Override
  protected void doPostProcessing(Bundle bundle, ConsistencyCheckWorkItem lastItem, boolean canceling) {
      // All items of a run carry the same run ID, so the last item is enough to find the run.
      Key checkRunKey = getDbConsistCheckRunKey(lastItem);
      DBConsistCheckRun consistCheckRun = (DBConsistCheckRun) bundle.loadBean(checkRunKey);
      String logPrefix = getLogPrefix(checkRunKey);
      // A cancelled run is still completed below, so it also gets an end time and duration.
      if (canceling) {
        PLLoggerCategory.SERVER_DATABASE.info(logPrefix + DisplayKey.get("Java.Web.ConsistencyCheck.Run.Canceled"));
      }
      // The run is looked up by key, and a null result is handled here by logging a warning
      // instead of completing anything.
      if (consistCheckRun == null) {
          PLLoggerCategory.SERVER_DATABASE.warn("No running consistency check run found during processing");
      } else {
          completeCCRun(consistCheckRun);
          int numChecks = consistCheckRun.getNumAllExec();
          // Success or failure is decided only by the run's error execution count, and the message
          // reports the total number of executions.
          if (consistCheckRun.getNumErrorExecs() == 0) {
            PLLoggerCategory.SERVER_DATABASE.info(logPrefix + DisplayKey.get("Java.Web.ConsistencyCheck.Run.Success", numChecks));
          } else {
            PLLoggerCategory.SERVER_DATABASE.warn(logPrefix + DisplayKey.get("Java.Web.ConsistencyCheck.Run.Failure", numChecks));
          }
        }

  }

  /**
   * Used both for runs with no targets and in post-processing; the start time set in createTargets
   * must already be present.
   */
  private void completeCCRun(DBConsistCheckRun consistCheckRun) {
    consistCheckRun.setEndTime(now());
    consistCheckRun.setDuration(calculateDuration(consistCheckRun.getStartTime(), consistCheckRun.getEndTime()));
  }

  private String getLogPrefix(Key consistCheckId) {
    return DisplayKey.get("Java.Web.ConsistencyCheck.Run.Prefix", consistCheckId.getValue()) + " ";
  }

  private BigDecimal calculateDuration(Date startTime, Date endTime) {
    // duration in seconds, rounded to millisecond precision
    return new BigDecimal(endTime.getTime() - startTime.getTime()).
      divide(ONE_THOUSAND, 3, RoundingMode.HALF_UP);
  }

  private static Date now() {
     // All timestamps come from the platform system clock, so start and end times use the same
     // source.
     return PLDependencies.getSystemClock().getDateTime();
  }

  private String addTypesToCheckInstrumentedJobParams(ConsistCheckRunParms runParms) {
    String parameterName = "Checks:  ";

    StringBuilder checks = new StringBuilder();
    Iterator<ConsistencyCheckType> iterator = getIteratorConsistencyCheckTypes(runParms);
    // "All." appears only when all types are requested or none are iterated; a null code selection
    // without the all flag lists every type name one by one.
    if (runParms.isForAllCheckTypes() || !iterator.hasNext()) {
      checks.append("All.");
    } else {
      boolean first = true;
      while (iterator.hasNext()) {
        ConsistencyCheckType consistencyCheckType = iterator.next();
        if (first) {
          first = false;
        } else {
          checks.append(", ");
        }
        checks.append(consistencyCheckType.getUnlocalizedName());
      }
    }
    // The list is also attached as a property of the current profiler frame.
    Profiler.peek().setPropertyValue(parameterName, checks);
    return parameterName + checks;
  }

  private String addTablesToCheckInstrumentedJobParams(ConsistCheckRunParms runParms) {
    String parameterName = "Tables:  ";

    StringBuilder tables = new StringBuilder();
    Iterator<String> iterator = getIteratorTableNames(runParms);
    // As with check types, a null table selection without the all-tables flag lists every table
    // name rather than "All.".
    if (runParms.isForAllTables() || !iterator.hasNext()) {
      tables.append("All.");
    } else {
      boolean first = true;
      while (iterator.hasNext()) {
        String tableName = iterator.next();
        if (first) {
          first = false;
        } else {
          tables.append(", ");
        }
        tables.append(tableName);
      }
    }
    Profiler.peek().setPropertyValue(parameterName, tables);
    return parameterName + tables;
  }

  /**
   * The getters expose the key's table, type and fingerprint to the work item creator.
   */
  static class Target {
    private final DBConsistCheckRun _consistCheckRun;
    private final ConCheckKey _conCheckKey;

    public Target(DBConsistCheckRun consistCheckRun, ConCheckKey conCheckKey) {
      _consistCheckRun = consistCheckRun;
      _conCheckKey = conCheckKey;
    }

    public DBConsistCheckRun getConsistCheckRun() {
      return _consistCheckRun;
    }

    public String getTableName() {
      return _conCheckKey.getTableName();
    }

    public ConsistencyCheckType getCheckType() {
      return _conCheckKey.getConsistencyCheckType();
    }

    public String getFingerPrint() {
      return _conCheckKey.getFingerprint();
    }
  }

  @Override
  public final boolean handleException(ConsistencyCheckWorkItem workItem, Throwable exception, int consecutiveExceptions) {
    // The warning names the queue type, the table and the check type name; whether to retry is
    // then left to the base class result.
    PLLoggerCategory.SERVER_DATABASE.warn(
      DisplayKey.get("Java.Database.ConsistencyCheck.Exception",
        getQueueType().getCode(),
        workItem.getTableName(),
        workItem.getCheckType().getName()));
    return super.handleException(workItem, exception, consecutiveExceptions);
  }
}
