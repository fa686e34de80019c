package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataVersionsPrinter;
import com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.DBStagingTableUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.DBTypeListTableUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.DataModelUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.IndexUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.ShadowTableUpgradeSupport;
import com.elnovio.pl.system.database.dbstatistics.oracle.OracleTableStatsPreferencesUpgrader;
import com.elnovio.pl.system.database.schema.StepCollection;
import com.elnovio.pl.system.database.schema.UpgradeInstrumentor;
import com.elnovio.pl.system.database.schema.UpgradeLock;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.UpgraderInstrumentation;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.database.upgrade.callback.UpgradeListener;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.Configuration;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.UpgradeInstance;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.UpgradeInfoPageHelper;
import gw.pl.exception.GWLifecycleException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import typekey.UpgradeExecutionTimeType;

/**
 * Runs big-bang and rolling database upgrades as well as rolling upgrade backouts, coordinating them through
 * upgrade locks.
 */
public class RollingUpgradeAwareDatabaseUpgrader {
  static final String SCHEMA_VERIFIER_WARNING_HEADER = "Expected schema to match datamodel, but there were differences:";
  static final String SCHEMA_VERIFIER_PREFIX = "* ";
  static final String DATE_LOG_FORMAT =  "yyyy-MM-dd HH:mm:ss.SSS";
  static final String UPGRADE_HISTORY_SCHEMA_NOT_CURRENT = "Upgrade failed. Upgrade schema version is not current, so we cannot print the upgrade history.";
  static final String UPGRADE_HISTORY_HEADER  = "Upgrade failed; printing upgrade history...";

  /**
   * Used in {@link #bootstrap(RollingUpgradeInstrumentor)}
   */
  private static final ProfilerTag UPDATE_DATAMODEL_CHANGES_DATA = new ProfilerTag("UpdateDatamodelChangesData");

  /**
   * The DatamodelChangeTracker instance for the current upgrade. Its data is written to the database during the
   * bootstrap phase.
   */
  private final DatamodelChangeTracker _datamodelChanges  = new DatamodelChangeTracker();

  /**
   * Keeps track of the initial schema version found when an upgrade starts.
   * Used in {@link #migrateDatabaseSchema(ConfigVerificationResults, boolean, boolean)}
   */
  private SchemaVersion _currentSchemaVersion;
  /**
   * Keeps track of the target schema version for an upgrade.
   * Used in {@link #migrateDatabaseSchema(ConfigVerificationResults, boolean, boolean)}
   */
  private SchemaVersion _targetSchemaVersion;

  /**
   * Get a reference to the DatamodelChangeTracker that will be used to write datamodel change
   * information to the database.
   * @return the DatamodelChangeTracker for this upgrade
   */
  public DatamodelChangeTracker getDatamodelChanges() {
    return _datamodelChanges;
  }

  /**
   * Method that will trigger the appropriate upgrade using the
   * {@link DatabaseDistributedConfigChecker#checkConfiguration(Configuration localConfiguration, DatabaseDistributedConfigCheckerCallback callback)} method.
   * <p>
   * The node will either start a Big-Bang upgrade or a Rolling Upgrade, depending on the result of the configuration check.
   * @throws GWLifecycleException If the upgrader could not execute for some reason.
   */
  public void upgradeIfRequired() throws GWLifecycleException {

    final UpgradeLock lock = new UpgradeLock();

    // Fails fast before any configuration check. No lock is taken here; the lock wrapper takes the
    // main lock only when an upgrade callback actually runs.
    lock.checkNoUpgradeInProgress();

    Configuration localConfiguration = getLocalConfiguration();
    final DatabaseDistributedConfigChecker checker = new DatabaseDistributedConfigChecker(true);
    final DatabaseDistributedConfigCheckerCallback checkerCallback = new DatabaseDistributedConfigCheckerCallbackImpl(lock, localConfiguration);
    // The wrappers nest so that exception logging is outermost. Locks taken by the lock wrapper
    // are therefore released in its finally blocks before the upgrade history is logged and the
    // failure rethrown.
    checker.checkConfiguration(localConfiguration, new DatabaseDistributedConfigCheckerCallbackWithExceptionLogging(new DatabaseDistributedConfigCheckerCallbackWithLockImpl(lock, checkerCallback)));
  }

  /**
   * Saves the target configuration and performs the database migration portion of a rolling upgrade.
   *
   * @param localConfiguration The configuration of the upgrade node.
   */
  void doRollingUpgrade(Configuration localConfiguration, ConfigVerificationResults resultsAgainstSource) {
    // The false flag stores this configuration as the target row. isRollingUpgradeInProgress reads
    // that row back, so from here on a rolling upgrade counts as in progress.
    RollingUpgradeConfigSerializer.saveConfigToDB(localConfiguration, false);

    // Run upgradeDB
    migrateDatabaseSchema(resultsAgainstSource, false, false);

    // notify listeners
    DatabaseDependencies.getUpgradeListenerRegistry().getListeners()
      .forEach(UpgradeListener::rollingUpgradeDatabaseWorkDone);
  }

  /**
   * Backs out a Rolling Upgrade.
   */
  public void backoutRollingUpgrade() {
    // Checked only when assertions are enabled; otherwise a backout is not guarded against running
    // on a target node.
    assert !isLocalEquivalentToTarget() : "A rolling upgrade can only be backed out on a node with the source configuration";

    try {
      final UpgradeLock lock = new UpgradeLock();
      lock.checkNoUpgradeInProgress();
      // The no-upgrade check and the main lock come before anything else. The finally below
      // releases the lock even if the backout fails.
      lock.lock(true);
      try {
        try {
          // The source row lock, the active target server check and the backout state change
          // commit together before any schema work starts. If target servers are running, nothing
          // is changed.
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> {
            if (!RollingUpgradeConfigSerializer.lockSourceRow()) {
              throw new IllegalStateException("Unable to lock source row.");
            }

            // Only allow the back out to be done if no target servers are running.
            if (!new UpgradeInfoPageHelper().getActiveServersNotEquivalentToCurrentConfiguration().isEmpty()) {
              throw new UserDisplayableException(DisplayKey.get("Web.InternalTools.InfoPages.UpgradeInfo.ConfirmBackout.HasActiveTargetServers"));
            }

            startBackOut();
          }));
        } catch (TransactionException e) {
          throw new RuntimeException(e);
        }
        // A backout passes no verification results, so file mismatch logging is skipped, and it is
        // never recorded as a full upgrade.
        migrateDatabaseSchema(null, false, true);
        DatabaseDependencies.getUpgradeListenerRegistry().getListeners().
          forEach(UpgradeListener::backoutDatabaseWorkDone);
        // The rolling state is reset only after the schema work and the listeners have finished
        // without throwing.
        resetRollingUpgradeState();
        completeMigration();
      } finally {
        lock.unlock();
      }
    } catch (GWLifecycleException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * @see UpgradeStateMachine#startBackOut()
   */
  void startBackOut() {
    UpgradeStateMachine.startBackOut();
  }

  /**
   * @see UpgradeStateMachine#completeMigration()
   */
  void completeMigration() {
    UpgradeStateMachine.completeMigration();
  }

  /**
   * Will do a big bang upgrade and save the configuration to the database as the source persisted configuration.
   */
  void doBigBangUpgradeAndSaveConfiguration(Configuration localConfiguration, UpgradeLock lock, boolean force) throws GWLifecycleException {
    boolean didUpgrade = doBigBangUpgradeIfRequired(lock);

    // With force and no upgrade needed, a start and end of upgrade are still recorded and the
    // migration is completed.
    if (force && !didUpgrade) {
      // No upgrade was needed, so only record the instrumentation and complete the current migration.
      doInstrumentationWorkOnly();
      completeMigration();
    }

    if (!didUpgrade) {
      // A differing persisted source configuration also counts as an upgrade.
      Configuration sourceConfiguration = RollingUpgradeConfigSerializer.readConfigFromDB(true);
      // By the equals contract a missing source configuration (null) is unequal, so a first save
      // is also treated as an upgrade and listeners are notified.
      didUpgrade = !localConfiguration.equals(sourceConfiguration);
      if (UpgradeStateMachine.isFullUpgradeProcessStartedInDB() || UpgradeStateMachine.isRollingUpgradeProcessStartedInDB()) {
        // An upgrade process is still recorded in the database; run through the database work states to finish it.
        UpgradeStateMachine.startDatabaseWork(MetadataDependencies.getMetadataProperties(),  LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationBuildVersion(),  LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationFingerprint());
        UpgradeStateMachine.endDatabaseWork(null, true);
        completeMigration();
      }
    }

    if (didUpgrade) {
      // notify listeners
      DatabaseDependencies.getUpgradeListenerRegistry().getListeners().
        forEach(UpgradeListener::fullUpgradeDatabaseWorkDone);

    }

    // The local configuration is always saved as the source and any rolling state is reset, even
    // when no upgrade ran.
    RollingUpgradeConfigSerializer.saveConfigToDB(localConfiguration, true);
    resetRollingUpgradeState();
  }

  /**
   * Runs the big bang upgrade through the standard database if one is required.
   */
  boolean doBigBangUpgradeIfRequired(UpgradeLock lock) throws GWLifecycleException {
    return ((StandardDatabase) DatabaseDependencies.getDatabase()).upgradeIfRequired(lock);
  }

  private void resetRollingUpgradeState() {
    // Reset the rolling upgrade process in the database.
    RollingUpgradeConfigSerializer.deleteConfigFromDB(false);

    // Release the rolling upgrade lock.
    new UpgradeLock(UpgradeLock.UpgradeLockType.ROLLING_UPGRADE_LOCK).unlock();
  }

  /**
   * Migrate the database schema from the original to the new
   * @param resultsAgainstSource The results of the verification.  Can be null if upgrade verification was not performed.
   * @param startFullUpgrade true if a big-bang upgrade is being performed, false if a rolling upgrade is being performed.
   * @param backout true if we're doing a backout rather than an upgrade.
   * @throws RuntimeException if a problem occurs
   */
  void migrateDatabaseSchema(ConfigVerificationResults resultsAgainstSource, boolean startFullUpgrade, boolean backout) {
    // The order matters. Bootstrap writes change data before steps are generated, steps run before
    // cleanupWork records the target schema version, and verification runs last against the
    // refreshed schema.
    doWorkWithInstrumentation(startFullUpgrade, (instrumentor) -> {
      RollingUpgraderContext upgraderContext = RollingUpgraderContext.createNewContext();
      registerActionListeners(upgraderContext);
      // These fields must be set before cleanupWork, which reads both to update the stored schema
      // version.
      _currentSchemaVersion = upgraderContext.getSourceSchemaVersion();
      _targetSchemaVersion = upgraderContext.getTargetSchemaVersion();

      // Log schema version
      upgraderContext.logUpgradeInfo(backout ? "BACKOUT" : UpgradeStateMachine.UpgradeType.ROLLING.toString(), this._currentSchemaVersion, this._targetSchemaVersion);

      // If this is the rolling upgrade path, lets log any warnings
      if (resultsAgainstSource != null)
        maybeLogFileMismatches(resultsAgainstSource);

      // First do work that may be performed out of upgrade transactions
      bootstrap(instrumentor);

      // Perform diff steps and execute/collect
      StepCollection steps = generateSteps(instrumentor, upgraderContext, backout);

      executeSteps(instrumentor, upgraderContext, steps);
      cleanupWork(instrumentor, upgraderContext);

      maybeVerifySchema(instrumentor, upgraderContext, steps.size(), backout);
    });
  }

  void doInstrumentationWorkOnly() {
    doWorkWithInstrumentation(true, (instrumentor) -> {
      /* Do-nothing. */
    });
  }

  private void doWorkWithInstrumentation(boolean startFullUpgrade, Consumer<RollingUpgradeInstrumentor> work) {
    RollingUpgradeInstrumentor instrumentor = new RollingUpgradeInstrumentor();

    try {
      instrumentor.recordStartOfUpgrade(startFullUpgrade);

      work.accept(instrumentor);
    } finally {
      // Nested finally blocks ensure the static active context is cleared even if the work throws.
      // recordEndOfUpgrade still runs even if clearing throws.
      try {
        RollingUpgraderContext.clear();
      } finally {
        instrumentor.recordEndOfUpgrade();
      }
    }
  }

  /**
   * Register all known action listeners
   */
  private void registerActionListeners(UpgraderContext context) {
    DBStagingTableUpgradeSupport.registerActionListener(context);
    IndexUpgradeSupport.registerActionListener(context);
    AbstractDBTableUpgradeSupport.registerActionListener(context);
  }

  /**
   * First steps of upgrades that run out of a transaction
   */
  private void bootstrap(final RollingUpgradeInstrumentor instrumentor) {
    // Bootstrap cannot be skipped and runs outside a transaction. Only the datamodel change data
    // insert is wrapped in its own transaction.
    instrumentor.doPhase(UpgradeExecutionTimeType.TC_BOOTSTRAP, new UpgradeInstrumentor.Phase() {
      public boolean shouldDoPhase() {
        return true;
      }

      public String getReasonForSkippingPhase() {
        throw new IllegalStateException("This phase cannot be skipped");
      }

      public boolean shouldExecuteInTransaction() {
        return false;
      }

      public void run() {
        instrumentor.logProgress("Reinitializing encrypted column registry.");
        DatabaseDependencies.getDatabase().getDataModel().initEncryptedColumnRegistry();
        UpgradeOperationUtil.executeInTransaction(() -> DatamodelChangeTracker.clearAndInsertDatamodelChangesData(getDatamodelChanges()), UPDATE_DATAMODEL_CHANGES_DATA, "insert");
      }
    });
  }

  /**
   * Log any warnings that may be returned from configuration diff.
   */
  private void maybeLogFileMismatches(ConfigVerificationResults resultsAgainstSource) {
    List<ConfigVerificationResults.FileMismatchInfo> fileMismatchInfos = resultsAgainstSource.getCompatibleFileMismatchInfos();
    if (!fileMismatchInfos.isEmpty()) {
      try (ProfilerFrame profilerFrame = Profiler.push(UpgradeProfilerConstants.LOG_FILE_MISMATCH_INFO_TAG)) {
        // Each mismatch gets indexed property names. For two mismatches the frame receives
        // Filename0, Message0, Filename1 and Message1.
        for (int i=0; i<fileMismatchInfos.size(); i++) {
          ConfigVerificationResults.FileMismatchInfo fileMismatchInfo = fileMismatchInfos.get(i);
          profilerFrame.setPropertyValue("Filename" + i, fileMismatchInfo.getFileName());
          profilerFrame.setPropertyValue("Message" + i, fileMismatchInfo.getMessage());
        }
      }
    }
  }

  /**
   * Generate the upgrade steps
   */
  private StepCollection generateSteps(RollingUpgradeInstrumentor instrumentor, final RollingUpgraderContext upgraderContext, final boolean backout) {
    // A one-element array is used because the anonymous Phase can only capture effectively final
    // locals; run() stores the result here.
    final StepCollection[] steps = new StepCollection[1];
    instrumentor.doPhase(UpgradeExecutionTimeType.TC_GENSTEPS, new UpgradeInstrumentor.Phase() {
      public boolean shouldDoPhase() {
        return true;
      }

      public String getReasonForSkippingPhase() {
        // this should never happen, because shouldDoPhase() returns true, so we won't actually need to ask
        // for a reason.
        throw new IllegalStateException("This phase cannot be skipped");
      }

      public boolean shouldExecuteInTransaction() {
        return false;
      }

      public void run() {
        // A backout does not diff tables or staging tables. It only builds the orphaned typecode
        // map before the typelist diff below.
        if (backout) {
          upgraderContext.createOrphanedTypecodesByTableMap();
        } else {
          try (ProfilerFrame frame = Profiler.push(UpgradeProfilerConstants.DIFF_SCHEMA_TAG)) {
            // Compute steps for schema diff
            DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
            DataModelUpgradeSupport.addSteps(upgraderContext, dbTables);

            // Compute steps for staging tables
            List<DBStagingTable> stagingTables = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
            for (DBStagingTable upgradeable : stagingTables) {
              DBStagingTableUpgradeSupport upgradeSupport = upgradeable.getUpgradeSupport();
              upgradeSupport.addUpgradeSteps(upgraderContext);
            }
          }
        }

        try (ProfilerFrame frame = Profiler.push(UpgradeProfilerConstants.DIFF_TYPELISTS_TAG)) {
          // Compute steps for typelists
          DBTypeListTable[] typeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
          DataModelUpgradeSupport.addSteps(upgraderContext, typeListTables);
        }

        // If the database is oracle, add steps to upgrade the table statistics preferences
        if (DBType.getCurrentType().isOracle()) {
          OracleTableStatsPreferencesUpgrader.addUpgradeSteps(upgraderContext);
        }

        // Add an explicitly specified test step, if any.
        RollingUpgradeStepForTesting.maybeAddStepForTesting(upgraderContext);

        // Sort and optimize the generated steps.
        steps[0] = upgraderContext.sortAndOptimizeSteps();

        // Skip update statistics steps where allowed.
        upgraderContext.skipUpdateStatistics(steps[0]);

        // These drops run in the step generation phase, which is not executed in a transaction.
        if (backout) {
          // Drop tables of deleted typelists.
          DBTypeListTableUpgradeSupport.findAndDropTablesForDeletedTypelists();

          // Drop tables of deleted shadow tables.
          ShadowTableUpgradeSupport.findAndDropTablesForDeletedShadowTables();
        }
      }
    });

    return steps[0];
  }

  /**
   * Refresh the schema, update the schema version and invalidate the typelist caches.
   */
  private void cleanupWork(final RollingUpgradeInstrumentor instrumentor, final RollingUpgraderContext upgraderContext) {
    instrumentor.doPhase(UpgradeExecutionTimeType.TC_CLEANUP, new UpgradeInstrumentor.Phase() {
      public boolean shouldDoPhase() {
        return true;
      }

      public String getReasonForSkippingPhase() {
        // this should never happen, because shouldDoPhase() returns true, so we won't actually need to ask
        // for a reason.
        throw new IllegalStateException("This phase cannot be skipped");
      }

      public boolean shouldExecuteInTransaction() {
        return true;
      }

      public void run() {
        upgraderContext.refreshDatabaseSchema();

        instrumentor.logProgress("Reinitializing encrypted column registry");

        instrumentor.logProgress("Updating database version number.");
        // The version is updated inside the cleanup transaction, only after all steps ran. If step
        // execution fails, the source version stays recorded.
        _currentSchemaVersion.updateSchemaVersion(_targetSchemaVersion);

        // Invalidate the typelist cache so the next request to a user interface will get the upgraded contents.
        for (DBTypeListTable typeListTable : DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables()) {
          typeListTable.invalidateContentsCache();
        }
      }
    });
  }

  /**
   * Verify the database against our schema and report on the diff.
   */
  void maybeVerifySchema(final RollingUpgradeInstrumentor instrumentor, RollingUpgraderContext upgraderContext, int upgradeStepsExecuted, boolean backout) {
    instrumentor.doPhase(UpgradeExecutionTimeType.TC_VERIFYSCHEMA, new UpgradeInstrumentor.Phase() {
      public boolean shouldDoPhase() {
        // Verification is skipped when no steps ran, except for a backout, which is always
        // verified.
        return upgradeStepsExecuted > 0 || backout;
      }

      public String getReasonForSkippingPhase() {
        return "The upgrader did no work in the database";
      }

      public boolean shouldExecuteInTransaction() {
        return false;
      }

      public void run() {
        // Differences are only logged as warnings; they do not fail the upgrade.
        List<String> diffs = runSchemaVerifier(upgraderContext);
        if (!diffs.isEmpty()) {
          instrumentor.getLogger().warn(SCHEMA_VERIFIER_WARNING_HEADER);
          for (String diff : diffs) {
            instrumentor.getLogger().warn(SCHEMA_VERIFIER_PREFIX + diff);
          }
        }
      }
    });
  }

  List<String> runSchemaVerifier(RollingUpgraderContext upgraderContext) {
    DatabaseSchema databaseSchema = upgraderContext.getDatabaseSchema();
    DatabaseSchemaVerifier verifier = new DatabaseSchemaVerifier();
    return verifier.verifyDatabaseSchema(databaseSchema);
  }

  /**
   * Execute the generated upgrade steps
   */
  void executeSteps(RollingUpgradeInstrumentor instrumentor, RollingUpgraderContext upgraderContext, final StepCollection upgradeSteps) {
    instrumentor.doPhase(UpgradeExecutionTimeType.TC_EXECUTESTEPS, new UpgradeInstrumentor.Phase() {
      public boolean shouldDoPhase() {
        return true;
      }

      public String getReasonForSkippingPhase() {
        // this should never happen, because shouldDoPhase() returns true, so we won't actually need to ask
        // for a reason.
        throw new IllegalStateException("This phase cannot be skipped");
      }

      public boolean shouldExecuteInTransaction() {
        return false;
      }

      public void run() {
        upgraderContext.executeStepsCore(upgradeSteps, (ctr, step) -> {
          PLLoggerCategory.SERVER_ROLLING_UPGRADE.info("Applying upgrade step {} of {}: ", ctr, upgradeSteps.size());
          PLLoggerCategory.SERVER_ROLLING_UPGRADE.info(" - " + step.getDescription());
          if (step.getReason() != null) {
            PLLoggerCategory.SERVER_ROLLING_UPGRADE.debug(" --- " + step.getReason());
          }
        });
      }
    });
  }

  /**
   * Factory method to generate the local configuration.
   * @return the configuration from the local server.
   */
  Configuration getLocalConfiguration() {
    return LocalConfigurationProvider.getLocalConfigurationProvider().get();
  }

  /**
   * Derived version of UpgraderContext with additional abilities
   */
  static class RollingUpgraderContext extends UpgraderContext {
    /**
     * Create a ACTIVE context instance
     */
    public static RollingUpgraderContext createNewContext() {
      RollingUpgraderContext context = new RollingUpgraderContext();
      // Only one context is active at a time. A new context replaces any previous one, and clear()
      // in doWorkWithInstrumentation resets it after every run.
      ACTIVE = context;
      return context;
    }

    /**
     * Clear the ACTIVE context instance
     */
    public static void clear() {
      ACTIVE = null;
    }

    private RollingUpgraderContext() {
      setPhase(UpgradeExecutionTimeType.TC_VERIFYSCHEMA);
    }

    /**
     * Searches for rows with orphaned typecodes, by table
     */
    public void createOrphanedTypecodesByTableMap() {
      // The frame is popped in finally so the profiler stack stays balanced if the search throws.
      ProfilerFrame profilerFrame = Profiler.push(new ProfilerTag("CreateOrphanedTypecodesByTableMap"));
      try {
        PLLoggerCategory.SERVER_ROLLING_UPGRADE.info("Searching for orphaned typecodes");
        getOrphanedTypeCodesRowsByTableHelper().createOrphanedTypecodesByTableMap(getDatabaseSchema());
      } finally {
        Profiler.pop(profilerFrame);
      }
    }

    /**
     * These overrides only call super. Redeclaring the protected methods in this package lets the
     * enclosing upgrader call them, which it could not do on a superclass in another package.
     */
    protected void executeStepsCore(Collection<UpgradeStep> upgradeSteps, BiConsumer<Integer, UpgradeStep> stepLogger) {
      super.executeStepsCore(upgradeSteps, stepLogger);
    }

    protected void skipUpdateStatistics(StepCollection steps) {
      super.skipUpdateStatistics(steps);
    }
  }

  public boolean isRollingUpgradeInProgress() {
    // A non-null target configuration row is what marks a rolling upgrade as in progress.
    final Configuration targetConfiguration = RollingUpgradeConfigSerializer.readConfigFromDB(false);
    return targetConfiguration != null;
  }

  public boolean isLocalEquivalentToTarget() {
    // A local configuration that is COMPATIBLE against the source is treated as equivalent to the
    // target.
    return LocalConfigurationProvider.getLocalConfigurationProvider().getVerificationResultAgainstSource()
      == ConfigVerificationResults.VerificationResult.COMPATIBLE;
  }

  public void completeRollingUpgrade() {
    // Checked only when assertions are enabled.
    assert isLocalEquivalentToTarget() : "A rolling upgrade can only be accepted on a node that is equivalent to the target configuration";
    try {
      // The source row lock, the check for active source servers, the config promotion, the change
      // data deletion, the optional archiving snapshot and completeMigration all commit in one
      // transaction.
      ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction() {
        @Override
        public void run() {
          if (!RollingUpgradeConfigSerializer.lockSourceRow()) {
            throw new IllegalStateException("Unable to lock source row.");
          }

          // Only allow the roll to be completed if no source servers are running.
          List<String> servers = new UpgradeInfoPageHelper().getActiveServersNotEquivalentToCurrentConfiguration();
          if (!servers.isEmpty()) {
            PLLoggerCategory.SERVER_ROLLING_UPGRADE.error(DisplayKey.get("Java.Database.Rolling.Upgrade.RollingComplete.HasActiveSourceServers"));
            // Names of the blocking servers are logged comma-separated, for example "a, b".
            PLLoggerCategory.SERVER_ROLLING_UPGRADE.error(Joiner.on(", ").join(servers));
            throw new UserDisplayableException(DisplayKey.get("Java.Database.Rolling.Upgrade.RollingComplete.HasActiveSourceServers"));
          }

          deleteSourceAndPromoteTargetConfig();
          // delete the record of the datamodel changes
          callDatamodelChangesTracker();
          if (PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
            UpgradeDatamodelInfoImpl.captureSnapshotOfDatamodelForArchiving();
          }
          completeMigration();
        }
      });

      // The cluster notification is sent only after the transaction committed; a failure inside it
      // skips the notification.
      ServerDependencies.getClusterChannel().send(new RollingUpgradeProcessCompletedNotification());
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * @see RollingUpgradeConfigSerializer#deleteSourceAndPromoteTargetConfig
   */
  @VisibleForTesting
  public void deleteSourceAndPromoteTargetConfig() {
    RollingUpgradeConfigSerializer.deleteSourceAndPromoteTargetConfig();
  }

  /**
   * @see DatamodelChangeTracker#deleteDatamodelChangesData()
   */
  @VisibleForTesting
  public void callDatamodelChangesTracker() {
    DatamodelChangeTracker.deleteDatamodelChangesData();
  }

  /**
   * {@link DatabaseDistributedConfigCheckerCallback} implementation that performs the upgrades and other work when
   * called. The callback is registered with {@link DatabaseDistributedConfigChecker#checkConfiguration(Configuration, DatabaseDistributedConfigCheckerCallback)}.
   */
  private final class DatabaseDistributedConfigCheckerCallbackImpl implements DatabaseDistributedConfigCheckerCallback {
    private final UpgradeLock _lock;
    private final Configuration _localConfiguration;

    private DatabaseDistributedConfigCheckerCallbackImpl(UpgradeLock lock, Configuration localConfiguration) {
      _lock = lock;
      _localConfiguration = localConfiguration;
    }

    @Override
    public void setVerificationResultAgainstSource(ConfigVerificationResults.VerificationResult result, String sourceConfigurationFingerprint) {
      LocalConfigurationProvider.getLocalConfigurationProvider().setVerificationAgainstSource(result, sourceConfigurationFingerprint);
    }

    @Override
    public void doBigBangUpgrade(boolean force) throws GWLifecycleException {
      doBigBangUpgradeAndSaveConfiguration(_localConfiguration, _lock, force);
    }

    @Override
    public void doRollingUpgrade(ConfigVerificationResults resultsAgainstSource) {
      RollingUpgradeAwareDatabaseUpgrader.this.doRollingUpgrade(_localConfiguration, resultsAgainstSource);
    }
  }

  /**
   * {@link DatabaseDistributedConfigCheckerCallback} implementation that takes out the main lock before calling the delegate. In the rolling upgrade case, it also takes out
   * the rolling upgrade lock. The rolling upgrade lock is released right after calling the delegate and the main lock is released after that.
   */
  static final class DatabaseDistributedConfigCheckerCallbackWithLockImpl implements DatabaseDistributedConfigCheckerCallback {
    private final UpgradeLock _mainLock;
    private final DatabaseDistributedConfigCheckerCallback _delegate;

    DatabaseDistributedConfigCheckerCallbackWithLockImpl(UpgradeLock mainLock, DatabaseDistributedConfigCheckerCallback delegate) {
      // The wrapper expects the main lock; the rolling upgrade lock is created inside
      // doRollingUpgrade.
      assert mainLock.getLockType() == UpgradeLock.UpgradeLockType.MAIN_LOCK;
      _mainLock = mainLock;
      _delegate = delegate;
    }

    @Override
    public void setVerificationResultAgainstSource(ConfigVerificationResults.VerificationResult result, String sourceConfigurationFingerprint) {
      _delegate.setVerificationResultAgainstSource(result, sourceConfigurationFingerprint);
    }

    @Override
    public void doBigBangUpgrade(boolean force) throws GWLifecycleException {
      _mainLock.lock(true);
      try {
        _delegate.doBigBangUpgrade(force);
      } finally {
        _mainLock.unlock();
      }
    }

    @Override
    public void doRollingUpgrade(ConfigVerificationResults resultsAgainstSource) throws GWLifecycleException {
      // The rolling upgrade lock is taken while the main lock is held and is always handled before
      // the main lock is released.
      _mainLock.lock(false);
      try {
        final UpgradeLock rollingUpgradeLock = new UpgradeLock(UpgradeLock.UpgradeLockType.ROLLING_UPGRADE_LOCK);
        rollingUpgradeLock.lock(false);
        // The rolling upgrade lock is only released if the rolling upgrade succeeds.
        rollingUpgradeLock.preventFromUnlocking();
        try {
          _delegate.doRollingUpgrade(resultsAgainstSource);
          rollingUpgradeLock.allowUnlocking();
        } finally {
          // This runs on both paths. After a failure, preventFromUnlocking is still in effect, so
          // the rolling upgrade lock stays held and the failed rolling upgrade remains visible to
          // other nodes.
          rollingUpgradeLock.unlock();
        }
      } finally {
        // The main lock is released whatever happened to the rolling upgrade lock.
        _mainLock.unlock();
      }
    }
  }

  /**
   * {@link DatabaseDistributedConfigCheckerCallback} implementation that logs the upgrade history when the delegate
   * throws, before re-throwing the exception.
   */
  static final class DatabaseDistributedConfigCheckerCallbackWithExceptionLogging implements DatabaseDistributedConfigCheckerCallback {
    private final DatabaseDistributedConfigCheckerCallback _delegate;

    DatabaseDistributedConfigCheckerCallbackWithExceptionLogging(DatabaseDistributedConfigCheckerCallback delegate) {
      _delegate = delegate;
    }

    @Override
    public void setVerificationResultAgainstSource(ConfigVerificationResults.VerificationResult result, String sourceConfigurationFingerprint) {
      _delegate.setVerificationResultAgainstSource(result, sourceConfigurationFingerprint);
    }

    @Override
    public void doBigBangUpgrade(boolean force) throws GWLifecycleException {
      try {
        _delegate.doBigBangUpgrade(force);
      } catch (Throwable t) {
        // The history is logged before rethrowing. logUpgradeHistory swallows its own failures, so
        // the original exception is never replaced.
        logUpgradeHistory();
        rethrowException(t);
      }
    }

    @Override
    public void doRollingUpgrade(ConfigVerificationResults resultsAgainstSource) throws GWLifecycleException {
      try {
        _delegate.doRollingUpgrade(resultsAgainstSource);
      } catch (Throwable t) {
        logUpgradeHistory();
        rethrowException(t);
      }
    }

    /**
     * GWLifecycleException is rethrown as is. RuntimeException and Error pass through unchanged
     * via throwIfUnchecked. Any other checked Throwable is wrapped in a RuntimeException, so only
     * GWLifecycleException leaves as a checked type.
     */
    private void rethrowException(Throwable t) throws GWLifecycleException {
      if (t instanceof GWLifecycleException) {
        throw (GWLifecycleException) t;
      }

      Throwables.throwIfUnchecked(t);
      throw new RuntimeException(t);
    }
  }

  /**
   * Log the upgrade history.
   */
  static void logUpgradeHistory() {
    // The UpgradeInstance query is only attempted when the upgrade schema version compares equal
    // to the current one; otherwise only a notice is logged.
    if (UpgraderInstrumentation.compareUpgradeSchemaVersion() != 0) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(UPGRADE_HISTORY_SCHEMA_NOT_CURRENT);
      return;
    }

    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(UPGRADE_HISTORY_HEADER);
    try {
      final Query<UpgradeInstance> query = Queries.createQuery(UpgradeInstance.TYPE.get());
      final IQueryBeanResult<UpgradeInstance> upgradeInstances = query.select();

      // A new formatter is created per call because SimpleDateFormat is not thread-safe.
      final DateFormat formatter = new SimpleDateFormat(DATE_LOG_FORMAT);

      for (UpgradeInstance upgradeInstance : upgradeInstances) {

        // A null source minor version is logged as "new database" and a null target minor version
        // as "unknown".
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("source ({}, {}), target ({}, {}); process times: from {} to {}; db times: from {} to {}; " +
               "resumed: {}; failed: {}; rolling: {}; backed out: {}; reverse: {}",
          upgradeInstance.getSourcePlMinorVersion() == null ? "new database" : MetadataVersionsPrinter.print(upgradeInstance.asMetadataVersionProviderForSource()),
          upgradeInstance.getSourceBuildVersion(),
          upgradeInstance.getTargetPlMinorVersion() == null ? "unknown" : MetadataVersionsPrinter.print(upgradeInstance.asMetadataVersionProviderForTarget()),
          upgradeInstance.getTargetBuildVersion(),
          formatDate(formatter, upgradeInstance.getStartTime()),
          formatDate(formatter, upgradeInstance.getEndTime()),
          formatDate(formatter, upgradeInstance.getDatabaseStartTime()),
          formatDate(formatter, upgradeInstance.getDatabaseEndTime()),
          upgradeInstance.isResumed(),
          upgradeInstance.isFailed(),
          upgradeInstance.isRolling(),
          upgradeInstance.isBackedOut(),
          upgradeInstance.isReverseMigration()
        );
      }
    } catch (Throwable t) {
      // Make our best attempt to log the upgrade history, ignoring any failures.
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Failed to capture upgrade instrumentation", t);
    }
  }

  private static String formatDate(DateFormat formatter, Date date) {
    // A missing date is logged as the text "null" rather than causing an exception.
    return date == null ? "null" : formatter.format(date);
  }
}
