/*
 * Holds the working state of one upgrade run and the services its steps share. Steps come in
 * through addStep, which drops duplicates and groups them into buckets keyed by execution-order
 * value. sortSteps then flattens the buckets once, in ascending key order, and getSortedSteps
 * works only after that. The context also tracks which tables still need a statistics update,
 * orphaned typelist rows and data shared between callers. It runs blocks in bootstrap transactions
 * and allocates entity keys, optionally keeping the MaxKey table in step.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.KeyRange;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.MaxKey;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.schema.step.UpdateDatabaseStatisticsAfterStep;
import com.elnovio.pl.system.database.schema.step.UpdateDatabaseStatisticsStep;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.util.Assert;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class UpgraderContext {

  private Upgrader _upgrader;
  /**
   * Steps kept in the order they were first added; _stepSet mirrors it for the duplicate test, so
   * UpgradeStep equality decides what counts as a duplicate.
   */
  private List<UpgradeStep> _steps = new ArrayList<UpgradeStep>();
  private Set<UpgradeStep> _stepSet = new HashSet<UpgradeStep>();
  /**
   * Stays null until sortSteps runs; getSortedSteps uses null to detect a missing sortSteps call.
   */
  private List<UpgradeStep> _sortedSteps = null;
  private DatabaseSchema _dbSchema;
  /**
   * Buckets are keyed by execution-order value and iterated in ascending key order; each bucket
   * keeps its steps in insertion order.
   */
  private TreeMap<Integer, List<UpgradeStep>> _treeMap = new TreeMap<Integer, List<UpgradeStep>>();
  /**
   * Tables that still need statistics gathered after the steps run; addStep and the add/remove
   * methods below maintain it.
   */
  private Set<AbstractTable> _abstractTablesForUpdateStatistics = new HashSet<AbstractTable>();
  private Map<DBTypeListTable, TypeListTableRow[]> _orphanedTypeCodes = new HashMap<DBTypeListTable, TypeListTableRow[]>();
  private List<String> _versionCheckProblems = new ArrayList<String>();
  private UpgraderInstrumentation _intrumentation;
  /**
   * Each key is meant to be written once, as addSharedData asserts.
   */
  private Map<String, Object> _triggerSharedInfo = new HashMap<String, Object>();
  private Map<String, DBMSCounters> _dbmsCountersByVTName = new HashMap<String, DBMSCounters>();
  /**
   * Staging tables are tracked by name, so two table objects with the same name count as one.
   */
  private Set<String> _stagingTableCreated = new HashSet<String>();
  private Set<String> _stagingTableDropped = new HashSet<String>();


  /** Whether extended query tracing is enabled. */
  private boolean _extendedQueryTracingEnabled;

  /** Whether optimizer query tracing is enabled. */
  private boolean _queryOptimizerTracingEnabled;

  /**
   * Whether all denorm columns should be updated even though the
   * datamodel has not changed.
   */
  private boolean _updateAllDenormColumns = false;

  /**
   * The reason for updating all denorm column values.
   */
  private String _updateDenormColumnsReason;

  public UpgraderContext(Upgrader upgrader) {
    _upgrader = upgrader;
    // Each context creates its own instrumentation and passes itself to it.
    _intrumentation = new UpgraderInstrumentation(this);
  }

  public Upgrader getUpgrader() {
    return _upgrader;
  }

  public void addSharedData(String key, Object data) {
    // The check runs only when Java assertions are enabled; without them a repeated key silently
    // replaces the earlier value.
    assert (!_triggerSharedInfo.containsKey(key));
    _triggerSharedInfo.put(key, data);
  }

  public Object getSharedData(String key) {
    return _triggerSharedInfo.get(key);
  }

  // Keep track of staging tables that have been created/dropped.
  // These methods return true if argument is not already in the set.
  public boolean createStagingTable (DBStagingTable stagingTable) {
    // Set.add returns false when the name is already present, so only the first call for a name
    // returns true.
    return (_stagingTableCreated.add(stagingTable.getName()));
  }

  public boolean dropStagingTable (DBStagingTable stagingTable) {
    return (_stagingTableDropped.add(stagingTable.getName()));
  }
 
  public UpgraderInstrumentation getInstrumentation() {
    return _intrumentation;
  }

  public int getNumSteps() {
    return _steps.size();
  }

  public List getVersionCheckProblems() {
    return _versionCheckProblems;
  }

  public void addVersionCheckProblem(String err) {
    _versionCheckProblems.add(err);
  }

  /**
   * Null until buildSchema has been called.
   */
  public DatabaseSchema getDatabaseSchema() {
    return _dbSchema;
  }

  /**
   * Replaces any schema built earlier, using the given stream names.
   */
  public void buildSchema(String[] streamNames) {
    _dbSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildDatabaseSchema(streamNames);
  }

  /**
   * Reads the testtables parameter on each call rather than caching it.
   */
  public boolean addTestHarnessSupport() {
    return PLConfigParameters.testtables.getValue();
  }

  public void addStep(UpgradeStep step) {
    //Add this step if not already present.
    if (!_stepSet.add(step))
      return;

    // Reached only for a step not seen before; a duplicate returns above, so it lands in neither
    // the list nor a bucket.
    _steps.add(step);
    Integer stepDrivingInstance = StaticInt.get(step.getExecOrder().getValue());
    List<UpgradeStep> subSteps = _treeMap.get(stepDrivingInstance);

    // The first step with a given order value creates that value's bucket.
    if (subSteps == null) {
      subSteps = new ArrayList<UpgradeStep>();
      _treeMap.put(stepDrivingInstance, subSteps);
    }

    subSteps.add(step);

    // Order of adds matters: if the statistics step for table T is added and an after-step for T
    // follows, T is registered again and will still get a later statistics update.
    if (step instanceof UpdateDatabaseStatisticsAfterStep) {
      AbstractTable table = ((UpdateDatabaseStatisticsAfterStep) step).getTable();
      if (table != null) {
        addAbstractTableForUpdateStatistics(table);
      }
    }
    // statistics are updated by this step, so the table no longer needs
    // a later statistics update
    else if (step instanceof UpdateDatabaseStatisticsStep) {
      AbstractTable table = ((UpdateDatabaseStatisticsStep) step).getTable();
      if (table != null) {
        removeAbstractTableForUpdateStatistics(table);
      }
    }
  }

  public void sortSteps() {
    // A second call fails the check, because _sortedSteps is already non-null.
    Assert.check(_sortedSteps == null ? null : "sortSteps() cannot be called multiple times");
    _sortedSteps = new ArrayList<UpgradeStep>();

    List<UpgradeStep> subSteps;

    // Example: steps added with order values 30, 10, 30 come out as the 10 step, then both 30
    // steps in the order they were added. Steps added after this call do not appear in the sorted
    // list.
    Iterator iterator = _treeMap.keySet().iterator();

    while (iterator.hasNext()) {
      subSteps = _treeMap.get(iterator.next());
      _sortedSteps.addAll(subSteps);
    }
  }

  /**
   * Does the same flattening for SQL statements keyed by OrderKey, following the map's key
   * ordering; it reads no context state.
   */
  public List<String> getSortedStatements(TreeMap<OrderKeys.OrderKey, List<String>> map) {
    List<String> list = new ArrayList<String>();
    List<String> subList;
    Iterator iterator = map.keySet().iterator();

    while (iterator.hasNext()) {
      subList = map.get(iterator.next());
      list.addAll(subList);
    }

    return list;
  }

  public List<UpgradeStep> getSortedSteps() {
    // Returns the internal list itself, so changes by the caller affect later callers.
    Assert.check(_sortedSteps != null ? null : "Must call sortSteps() before calling getSortedSteps()");
    return _sortedSteps;
  }

  public boolean hasSteps() {
    return _steps.size() > 0;
  }

  public Set getAbstractTablesForUpdateStatistics() {
    return _abstractTablesForUpdateStatistics;
  }

  /**
   * Returns null for a table whose rows were never added.
   */
  public TypeListTableRow[] getOrphanedTypeListTableRows(DBTypeListTable tableName) {
    return _orphanedTypeCodes.get(tableName);
  }

  public void addOrphanedTypeListTableRows(DBTypeListTable tableName, TypeListTableRow[] rows) {
    // A second call for the same table replaces the earlier rows.
    _orphanedTypeCodes.put(tableName, rows);
  }

  public Map<DBTypeListTable, TypeListTableRow[]> getOrphanedTypeCodes() {
    return _orphanedTypeCodes;
  }

  public void removeAbstractTableForUpdateStatistics(AbstractTable table) {
    _abstractTablesForUpdateStatistics.remove(table);
  }

  public void addAbstractTableForUpdateStatistics(AbstractTable table) {
    // Temporary tables are never registered for a statistics update.
    if (table instanceof AbstractDBTable && ((AbstractDBTable)table).isTemporary()) {
      return;
    }
    _abstractTablesForUpdateStatistics.add(table);
  }

  public void execute(GWRunnable block) {
    try {
      // Each call wraps the block with a fresh commit bundle; a TransactionException comes back as
      // an UpgradeException, so callers handle only the upgrade exception type.
      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(block, getCommitBundle()));
    } catch (TransactionException e) {
      throw new UpgradeException(e);
    }
  }

  public void executeInJoinedThread(GWRunnable block) {
    try {
      // Same as execute, but runs through executeInJoinedThread with the batch-process
      // instrumentation profiler tag.
      ServerDependencies.getTransactionManager()
                        .executeInJoinedThread(new BootstrapTransaction(block, getCommitBundle()),
                                               ProfilerTag.BATCH_PROCESS_INSTRUMENTATION);
    } catch (TransactionException e) {
      throw new UpgradeException(e);
    }
  }

  /**
   * Lets the caller choose the profiler tag recorded for the joined-thread run.
   */
  public void executeInJoinedThread(GWRunnable block, ProfilerTag entryPointTag) {
    try {
      ServerDependencies.getTransactionManager()
                        .executeInJoinedThread(new BootstrapTransaction(block, getCommitBundle()),
                                               entryPointTag);
    } catch (TransactionException e) {
      throw new UpgradeException(e);
    }
  }

  /**
   * A new bundle is built for every transaction, so separate blocks never share entities. Bean
   * change events and pre-update rules are skipped, but version conflicts are still checked and a
   * writable connection is used.
   */
  private EntityBundleImpl getCommitBundle() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    CommitOptions commitOptions = new CommitOptions();
    commitOptions.setIgnoreBeanChangeEvents(true);
    commitOptions.setIgnorePreUpdateRules(true);
    commitOptions.setIgnoreVersionConflicts(false);
    commitOptions.setUseReadOnlyConnection(false);
    bundle.setCommitOptions(commitOptions);
    return bundle;
  }

  public void setProfilingDescription(String description) {
    throw new UnsupportedOperationException();
  }

  public void startProfiling() {
    throw new UnsupportedOperationException();
  }

  public void startProfiling(String description) {
    throw new UnsupportedOperationException();
  }

  public void endProfiling() {
    throw new UnsupportedOperationException();
  }

  public int getExecutionOrder() {
    return 0;
  }

  /**
   * Takes the next ID from the key generator and, when asked, stores that exact value in the
   * MaxKey row for the entity's table. For example, a next ID of 1001 sets the row's max key to
   * 1001.
   */
  public Key getNextKey(IEntityType eit, boolean updateMaxKeyTable) {
    Key nextID = DatabaseDependencies.getKeyGenerator().getNextID(eit);
    if (updateMaxKeyTable) {
        // The table name is passed through getSQLStringValue so it is written as a quoted SQL
        // string literal.
        String sql = "UPDATE " +
                    getTableName(MaxKey.TYPE.get()) +
                " SET " +
                    getColumnName(MaxKey.MAXKEY_PROP.get()) +
                " = " +
                    nextID.getValue() +
                " WHERE " +
                    getColumnName(MaxKey.ENTITYTABLENAME_PROP.get()) +
                    " = " +
                    getDatabase().getDBSupport().getSQLStringValue(getTableName(eit), JdbcType.VARCHAR);
        final int numRows = DatabaseDependencies.getDatabase().update(sql);
        // Exactly one MaxKey row must match, so a missing row for the table, or duplicate rows,
        // fails the check.
        Assert.check(numRows == 1 ? null : ("numRows = " + numRows + " for " + sql));
    }
    return nextID;
  }

  /**
   * Reserves numberOfIds IDs in one call and loads the range with the first key and the count.
   * Unlike getNextKey, it raises the stored max key by the count rather than setting it: start 500
   * and count 100 add 100 to whatever value the row holds.
   */
  public KeyRange getKeyBlock(IEntityType eit, int numberOfIds, boolean updateMaxKeyTable) {
    Key key = DatabaseDependencies.getKeyGenerator().getNextIDRange(eit, numberOfIds);
    KeyRange keyRange = new KeyRange();
    keyRange.reset(key.getValue(), numberOfIds);
    if (updateMaxKeyTable) {
        // Resolves the column name the same way as the getColumnName helper; it is used on both
        // sides of the SET so the update is relative to the stored value.
        final String maxKeyColName = DBColumnMetadata.getColumn(MaxKey.MAXKEY_PROP.get()).getColumnName();
        final String sql = "UPDATE " +
                    TableMetadata.getTableName(MaxKey.TYPE.get()) +
                " SET " +
                    maxKeyColName + " = " + maxKeyColName + " + " + String.valueOf(numberOfIds) +
                " WHERE " + DBColumnMetadata.getColumn(MaxKey.ENTITYTABLENAME_PROP.get()).getColumnName() +
                    " = " +
                    getDatabase().getDBSupport().getSQLStringValue(getTableName(eit), JdbcType.VARCHAR);
        final int numRows = getDatabase().update(sql);
        Assert.check(numRows == 1 ? null : ("numRows = " + numRows + " for " + sql));
    }
    return keyRange;
  }

  /**
   * Returns the live map, so callers fill it directly by name.
   */
  public Map<String, DBMSCounters> getDbmsCountersByVTName() {
    return _dbmsCountersByVTName;
  }

  private static String getColumnName(IEntityPropertyInfo propertyInfo) {
    return TableMetadata.getColumnName(propertyInfo);
  }

  private static String getTableName(IEntityType entityIntrinsicType) {
    return TableMetadata.getTableName(entityIntrinsicType);
  }
  
  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  public void setExtendedQueryTracingEnabled(boolean enabled) {
    _extendedQueryTracingEnabled = enabled;
  }

  public boolean isExtendedQueryTracingEnabled() {
    return _extendedQueryTracingEnabled;
  }

  public boolean isQueryOptimizerTracingEnabled() {
    return _queryOptimizerTracingEnabled;
  }

  public void setQueryOptimizerTracingEnabled(boolean enabled) {
    _queryOptimizerTracingEnabled = enabled;
  }

  public boolean isUpdateAllDenormColumns() {
    return _updateAllDenormColumns;
  }

  public void setUpdateAllDenormColumns(boolean updateAllDenormColumns) {
    _updateAllDenormColumns = updateAllDenormColumns;
  }

  public String getUpdateDenormColumnsReason() {
    return _updateDenormColumnsReason;
  }

  public void setUpdateDenormColumnsReason(String reason) {
    this._updateDenormColumnsReason = reason;
  }
}
