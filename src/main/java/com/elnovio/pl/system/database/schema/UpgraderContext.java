/*
 * Holds the shared state of one database schema upgrade run, along with the helpers that its steps
 * call. The static ACTIVE slot gives static helpers and the version-action hooks access to the
 * running context. Steps are collected, passed through optimize and then run one transaction each.
 * Steps that change the schema mark the cached schema snapshot stale, so the next
 * maybeRefreshDatabaseSchema rebuilds it. Each version action is bracketed by beginVersionAction
 * and endVersionAction, which set the per-trigger state that the parallelism and join-hint queries
 * read.
 */
package com.elnovio.pl.system.database.schema;

import com.google.common.collect.Iterators;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.UpgradeKeyGenerator;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
import com.elnovio.pl.system.database.config.VersionTriggerSettings;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.OrphanedTypeCodesRowsByTableHelper;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.schema.step.SkipUpdateStatisticsUpgradeStep;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.upgrade.ITableCache;
import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.OraParallelDmlType;
import com.elnovio.pl.system.server.config.database.OraParallelQueryType;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import gw.api.database.upgrade.VersionAction;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLLoggerCategory;
import gw.pl.util.GWRunnable;
import gw.util.CiHashMap;
import gw.util.Pair;
import gw.util.concurrent.LocklessLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import typekey.UpgradeExecutionTimeType;

public abstract class UpgraderContext extends UpgradeActionListenerDispatch {

  /**
   * When this system property equals exactly "true" (case-sensitive), sortAndOptimizeSteps appends
   * a FailForTestsUpgradeStep to the collected steps.
   */
  public static final String FAIL_FOR_TESTS_PROPERTY_NAME = "gw.fail.upgrade.steps";

  private static final ProfilerTag LOAD_SCHEMA_VERSION = new ProfilerTag("LoadSchemaVersion");
  public static final ProfilerTag UPGRADE_ENTRY_POINT = new ProfilerTag("Upgrade");

  /**
   * Static slot read by getActiveContext and by every helper here that calls it, such as
   * useParallelDml and the join-hint checks; it stays null until something assigns it.
   */
  protected static UpgraderContext ACTIVE;

  public static UpgraderContext getActiveContext() {
    return ACTIVE;
  }

  private final UpgraderInstrumentation _intrumentation;
  protected final StepCollection _steps = new StepCollection();
  /**
   * Starts true, so the first maybeRefreshDatabaseSchema call always builds a snapshot;
   * refreshDatabaseSchema clears it and markSchemaOutOfDate sets it again.
   */
  private boolean _schemaSnapshotOutOfDate = true;
  private DatabaseSchema _dbSchema;
  /**
   * Accumulates messages from the narrowing-column checks; getVersionCheckProblems returns this
   * same list, not a copy.
   */
  private final List<String> _versionCheckProblems = new ArrayList<String>();
  private boolean _updateAllDenormColumns = false;
  private SchemaVersion _version = null;
  private SchemaVersion _targetVersion;
  private ITableCache _tableCache;
  /**
   * Maps each physical table name to its datamodel table; it is filled in the constructor and
   * rekeyed by tableRenamed.
   */
  private final Map<String, AbstractTable> _datamodelTableByTableName;
  private UpgradeExecutionTimeType _phase;
  /**
   * A real set only while tests run; otherwise it is an immutable empty set, and the methods that
   * add to or remove from it first check isRunningTests, so they never touch it.
   */
  private final Set<Pair<String, String>> _narrowingColumnsVerified;
  /**
   * Index names recorded by addIndexDroppedForAlterColumn and looked up by exact name in
   * isIndexDroppedForAlterColumn.
   */
  private HashSet<String> _indexesDroppedForColumnAlters = new HashSet<String>();
  private DBMSCounters _dbmsCounters;
  private VersionAction _currentVersionAction;
  private UpgradeStep _currentStep;
  private OrphanedTypeCodesRowsByTableHelper orphanedTypeCodesRowsByTableHelper;

  /**
   * Looks up the ID of the user whose UserName is 'sys', joined through the credential table, and
   * caches it after the first get. It runs the query directly if a session is already open,
   * otherwise inside a BootstrapTransaction, and wraps any exception in a RuntimeException.
   */
  private final LocklessLazyVar<Long> _systemUserId = new LocklessLazyVar<Long>() {
    protected Long init() {
      String userTableName = SchemaConstants.getConstants().getTableName("user");
      String credentialTableName = SchemaConstants.getConstants().getTableName("credential");
      String sql = "SELECT u.ID FROM " + userTableName
          + " u INNER JOIN " + credentialTableName + " c ON u.CredentialID = c.ID WHERE UserName = '"
          + "sys"
          + "'";
      // A one-element array carries the result out of the lambda, because a captured local
      // variable cannot be assigned from inside it.
      final long[] id = new long[1];

      GWRunnable operation = () -> id[0] = DatabaseDependencies.getDatabaseAccessor().selectLong(sql);
      try {
        if (ServerDependencies.getTransactionManager().isSessionOpen()) {
          operation.run();
        } else {
          ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      return id[0];
    }
  };

  protected UpgraderContext() {
    _intrumentation = new UpgraderInstrumentation();
    _datamodelTableByTableName = new CiHashMap<String, AbstractTable>();
    // Each DBTable is registered under its base, staging and test-harness shadow names, so lookups
    // by any of those names find the matching table object.
    for (DBTable table : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
      _datamodelTableByTableName.put(table.getName(), table);
      _datamodelTableByTableName.put(table.getStagingTableName(), table.getStagingTable());
      _datamodelTableByTableName.put(table.getTestHarnessShadowName(), table.getShadowTable());
    }
    // Typelist tables have no staging table here, so only their base and shadow names are
    // registered.
    for (DBTypeListTable table : DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables()) {
      _datamodelTableByTableName.put(table.getName(), table);
      _datamodelTableByTableName.put(table.getTestHarnessShadowName(), table.getShadowTable());
    }

    if (InitTab.isRunningTests()) {
      _narrowingColumnsVerified = new HashSet<Pair<String,String>>();
    } else {
      _narrowingColumnsVerified = Collections.emptySet();
    }

    orphanedTypeCodesRowsByTableHelper = new OrphanedTypeCodesRowsByTableHelper(this);

  }

  public void setTableCache(ITableCache tableCache) {
    // Installing a cache when none is set, or clearing the cache with null, passes this check;
    // replacing one non-null cache with another trips it when assertions are enabled.
    assert _tableCache == null || tableCache == null : "Existing cache: " + _tableCache + "; given cache: " + tableCache;

    _tableCache = tableCache;
  }

  @Override
  public void tableRenamed(String oldTableName, String newTableName) {
    // The datamodel entry moves under the new name only if the old name was known; unknown names
    // leave the map unchanged.
    if (_datamodelTableByTableName.containsKey(oldTableName)) {
      _datamodelTableByTableName.put(newTableName, _datamodelTableByTableName.remove(oldTableName));
    }

    // The database key generator must be an UpgradeKeyGenerator here; any other type makes this
    // cast throw ClassCastException.
    UpgradeKeyGenerator keyGen = (UpgradeKeyGenerator) DatabaseDependencies.getDatabase().getKeyGenerator();
    keyGen.tableRenamed(oldTableName, newTableName);

    if (_tableCache != null) {
      _tableCache.tableRenamed(oldTableName, newTableName);
    }
    // Listeners are notified last, so when their callbacks run, the name map, key generator and
    // table cache already reflect the new name.
    super.tableRenamed(oldTableName, newTableName);
  }

  /**
   * Returns the same cached value as getCurrentSchemaVersion, so after
   * setCurrentSchemaVersionToTarget it reports the target version.
   */
  public final SchemaVersion getSourceSchemaVersion() {
    return getCurrentSchemaVersion();
  }

  /**
   * Loaded from the real (non-shadow) tables on the first call, then cached until
   * setCurrentSchemaVersionToTarget replaces it.
   */
  public final synchronized SchemaVersion getCurrentSchemaVersion() {
    if (_version == null) {
      _version = loadSchemaVersion(false);
    }
    return _version;
  }

  protected final synchronized void setCurrentSchemaVersionToTarget() {
    _version = getTargetSchemaVersion();
  }

  /**
   * Read once from the metadata checksum calculator and cached for the life of this context.
   */
  public final synchronized SchemaVersion getTargetSchemaVersion() {
    if (_targetVersion == null) {
      _targetVersion = SchemaVersion.readFromMetadataChecksum(PLDependencies.getMetadataChecksumCalculator());
    }
    return _targetVersion;
  }

  /**
   * Reads the version either from the test-harness shadow tables or from the real tables, inside a
   * transaction profiled under LoadSchemaVersion; the array carries the result out of the
   * anonymous runnable.
   */
  protected final synchronized SchemaVersion loadSchemaVersion(final boolean shadowTable) {
    final SchemaVersion[] version = new SchemaVersion[1];
    UpgradeOperationUtil.executeInTransaction(new GWRunnable() {
      public void run() {
        if (shadowTable) {
          version[0] = SchemaVersion.readFromShadowTables(DatabaseDependencies.getDatabase());
        } else {
          version[0] = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());
        }
      }
    }, LOAD_SCHEMA_VERSION, "loadSchemaVersion", true);
    return version[0];
  }


  public UpgraderInstrumentation getInstrumentation() {
    return _intrumentation;
  }

  public List<String> getVersionCheckProblems() {
    return _versionCheckProblems;
  }

  public void addVersionCheckProblem(String errorMessage) {
    _versionCheckProblems.add(errorMessage);
  }

  public void markSchemaOutOfDate() {
    _schemaSnapshotOutOfDate = true;
  }

  DatabaseSchema getDatabaseSchemaRaw() {
    return this._dbSchema;
  }

  void setDatabaseSchema( DatabaseSchema dbSchema ) {
    this._dbSchema = dbSchema;
  }

  /**
   * Builds a snapshot only when none exists; unlike maybeRefreshDatabaseSchema, it ignores the
   * out-of-date flag and can return a stale snapshot.
   */
  public DatabaseSchema getDatabaseSchema() {
    if (this._dbSchema == null) {
      refreshDatabaseSchema();
    }
    return this._dbSchema;
  }

  public DatabaseSchema refreshDatabaseSchema() {
    _dbSchema = DatabaseDependencies.getDatabase().getDBSchemaHolder().buildDatabaseSchema();
    _schemaSnapshotOutOfDate = false;
    return this._dbSchema;
  }

  public DatabaseSchema maybeRefreshDatabaseSchema() {
    if (_schemaSnapshotOutOfDate) {
      refreshDatabaseSchema();
    }
    return this._dbSchema;
  }

//============================================= STEP EXECUTOR

  public final void addStep(UpgradeStep step) {
    _steps.add(step);
  }

  public StepCollection sortAndOptimizeSteps() {
    // The whole optimize pass is timed under the SortAndOptimizeSteps profiler frame, which the
    // finally block pops even if optimize throws.
    ProfilerFrame profilerFrame = Profiler.push(SORT_AND_OPTIMIZE_STEPS_PROFILER_TAG);
    try {

      optimize( this._steps );

      // The failing test step is added after optimize has run, so the optimizer never sees it.
      if (shouldFailForTests()) {
        _steps.add(new FailForTestsUpgradeStep());
      }
      return _steps;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private boolean shouldFailForTests() {
    return "true".equals(System.getProperty(FAIL_FOR_TESTS_PROPERTY_NAME));
  }

  /**
   * Returns null for names never registered in the constructor or through tableRenamed.
   */
  public final AbstractTable getDatamodelTable(String tableName) {
    return _datamodelTableByTableName.get(tableName);
  }

  public final boolean isNewDatabase() {
    return getInstrumentation().isNewDatabase();
  }

  public final boolean isUpdateAllDenormColumns() {
    return _updateAllDenormColumns;
  }

  public void setUpdateAllDenormColumns(boolean updateAllDenormColumns) {
    _updateAllDenormColumns = updateAllDenormColumns;
  }

  public final UpgradeExecutionTimeType getPhase() {
    return _phase;
  }

  public final void setPhase(UpgradeExecutionTimeType phase) {
    _phase = phase;
  }

  //============================================= NARROWING COLUMN VERIFICATION

  protected final void checkThatNarrowingColumnsAreVerified() {
    // Any pair still in the set was verified but never matched by a columnBeingNarrowed call; it
    // is reported only when the database is new.
    for (Pair<String, String> pair : _narrowingColumnsVerified) {
      if (isNewDatabase()) {
        addVersionCheckProblem("A version check for narrowing column is not needed: " + pair.getFirst() + "." + pair.getSecond());
      }
    }
  }

  /**
   * Test runs only: verifying the same table and column twice throws IllegalArgumentException,
   * because the set add returns false on a duplicate.
   */
  public void narrowingColumnVerified(String tableName, String columnName) {
    if (InitTab.isRunningTests()) {
      Pair<String, String> pair = new Pair<String, String>(tableName, columnName);
      if (!_narrowingColumnsVerified.add(pair)) {
        throw new IllegalArgumentException("We are running the narrowing column version check for " + tableName + "." + columnName + " more than once.");
      }
    }
  }

  /**
   * Test runs only: removes the matching verification. If none was recorded and the database is
   * new, a version-check problem is added instead, so every narrowed column needs one earlier
   * narrowingColumnVerified call.
   */
  public void columnBeingNarrowed(String tableName, String columnName) {
    if (InitTab.isRunningTests()) {
      Pair<String, String> pair = new Pair<String, String>(tableName, columnName);
      if (!_narrowingColumnsVerified.remove(pair)) {
        if (isNewDatabase()) {
          addVersionCheckProblem("A version check is needed for narrowing column " + tableName + "." + columnName);
        }
      }
    }
  }

  /**
   * Rejects a trigger version that is newer than the target schema version for the given scope.
   * For example, with a target application version of 10.2, a trigger at 10.3 fails the minor
   * check, 11.0 fails the major check, and 9.5 passes because its major version is lower.
   */
  public final void validate(UpgradeApplicableTo applicableTo, int majorVersionWhenTriggerIsApplicable, int minorVersionWhenTriggerIsApplicable) {
    int majorVersionInTargetVersion, minorVersionInTargetVersion;
    if (applicableTo == UpgradeApplicableTo.Customer) {
      // For Customer triggers, the extensions version is the only version number, so with major
      // fixed at 0 a trigger must pass major 0 and a minor no greater than the extensions version.
      majorVersionInTargetVersion = 0; // customer versions only have the extensions version
      minorVersionInTargetVersion = getTargetSchemaVersion().getExtensionsVersion();
    }
    else if (applicableTo == UpgradeApplicableTo.Application) {
      majorVersionInTargetVersion = getTargetSchemaVersion().getApplicationMajorVersion();
      minorVersionInTargetVersion = getTargetSchemaVersion().getApplicationMinorVersion();
    }
    else if (applicableTo == UpgradeApplicableTo.Platform) {
      majorVersionInTargetVersion = getTargetSchemaVersion().getPlatformMajorVersion();
      minorVersionInTargetVersion = getTargetSchemaVersion().getPlatformMinorVersion();
    }
    else {
      throw new IllegalStateException("Unknown applicable to: " + applicableTo);
    }

    if (majorVersionWhenTriggerIsApplicable > majorVersionInTargetVersion) {
      throw new IllegalArgumentException("Invalid major version for " + applicableTo + " version trigger: " + majorVersionWhenTriggerIsApplicable +
          ". It cannot be greater than the target of " + majorVersionInTargetVersion);
    }

    if ((majorVersionWhenTriggerIsApplicable == majorVersionInTargetVersion) && (minorVersionWhenTriggerIsApplicable > minorVersionInTargetVersion)) {
      throw new IllegalArgumentException("Invalid minor version for " + applicableTo + " version trigger: " + minorVersionWhenTriggerIsApplicable +
          ". It cannot be greater than the target of " + minorVersionInTargetVersion);
    }
  }

  public final Long getSystemUserId() {
    return _systemUserId.get();
  }

  public void addIndexDroppedForAlterColumn(String indexName) {
    _indexesDroppedForColumnAlters.add(indexName);
  }

  public boolean isIndexDroppedForAlterColumn(String oldIndexName) {
    return _indexesDroppedForColumnAlters.contains(oldIndexName);
  }


  /**
   * Must be paired with endVersionAction for the same action. It records the action on the active
   * context, captures DBMS counters only when the trigger settings ask for them, and turns on
   * per-thread query tracing where configured.
   */
  protected <T extends VersionAction> void beginVersionAction(T versionAction) {
    UpgraderInstrumentation instrumentation = getInstrumentation();
    instrumentation.beginVersionAction();
    UpgraderContext activeContext = UpgraderContext.getActiveContext();
    activeContext.setCurrentVersionAction(versionAction);

    VersionTriggerSettings vtSettings = getUpgraderConfiguration().getVersionTriggerSettings(versionAction);
    if (vtSettings != null) {
      if (vtSettings.isRecordCounters()) {
        // Passing true to getDBMSCounters snapshots counters at the start of the action; without
        // recording, counters are explicitly cleared so values from an earlier action do not carry
        // over.
        UpgraderContext.getActiveContext().setDbmsCounters(DatabaseDependencies.getDatabase().getDBCatalogSupport().getDBMSCounters(true));
      } else {
        UpgraderContext.getActiveContext().setDbmsCounters(null);
      }
      if (vtSettings.isExtendedQueryTracingEnabled()) {
        DatabaseDependencies.getDatabase().getDBSupport().setExtendedQueryTracingEnabledForThisThread(true);
      }
      if (vtSettings.isQueryOptimizerTracingEnabled()) {
        DatabaseDependencies.getDatabase().getDBSupport().setQueryOptimizerTracingEnabledForThisThread(true);
      }
    }
  }

  protected <T extends VersionAction> void endVersionAction(T versionAction) {
    UpgraderInstrumentation instrumentation = getInstrumentation();
    instrumentation.endVersionAction(versionAction);
    // The action being ended must be the one set by beginVersionAction; a mismatch trips this
    // assertion when assertions are enabled.
    assert UpgraderContext.getActiveContext().getCurrentVersionAction() == versionAction;
    VersionTriggerSettings vtSettings = getUpgraderConfiguration().getVersionTriggerSettings(versionAction);
    if (vtSettings != null) {
      // Only the tracing flags that the trigger settings turned on are turned off again, mirroring
      // beginVersionAction.
      if (vtSettings.isExtendedQueryTracingEnabled()) {
        DatabaseDependencies.getDatabase().getDBSupport().setExtendedQueryTracingEnabledForThisThread(false);
      }
      if (vtSettings.isQueryOptimizerTracingEnabled()) {
        DatabaseDependencies.getDatabase().getDBSupport().setQueryOptimizerTracingEnabledForThisThread(false);
      }
    }
    // Clearing the action makes the hint and parallel checks fall back to their no-action results
    // until the next beginVersionAction.
    UpgraderContext.getActiveContext().setCurrentVersionAction(null);
    UpgraderContext.getActiveContext().setDbmsCounters(null);
  }

  public DBMSCounters getDbmsCounters() {
    return _dbmsCounters;
  }

  public void setDbmsCounters(DBMSCounters dbmsCounters) {
    _dbmsCounters = dbmsCounters;
  }

  public VersionAction getCurrentVersionAction() {
    return _currentVersionAction;
  }

  public void setCurrentVersionAction(VersionAction currentVersionAction) {
    _currentVersionAction = currentVersionAction;
  }

  public UpgradeStep getCurrentStep() {
    return _currentStep;
  }

  private void setCurrentStep(UpgradeStep currentStep) {
    _currentStep = currentStep;
  }

  private static final ProfilerTag SORT_AND_OPTIMIZE_STEPS_PROFILER_TAG = new ProfilerTag("SortAndOptimizeSteps");

  /**
   * Runs the steps in iteration order, each in its own profiled transaction. The counter passed to
   * stepLogger and the NumOfStep profiler counter both start at 1.
   */
  protected void executeStepsCore(Collection<UpgradeStep> upgradeSteps,
                                  BiConsumer<Integer, UpgradeStep> stepLogger) {
    int ctr = 1;
    for (final UpgradeStep step : upgradeSteps) {
      setCurrentStep(step);
      stepLogger.accept(ctr, step);
      // Copied into a final local because the loop counter changes and cannot be captured by the
      // anonymous runnable.
      final int tempCtr = ctr;
      UpgradeOperationUtil.executeInTransaction(new GWRunnable() {
        public void run() {
          Profiler.peek().setCounterValue("NumOfStep", tempCtr);
          setProperty("NameOfStep", step.getExecOrder().toString());
          setProperty("TableNameInStep", step.getTableName());
          setProperty("ColumnNameInStep", step.getColumnName());
          setProperty("OtherInfoInStep", step.getOtherInfo());
          setProperty("Reason", step.getReason());

          step.execute();
        }

        private void setProperty(String propertyName, String propertyValue) {
          // Null step attributes are skipped, so the frame only carries properties the step
          // actually defines.
          if (propertyValue != null) {
            Profiler.peek().setPropertyValue(propertyName, propertyValue);
          }
        }
      }, UpgradeProfilerConstants.EXECUTE_STEP, null);
      setCurrentStep(null);
      ctr++;
      // After a step whose exec order is listed as schema-affecting, the snapshot is flagged so
      // the next maybeRefreshDatabaseSchema rebuilds it.
      if (ExecOrderKey.STEPS_THAT_AFFECT_SCHEMA.contains(step.getExecOrder())) {
        markSchemaOutOfDate();
      }
    }
  }

  private UpgraderConfiguration getUpgraderConfiguration() {
    return DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
  }

  /**
   * Each hint check returns false when no version action is active or when the action has no
   * trigger settings; otherwise it returns the matching trigger flag.
   */
  public boolean isUpdateJoinUseMergeHintConfigured() {
    if (UpgraderContext.getActiveContext().getCurrentVersionAction() == null) {
      return false;
    }
    VersionTriggerSettings vtSettings = getUpgraderConfiguration().getVersionTriggerSettings(UpgraderContext.getActiveContext().getCurrentVersionAction());
    return vtSettings != null && vtSettings.isUpdateJoinUseMergeHint();
  }

  public boolean isUpdateJoinOrderedHintConfigured() {
    if (UpgraderContext.getActiveContext().getCurrentVersionAction() == null) {
      return false;
    }
    VersionTriggerSettings vtSettings = getUpgraderConfiguration().getVersionTriggerSettings(UpgraderContext.getActiveContext().getCurrentVersionAction());
    return vtSettings != null && vtSettings.isUpdateJoinOrderedHint();
  }

  public boolean isUpdateJoinUseNlHintConfigured() {
    if (UpgraderContext.getActiveContext().getCurrentVersionAction() == null) {
      return false;
    }
    VersionTriggerSettings vtSettings = getUpgraderConfiguration().getVersionTriggerSettings(UpgraderContext.getActiveContext().getCurrentVersionAction());
    return vtSettings != null && vtSettings.isUpdateJoinUseNlHint();
  }

  /**
   * Always false off Oracle. Outside an upgrade, the statement setting decides, with null meaning
   * false; during an upgrade, the active context resolves it against the configuration.
   */
  public static boolean useParallelDml(Boolean withParallelDmlStatementSetting) {
    if (!DBType.getCurrentType().isOracle()) {
      return false;
    }
    if (!Upgrader.isUpgradeInProgress()) {
      return withParallelDmlStatementSetting != null ? withParallelDmlStatementSetting : false;
    } else {
      return getActiveContext().useParallelDmlInternal(withParallelDmlStatementSetting);
    }
  }

  /**
   * Returns 0 unless the database is Oracle and an upgrade is in progress; only then is the
   * configured degree of parallelism used.
   */
  public static int getDegreeOfParallelism() {
    if (!DBType.getCurrentType().isOracle()) {
      return 0;
    }
    if (!Upgrader.isUpgradeInProgress()) {
      return 0;
    } else {
      return getActiveContext().getDegreeOfParallelismInternal();
    }
  }

  /**
   * Precedence is configuration mode, then the current trigger's parallel DML setting, then the
   * statement setting, then the mode's default. For example, with enable_all, no trigger setting
   * and a null statement setting the result is true; with enable it would be false; with disable
   * it is always false.
   */
  private boolean useParallelDmlInternal(Boolean withParallelDmlStatementSetting) {
    OraParallelDmlType oraParallelDmlType = getUpgraderConfiguration().getOraParallelDmlType();
    Boolean parallelDmlVersionTriggerSetting = null;
    VersionTriggerSettings vtSettings = null;
    VersionAction currentVersionAction = UpgraderContext.getActiveContext().getCurrentVersionAction();
    if (currentVersionAction != null) {
      vtSettings = getUpgraderConfiguration().getVersionTriggerSettings(currentVersionAction);
    }
    if (vtSettings != null) {
      parallelDmlVersionTriggerSetting = vtSettings.isParallelDml();
    }

    switch (oraParallelDmlType) {
      case disable: return false;
      case enable:
        if (parallelDmlVersionTriggerSetting != null) {
          return parallelDmlVersionTriggerSetting;
        } if (withParallelDmlStatementSetting != null) {
          return withParallelDmlStatementSetting;
        } else {
          return false;
      }
      case enable_all:
        if (parallelDmlVersionTriggerSetting != null) {
          return parallelDmlVersionTriggerSetting;
        } if (withParallelDmlStatementSetting != null) {
          return withParallelDmlStatementSetting;
        } else {
          return true;
      }
      default: {
        return false;
      }
    }
  }

  /**
   * True only when parallel query is configured as enable and the current version action's trigger
   * settings define a parallel query value; that value is then returned. With no action or no
   * setting, the result is false.
   */
  public boolean useParallelQuery() {
    Boolean parallelQueryVersionTriggerSetting = null;
    VersionTriggerSettings vtSettings = null;
    VersionAction currentVersionAction = UpgraderContext.getActiveContext().getCurrentVersionAction();
    if (currentVersionAction != null) {
      vtSettings = getUpgraderConfiguration().getVersionTriggerSettings(currentVersionAction);
    }
    if (vtSettings != null) {
      parallelQueryVersionTriggerSetting = vtSettings.isParallelQuery();
    }

    if (getUpgraderConfiguration().getOraParallelQuerySetting().equals(OraParallelQueryType.enable) && parallelQueryVersionTriggerSetting!=null) {
      return parallelQueryVersionTriggerSetting;
    }
    else {
      return false;
    }
  }

  private int getDegreeOfParallelismInternal() {
    return getUpgraderConfiguration().getDegreeOfParallelism();
  }

  /**
   * A new database always uses a DDL parallelism of 1; otherwise the configured value is returned.
   */
  public int getDegreeOfParallelismForDDL() {
    if (isNewDatabase()) {
      return 1;
    }
    return getUpgraderConfiguration().getDegreeOfParallelismForDDL();
  }

  public boolean isDeferredCreateNonessentialIndexes() {
    return getUpgraderConfiguration().getUpgradeXMLNode().isDeferCreateNonessentialIndexes();
  }

  protected OrphanedTypeCodesRowsByTableHelper getOrphanedTypeCodesRowsByTableHelper() {
    return orphanedTypeCodesRowsByTableHelper;
  }

  public void clearOrphanedTypeCodesRowsMap() {
    orphanedTypeCodesRowsByTableHelper.clearOrphanedMap();
  }

  public List<TypeListTableRow> getOrphanedTypecodesByTable(DBTypeListTable table) {
    return orphanedTypeCodesRowsByTableHelper.getOrphanedTypecodesByTable(table);
  }

  /**
   * Removes all DELETE_DATABASE_STATISTICS and UPDATE_DATABASE_STATISTICS steps and passes them,
   * as one iterator, to a single SkipUpdateStatisticsUpgradeStep. The warning is logged only if at
   * least one step was removed; hasNext does not consume from the iterator.
   */
  protected void skipUpdateStatistics(StepCollection steps) {
    Iterator<UpgradeStep> statisticsSteps = Iterators.concat(steps.remove(ExecOrderKey.DELETE_DATABASE_STATISTICS),
        steps.remove(ExecOrderKey.UPDATE_DATABASE_STATISTICS));
    if (statisticsSteps.hasNext()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn(
          "Statistics updates were skipped during upgrade. Please run the incremental statistics batch process after the server is ready."
      );
    }
    steps.add(new SkipUpdateStatisticsUpgradeStep(statisticsSteps));
  }

  /**
   * Writes the upgrade type and versions as properties on the current profiler frame. Source
   * values are written only when the current version has one, with a null platform major or
   * extensions version left out. Every target component is converted without a null check, so all
   * of them must be set.
   */
  public void logUpgradeInfo(String upgradeType, SchemaVersion currentSchemaVersion, SchemaVersion targetSchemaVersion) {
    ProfilerFrame profilerFrame = Profiler.peek();
    profilerFrame.setPropertyValue("UpgradeType", upgradeType);
    if (currentSchemaVersion.hasVersion()) {
      Integer platformMajorVersion = currentSchemaVersion.getPlatformMajorVersion();
      if (platformMajorVersion != null) {
        profilerFrame.setPropertyValue("SOURCE_PL_MAJOR_VERSION", platformMajorVersion.toString());
      }
      profilerFrame.setPropertyValue("SOURCE_PL_MINOR_VERSION", currentSchemaVersion.getPlatformMinorVersion().toString());
      profilerFrame.setPropertyValue("SOURCE_APP_MAJOR_VERSION", currentSchemaVersion.getApplicationMajorVersion().toString());
      profilerFrame.setPropertyValue("SOURCE_APP_MINOR_VERSION", currentSchemaVersion.getApplicationMinorVersion().toString());
      Integer extensionsVersion = currentSchemaVersion.getExtensionsVersion();
      if (extensionsVersion != null) {
        profilerFrame.setPropertyValue("SOURCE_EXTENSIONS_VERSION", extensionsVersion.toString());
      }
    }
    profilerFrame.setPropertyValue("TARGET_PL_MAJOR_VERSION", targetSchemaVersion.getPlatformMajorVersion().toString());
    profilerFrame.setPropertyValue("TARGET_PL_MINOR_VERSION", targetSchemaVersion.getPlatformMinorVersion().toString());
    profilerFrame.setPropertyValue("TARGET_APP_MAJOR_VERSION", targetSchemaVersion.getApplicationMajorVersion().toString());
    profilerFrame.setPropertyValue("TARGET_APP_MINOR_VERSION", targetSchemaVersion.getApplicationMinorVersion().toString());
    profilerFrame.setPropertyValue("TARGET_EXTENSIONS_VERSION", targetSchemaVersion.getExtensionsVersion().toString());
  }

}
