/*
 * Runs a full database schema upgrade from the version stored in the database to the target
 * version. It validates that the move is allowed, bootstraps the system parameter table and
 * upgrade instrumentation, runs version checks, before-triggers, encryption changes, generated
 * schema steps, after-triggers and cleanup, and finally records the target version. Every stage
 * goes through doPhase, which hands a Phase callback to the UpgradeInstrumentor. When a dev-mode
 * upgrade is resumed after a failure, doPhase skips phases that rank below the checkpointed phase.
 * Version checks and triggers share one driver, performUpgrade, which walks platform and
 * application upgrades in interleaved major-version order, then any always-run actions, keeping
 * the action index and kind in fields so a failure can be saved as the PreviousUpgrade system
 * parameter.
 */
package com.elnovio.pl.system.database.schema;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.MapDifference;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataVersions;
import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl;
import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.UpgradeKeyGenerator;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.DataModelUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.EncryptedColumnRegistryUpgradeSupport;
import com.elnovio.pl.system.database.dbstatistics.oracle.OracleTableStatsPreferencesUpgrader;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.QueryDebugUtil;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.database.registry.EncryptionUpgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.upgrade.AfterUpgradeTableImpl;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.database.upgrade.DatamodelUpgradeBase;
import com.elnovio.pl.system.database.upgrade.IPlatformUpgrade;
import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.database.upgrade.info.UpgradeInfoPagePrinter;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.database.upgrade.step.ImportDefaultDataStep;
import com.elnovio.pl.system.database.upgrade.step.RefreshDatabaseSchemaStep;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.database.upgrade.trigger.AfterUpgradeVersionTriggerThatMustAlwaysRun;
import com.elnovio.pl.system.database.upgrade.trigger.BeforeUpgradeVersionTriggerThatMustAlwaysRun;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointVersionAction;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.util.io.CheckedPrintWriter;

import entity.SystemParameter;
import entity.UpgradeInstance;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.upgrade.VersionAction;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.datatype.GWJdbcType;
import gw.lang.Blob;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Bundle;
import gw.plugin.Plugins;
import gw.plugin.upgrade.IDatamodelUpgrade;
import gw.plugin.util.IEncryption;
import gw.util.CiHashMap;
import gw.util.StreamUtil;
import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import typekey.UpgradeExecutionTimeType;

/**
 * The upgrader is also its own UpgraderContext. The static ACTIVE slot it inherits holds the
 * single upgrade in progress, and static helpers here read it.
 */
public final class Upgrader extends UpgraderContext implements SchemaUpgrader
{
  /**
   * Logged by runSchemaVerifier before comparing the physical database with the data model.
   */
  public static final String SCHEMA_VERIFIER_PREAMBLE_MSG = "Verifying physical database against the data model.";
  /**
   * Logged by runSchemaVerifier only when the verifier returns an empty difference list.
   */
  public static final String SCHEMA_VERIFIER_ALL_GOOD_MSG = "Physical database matches the data model.";

  /**
   * Fourth field of the recovery checkpoint when a regular, per-major-version action was running.
   * recoverFromPreviousUpgrade treats any other value as an always-run action.
   */
  private static final String REGULAR_ACTION_CHECKPOINT = "R";
  /**
   * Fourth field of the recovery checkpoint when an always-run action was running, as set by
   * executeAlwaysRunVersionTriggers.
   */
  private static final String ALWAYS_RUN_ACTION_CHECKPOINT = "A";

  /**
   * Every phase is run through this instrumentor via doPhase, and logProgress delegates to it, so
   * progress messages and phase timings go to one place.
   */
  private final UpgradeInstrumentor _instrumentor;
  /**
   * BeforeUpgradeVersionTriggers that are needed by the version checks are stored here.  After version
   * checks have been successfully completed, these same objects are executed.
   */
  private final Map<IDatamodelUpgrade, List<BeforeUpgradeVersionTrigger>> _beforeUpgradeVersionTriggers;
  /**
   * Customer before-upgrade triggers. They are filled by the customer version-check phase, or
   * lazily by the pre-upgrade plugin phase if that phase did not run. When this list is non-empty
   * at a platform version-check failure, upgrade treats the database as changed and keeps the
   * lock.
   */
  private List<BeforeUpgradeVersionTrigger> _customerBeforeUpgradeVTs;
  /**
   * Read once in the constructor. iterateOverUpgrades interleaves this list with the platform
   * list. verifyVersion reads its last element, so the list must not be empty.
   */
  private final List<DatamodelUpgradeBase> _upgradesForApplication;
  /**
   * Platform upgrades read once in the constructor. sort throws if this list is empty, and
   * verifyVersion requires its last entry to match the platform major version in the metadata.
   */
  private final List<DatamodelUpgradeBase> _upgradesForPlatform;
  /** Store the index of the Version Action that is executing.  Needed in case recovery is needed. */
  private int _versionActionIndex;
  /** Indicate if regular actions or always-run (checkpoint) actions are being executed.  Needed in case recovery is needed. */
  private boolean _executingRegularActions;

  /**
   * Indicates that this process is recovering from a previous upgrade.  Relevant only when running in dev mode
   * as normally the upgrade errors out.
   */
  private boolean _previousUpgradeFailed;
  /** Phase completed just before the prior upgrade terminated. (Valid only if _previousUpgradeFailed) */
  private UpgradeExecutionTimeType _previousPhase;
  /**
   * Which of Platform, Application or Customer was running at the checkpoint. It is decoded from
   * P, A or C, and any other code is read as Customer.
   */
  private UpgradeApplicableTo _previousApplicableTo;
  /**
   * Major version taken from the checkpoint. performUpgrade skips whole upgrades whose major
   * version differs while resuming.
   */
  private int _previousMajorVersion;
  /**
   * True when the checkpoint recorded a regular action. If false, every regular upgrade is skipped
   * while resuming.
   */
  private boolean _previousRegularAction;
  /**
   * One-based index of the action that failed. Actions with a lower index in the matching upgrade
   * are skipped, and the failing one runs again.
   */
  private int _previousCount;
  /**
   * Controls only whether the schema-verification phase runs. It never affects the earlier phases.
   */
  private final boolean _verifySchema;
  /**
   * Collects executed SQL while this upgrader is registered with QueryDebugUtil. It is cleared at
   * the start of each phase and each applicable action, so after a failure it holds the SQL of the
   * latest action.
   */
  private final SQLLoggerImpl _sqlLogger;

  /**
   * Sets the new upgrader as ACTIVE before creating a fresh VersionTriggerContext and clearing
   * both before and after reference tables, so no state from an earlier upgrade leaks into this
   * one.
   */
  public static Upgrader createNewActiveUpgrader(boolean verifySchema)
  {
    ACTIVE = new Upgrader(verifySchema);
    VersionTriggerContext.createNewActiveContext();
    BeforeUpgradeTableInternalImplDoNotUse.clear();
    AfterUpgradeTableImpl.clear();
    return (Upgrader) ACTIVE;
  }

  /**
   * Only the currently active upgrader may be cleared. Any other argument throws before any static
   * state changes. On success the trigger context and both table caches are cleared, then ACTIVE
   * is reset.
   */
  public static void clearUpgrader(Upgrader upgrader)
  {
    if (ACTIVE != upgrader) {
      throw new IllegalArgumentException("Cannot clear upgrader that is not the active upgrader");
    }
    VersionTriggerContext.clearActiveContext();
    BeforeUpgradeTableInternalImplDoNotUse.clear();
    AfterUpgradeTableImpl.clear();
    ACTIVE = null;
  }

  /**
   * True from createNewActiveUpgrader until clearUpgrader. A directly constructed Upgrader does
   * not change it.
   */
  public static boolean isUpgradeInProgress()
  {
    return ACTIVE != null;
  }

  /**
   * Read from the database configuration on every call, so callers always see the current setting
   * rather than a cached one.
   */
  public static boolean isVersionChecksOnly()
  {
    return DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().isVersionchecksonly();
  }

  /**
   * Shadow tables are used only when tests run and the run is not an upgrade test.
   */
  public static boolean usingShadowTables()
  {
    return InitTab.isRunningTests() && !InitTab.isRunningUpgradeTest();
  }

  /**
   * This upgrader is its own context (older callers ask for it by this name).
   */
  public UpgraderContext getUpgraderContext()
  {
    return this;
  }

  /**
   * Builds a fresh upgrader but does not register it as ACTIVE; createNewActiveUpgrader does that.
   * The upgrade lists are fetched here once and reused by every phase.
   */
  public Upgrader(boolean verifySchema)
  {
    super();
    _verifySchema = verifySchema;
    _instrumentor = new UpgradeInstrumentor();
    _sqlLogger = new SQLLoggerImpl();
    _beforeUpgradeVersionTriggers = new HashMap<>();
    _upgradesForApplication = DatabaseDependencies.getUpgradeManager().getUpgradesForApplication();
    _upgradesForPlatform = DatabaseDependencies.getUpgradeManager().getUpgradesForPlatform();
    _previousUpgradeFailed = false;
  }

  /**
   * Derived from the source schema version's metadata versions.
   */
  @Override
  public MetadataVersions getSourceMetadataVersions()
  {
    return getSourceSchemaVersion().getMetadataVersions();
  }

  /**
   * Derived from the target schema version's metadata versions.
   */
  @Override
  public MetadataVersions getTargetMetadataVersions()
  {
    return getTargetSchemaVersion().getMetadataVersions();
  }

  /**
   * Returns false as soon as any upgrade need is found: no stored version, then a core version
   * difference, then a non-core difference. The log flag only controls messages.
   * throwIfIllegalUpgrade runs first, so a downgrade or inconsistent checksum throws instead of
   * returning false.
   */
  public boolean isSchemaCurrent(boolean log)
  {
    SchemaVersion version = getCurrentSchemaVersion();

    if (!version.hasVersion()) {
      if (log) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Datamodel major version not found; upgrade is required.");
      }
      return false;
    }

    SchemaVersion targetVersion = getTargetSchemaVersion();

    throwIfIllegalUpgrade(version, targetVersion);

    if (version.requiresCoreUpgradeTo(targetVersion)) {
      if (log) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(
            "Datamodel version " + version + " requires an upgrade to version " + targetVersion + ".");
      }
      return false;
    }

    if (version.requiresNonCoreUpgradeTo(targetVersion)) {
      if (log) {
        String logMsg = buildUpgradeRequiredLogMsg(version, targetVersion);
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(logMsg);
      }
      return false;
    }

    if (log) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Datamodel version " + version + " is up to date.");
    }

    return true;
  }

  /**
   * Throws UpgradeException for any move that cannot proceed. The checks run in this order: below
   * the minimum major version, a core downgrade, an extensions downgrade, unchanged core versions
   * with a changed datamodel checksum, an unchanged extensions version with a changed extensions
   * checksum, and removed or changed encryption without an old plugin.
   */
  void throwIfIllegalUpgrade(SchemaVersion current, SchemaVersion target)
  {
    // Check that upgrade is being attempted from no earlier than the minimum major version that can upgrade a
    // major version of platform or application supported to the major version requested.
    // See XXUpgradeManager.getMinimumXXXMajorSchemaVersionSupportedForDatabaseUpgrade

    checkMinimumMajorVersion("application", current.getApplicationMajorVersion(),
        DatabaseDependencies.getUpgradeManager().getMinimumApplicationMajorSchemaVersionSupportedForDatabaseUpgrade());
    checkMinimumMajorVersion("platform", current.getPlatformMajorVersion(),
        DatabaseDependencies.getUpgradeManager().getMinimumPlatformMajorSchemaVersionSupportedForDatabaseUpgrade());

    // A positive comparison means the stored version is newer than the target. For example, a
    // stored application version of 5 against a target of 4 makes appComp positive and the upgrade
    // is refused.
    int appComp = current.compareApplicationVersionTo(target);
    int plComp = current.comparePlatformVersionTo(target);
    if ((appComp > 0) || (plComp > 0)) {
      throw new UpgradeException(
          "datamodel version " + current + " cannot be downgraded to version " + target);
    }

    // Extensions cannot be downgraded
    if (current.compareNonCoreVersionTo(target) > 0) {
      throw new UpgradeException("extensions version " + current.getExtensionsVersionString() +
          " cannot be downgraded to version " + target.getExtensionsVersionString());
    }

    // If checksums differ and version the same, then datamodel file(s) changed without incrementing version.
    if ((appComp == 0) && (plComp == 0) && !current.datamodelSchemaMatches(target)) {
      String exceptionMessage = buildUpgradeExceptionMessage("datamodel",
          current.toString(),
          current.getDatamodelChecksum(),
          target.getDatamodelChecksum());

      exceptionMessage += buildDatamodelDeltaString(current.getDatamodelFileSetDiff(target));

      throw new UpgradeException(exceptionMessage);
    }

    // If checksums differ and version the same, then datamodel extension file(s) changed without incrementing version.
    // Not checked when the server runs in dev mode.
    if (!PLDependencies.getServerMode().isDev() && current.compareNonCoreVersionTo(target) == 0 &&
        !current.datamodelExtensionsSchemaMatches(target)) {
      String exceptionMessage = buildUpgradeExceptionMessage("extension version number",
          current.toString(),
          current.getExtensionsChecksum(),
          target.getExtensionsChecksum());
      exceptionMessage += buildDatamodelDeltaString(current.getDatamodelExtensionFileSetDiff(target));

      throw new UpgradeException(exceptionMessage);
    }

    // When the stored schema used encryption and the target drops it or changes its configuration,
    // the encryption registered under the stored encryption id must still be available to read
    // existing data. Otherwise the upgrade stops here.
    if (current.hasEncryption()) {
      if (!target.hasEncryption() || !current.encryptionConfigurationMatches(target)) {
        IEncryption oldEncryption = PLDependencies.getEncryptionManager().getEncryptionById(current.getEncryptionId());
        if (oldEncryption == null) {
          throw new UpgradeException("Encryption has been removed or changed, but the OldEncryption plugin is not" +
              " defined. Please see your documentation for details on encryption upgrade.");
        }
      }
    }
  }

  /**
   * A null current major version skips the check. For example, current 3 with a minimum of 5
   * throws, and current 5 with a minimum of 5 passes.
   */
  private void checkMinimumMajorVersion(String applicability, Integer currentMajorVersion, int minimumMajorVersionSupported)
  {
    if (currentMajorVersion != null && currentMajorVersion.intValue() < minimumMajorVersionSupported) {
      throw new UpgradeException("Upgrade from " + applicability + " major version prior to " +
          minimumMajorVersionSupported + " is not supported: current version is " + currentMajorVersion
      );
    }
  }

  /**
   * Builds a three-sentence message separated by CRLF, naming the versioned item and both
   * checksums.
   */
  private String buildUpgradeExceptionMessage(String datamodelName, String versionString, String oldChecksum, String newChecksum)
  {
    return "Inconsistent data model: " + datamodelName + " exists with version " + versionString +
        ", but the datamodel definition has changed.\r\n" +
        "The checksum for the old datamodel is " + oldChecksum +
        ", and the checksum for the new datamodel is " + newChecksum + ".\r\n" +
        "Please increment the version number of the " + datamodelName + ", or undo any changes you made to it.\r\n";
  }

  /**
   * Emits one CRLF-terminated line per file: added files first, then changed, then removed. An
   * empty diff yields an empty string.
   */
  private String buildDatamodelDeltaString(SchemaVersion.FileSetDiff fileSetDiff)
  {
    StringBuilder retVal = new StringBuilder();

    for (String fileName : fileSetDiff.getInsertedFiles()) {
      retVal.append("File added: ");
      retVal.append(fileName);
      retVal.append("\r\n");
    }

    for (String fileName : fileSetDiff.getChangedFiles()) {
      retVal.append("File changed: ");
      retVal.append(fileName);
      retVal.append("\r\n");
    }

    for (String fileName : fileSetDiff.getRemovedFiles()) {
      retVal.append("File removed: ");
      retVal.append(fileName);
      retVal.append("\r\n");
    }

    return retVal.toString();
  }

  /**
   * The body is split into three guarded stages so failures can be classified. Failures through
   * the customer version checks are recoverable: unlocking is allowed and the upgrade is
   * restarted. A pre-upgrade plugin failure is never recoverable. A version-check failure is
   * recoverable only if no customer triggers ran. Anything later needs a database restore. The
   * outer catch marks the failure and may write a dev-mode checkpoint.
   */
  public void upgrade(UpgradeLock lock) throws TransactionException, GWLifecycleException
  {
    // Set only when maybeCheckpointFailedUpgradeState succeeds. The finally block then prints the
    // SQL of the last action.
    boolean wroteCheckpoint = false;
    boolean failed = false;

    // True when the lock reports an earlier interrupted upgrade. It is passed to bootstrap for the
    // instrumentation start.
    boolean recovering = false;
    // Set by the catch blocks that judge the database unchanged. The finally block then restarts
    // the full upgrade unless only version checks were requested.
    boolean recoverable = false;

    UpgradeProfilerLogAppender logAppender = new UpgradeProfilerLogAppender();
    // The appender is attached for the whole run and removed in the finally block, so upgrade log
    // output is captured only while this method runs.
    LoggingSystemProvider.get().addAppender(PLLoggerCategory.SERVER_DATABASE_UPGRADE, logAppender);
    // The lock cannot be released until a catch block or the normal end allows it. Failures judged
    // to need a restore leave it locked.
    lock.preventFromUnlocking();

    // Recovery must load the checkpoint fields before any phase runs, because doPhase and
    // performUpgrade read them to decide what to skip.
    if (lock.needToRecoverFromPreviousUpgrade()) {
      recovering = true;
      recoverFromPreviousUpgrade();
    }

    if (isVersionChecksOnly()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Database upgrade run with version checks only started");
    }

    try {
      // Profiling opened here is closed in the finally block. The returned stack is then stored by
      // saveProfilerStack.
      Profiler.enterProfiling(UPGRADE_ENTRY_POINT, "Database Upgrader", false, false, false, false,
          0, false);
      DataModelUpgradeSupport.registerActionListeners();

      SchemaVersion currentSchemaVersion;
      SchemaVersion targetSchemaVersion;
      try {
        // Routes query SQL to the upgrader's logger. The finally block and the failure path both
        // reset it to null.
        QueryDebugUtil.setLOGGER(_sqlLogger);
        ((StandardDatabase) DatabaseDependencies.getDatabase()).setUpgradeKeyGenerator();
        PLDependencies.getUpgradeListener().upgradeStarted();
        currentSchemaVersion = getCurrentSchemaVersion();
        targetSchemaVersion = getTargetSchemaVersion();
        logUpgradeInfo(UpgradeStateMachine.UpgradeType.FULL.toString(), currentSchemaVersion, targetSchemaVersion);

        // Must run before bootstrap and the phases, because many shouldDoPhase checks depend on
        // whether the database was marked new here.
        determineIfNewDatabase(currentSchemaVersion, targetSchemaVersion);

        // lock is passed into bootstrap so the upgrade lock can be created in the database
        // once the system parameter table exists.
        bootstrap(currentSchemaVersion, targetSchemaVersion, lock, recovering);
        // From here until the end of the customer version checks, only validation and
        // instrumentation data are written. The catch below treats a failure in this stretch as
        // recoverable.
        checkDBStateBeforeUpgrade();
        persistRowCountsAndTableRegistry(true);
        persistDatabaseParameters();
        persistDatabaseStorage(true);

        executeCustomerVersionChecks();
      }
      catch (Throwable t)
      {
        lock.allowUnlocking();
        recoverable = true;
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Because no changes were made to the database, a restore of the" +
            " database is NOT required before running the upgrade again.", t);
        // Unchecked throwables are rethrown as they are. Checked ones are wrapped in
        // RuntimeException. The same pattern repeats in every catch of this method.
        Throwables.throwIfUnchecked(t);
        throw new RuntimeException(t);
      }

      try
      {
        // The pre-upgrade plugin phase executes customer triggers against the data. Any failure
        // here therefore keeps the lock and asks for a restore.
        invokePreUpgradePlugin();
      }
      catch (Throwable t)
      {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Because changes were made to the database, a restore of the" +
            " database is required before running the upgrade again.", t);
        Throwables.throwIfUnchecked(t);
        throw new RuntimeException(t);
      }

      try
      {
        executeVersionChecks();
        // In version-checks-only mode the run always ends here by throwing after logging the
        // problem count. No triggers or schema steps run, and the finally block does not restart
        // the upgrade.
        if (isVersionChecksOnly()) {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("********************************************************************");
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("***** Database upgrade run with version checks only completed *****");
          String msg = "***** Database upgrade run with version checks only completed *****";
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(
              "***** Number of version check errors: " + UpgraderContext.getActiveContext().getVersionCheckProblems().size() + "                       *****");
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("***** Ignore any other exceptions and stack traces that follow *****");
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("********************************************************************");
          throw new UpgradeException(msg);
        }
      }
      catch (Throwable t)
      {
        // If customer before-upgrade triggers exist and have already executed, a real failure
        // keeps the lock and requests a restore. In version-checks-only mode the failure is still
        // treated as recoverable.
        if (_customerBeforeUpgradeVTs != null && _customerBeforeUpgradeVTs.size() != 0) {
          if (!isVersionChecksOnly()) {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("The database upgrade is ending with an error during Elnovio" +
                " version checks, but customer version triggers have run.");
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Because changes were made to the database, a restore of the" +
                " database is required before running the upgrade again.");
          } else {
            lock.allowUnlocking();
            recoverable = true;
          }
        } else {
          lock.allowUnlocking();
          recoverable = true;
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Because no changes were made to the database, a restore of the" +
              " database is NOT required before running the upgrade again.");
        }
        Throwables.throwIfUnchecked(t);
        throw new RuntimeException(t);
      }

      try {
        // The order matters. Before-triggers run against the old schema. Orphaned typecode and
        // encryption work follow. Only then are steps generated, so the schema difference reflects
        // what those phases changed.
        OracleTableStatsPreferencesUpgrader.maybeUnlockStatisticsBeforeUpgrade(isNewDatabase());
        executeVersionTriggersBeforeSchemaDiff();
        verifyNoOnDiskReferencesToOrphanedTypeCodes();
        encryptAndDecryptData(currentSchemaVersion, targetSchemaVersion);

        Collection<UpgradeStep> steps = generateSteps();
        executeSteps(steps);

        executeVersionTriggersAfterSchemaDiff();
        invokePostUpgradePlugin();
        captureSnapshotOfDatamodelForArchiving();
        cleanupWork(currentSchemaVersion, targetSchemaVersion);

        // Row counts and storage are captured again after the schema change, pairing with the
        // before-upgrade captures taken earlier.
        persistRowCountsAndTableRegistry(false);
        persistDatabaseStorage(false);

        verifySchema();

        // Record that the target version was successfully applied.
        setCurrentSchemaVersionToTarget();

        getInstrumentation().endInstrumentation();
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Database schema is now at version {}",
            getTargetSchemaVersion());
      } catch (Throwable t) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Because changes were made to the database, a restore of the" +
            " database is required before running the upgrade again.");
        Throwables.throwIfUnchecked(t);
        throw new RuntimeException(t);
      }
    } catch (Throwable t) {
      // Reached for every failure, including ones already classified above. A checkpoint is
      // attempted here, but in dev mode only and only while the lock is still held.
      failed = true;
      QueryDebugUtil.setLOGGER(null);
      wroteCheckpoint = maybeCheckpointFailedUpgradeState(lock);
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Exception caught during upgrade: " + t.getMessage());
      Throwables.throwIfUnchecked(t);
      throw new RuntimeException(t);
    } finally {
      QueryDebugUtil.setLOGGER(null);
      LoggingSystemProvider.get().removeAppender(PLLoggerCategory.SERVER_DATABASE_UPGRADE, logAppender);
      // Profiler data is saved on success and failure alike. saveProfilerStack blocks until the
      // background save finishes.
      ProfilerStack stack = Profiler.exitProfiling();
      if (stack != null) {
        saveProfilerStack(stack, failed);
      }
      // The SQL of the most recent action is printed only when a checkpoint was written, to help
      // locate where a resumable dev-mode upgrade stopped.
      if (wroteCheckpoint) {
        if (_sqlLogger.getSqls().isEmpty()) {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("* No recent SQL logged");
        } else {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("* SQLs for most recent action:");
          for (String sql : _sqlLogger.getSqls()) {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("** " + sql);
          }
        }
      }
      // Recoverable failures restart the full upgrade through the state machine.
      // Version-checks-only runs never restart.
      if (recoverable && !isVersionChecksOnly()) {
        UpgradeStateMachine.restartRecoverableFullUpgrade();
      }
      ((StandardDatabase) DatabaseDependencies.getDatabase()).setDefaultKeyGenerator();
    }
    // Reached only when no exception escaped, so the listener is told of a finish and the lock
    // released only on success.
    PLDependencies.getUpgradeListener().upgradeFinished();
    lock.allowUnlocking();
  }

  /**
   * Try to persist a system parameter representing the last state of the failed upgrade.
   * @return true if successful
   */
  private boolean maybeCheckpointFailedUpgradeState(UpgradeLock lock)
  {
    if (!PLDependencies.getServerMode().isDev()) {
      return false;
    }

    // Persist as a colon delimited string of
    // phase:PlatformOrApplication:majorVersionBeingExecuted:regularOrAlwaysRunActionCheckpoint:versionTriggerCount

    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    if ((dbCatalogSupport == null) ||
        (!dbCatalogSupport.tableExists(TableMetadata.getTableName(SystemParameter.TYPE.get())))) {
      return false;
    }

    // Don't write a checkpoint once the lock has been made unlockable.
    if (lock.isUnlockable()) {
      return false;
    }

    try {
      UpgraderContext activeContext = UpgraderContext.getActiveContext();
      if (activeContext == null) {
        return false;
      }
      UpgradeExecutionTimeType phase = activeContext.getPhase();
      // Steps are regenerated on resume, so a failure while executing them is recorded as the
      // generation phase. doPhase then reruns both generation and execution.
      if (phase == UpgradeExecutionTimeType.TC_EXECUTESTEPS) {
        phase = UpgradeExecutionTimeType.TC_GENSTEPS;  // Steps would be regenerated so get back to that phase in DB
      }
      UpgradeApplicableTo applicableTo = VersionTriggerContext.getActiveContext().getApplicableTo();
      // A failure before any upgrade was processed leaves applicableTo unset. Platform is recorded
      // so the checkpoint still has five fields.
      if (applicableTo == null) {
        // Not yet set if the upgrade failed before any upgrades were processed.
        applicableTo = UpgradeApplicableTo.Platform;
      }
      writeUpgradeCheckpoint(phase, applicableTo);

      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Recovery checkpoint was successfully persisted");
      return true;
    } catch (TransactionException e) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("Unable to persist a checkpoint of the failed upgrade state. " +
          "Please review other errors in the log.", e);
      return false;
    }
  }

  /**
   * Writes phase code, first letter of applicableTo, major version, R or A, and the action index,
   * joined by colons. For example, an Application action 3 at major 102 gives "<phase>:A:102:R:3".
   * The index still names the failing action, because loops increment it only after execution
   * returns.
   */
  private void writeUpgradeCheckpoint(UpgradeExecutionTimeType phase, UpgradeApplicableTo applicableTo) throws TransactionException
  {
    String checkpointState =
        phase.getCode() + ':' +
        applicableTo.toString().charAt(0) + ':' +
        VersionTriggerContext.getActiveContext().getMajorVersion() + ':' +
        (_executingRegularActions ? REGULAR_ACTION_CHECKPOINT : ALWAYS_RUN_ACTION_CHECKPOINT) + ':' +
        _versionActionIndex;
    final String sql = SystemParameterImpl.getSQLForInsertIntoSystemParameter("PreviousUpgrade", checkpointState);
    // The insert runs in its own bootstrap transaction, so it is committed even though the upgrade
    // itself is failing.
    ServerDependencies.getTransactionManager().execute(
        new BootstrapTransaction(
            () -> DatabaseDependencies.getDatabaseAccessor().update(sql)
        )
    );
  }

  /**
   * Precondition: the PreviousUpgrade parameter exists, since its value is split directly. For
   * example, "<phase>:P:102:R:3" yields Platform, major 102, a regular action and count 3. The
   * parameter is then deleted so the checkpoint is used only once, and a delete failure is only
   * logged.
   */
  private void recoverFromPreviousUpgrade()
  {
    _previousUpgradeFailed = true;

    StandardDatabase standardDatabase = (StandardDatabase) DatabaseDependencies.getDatabase();
    SystemParameter previousUpgradeInProgress = standardDatabase.getSystemParameter("UpgradeInProgress");

    // Checkpoint is a colon separated string:
    // phase:applicableTo:majorVersion:regularOrAlwaysRunAction:versionActionIndex
    SystemParameter previousCheckpoint = standardDatabase.getSystemParameter("PreviousUpgrade");
    String[] splits = previousCheckpoint.getValue().split(":");

    // The split must yield exactly the five fields written by writeUpgradeCheckpoint. The
    // assertion is the only guard.
    assert splits.length == 5;

    _previousPhase = UpgradeExecutionTimeType.getTypeKey(splits[0]);
    switch (splits[1]) {
      case "P" :
        _previousApplicableTo = UpgradeApplicableTo.Platform;
        break;
      case "A" :
        _previousApplicableTo = UpgradeApplicableTo.Application;
        break;
      default:
        assert splits[1].equals("C");
        _previousApplicableTo = UpgradeApplicableTo.Customer;
        break;
    }
    _previousMajorVersion = Integer.parseInt(splits[2]);
    _previousRegularAction = REGULAR_ACTION_CHECKPOINT.equals(splits[3]);
    _previousCount = Integer.parseInt(splits[4]);

    try {
      ServerDependencies.getTransactionManager().execute(
          new BootstrapTransaction(
              () -> DatabaseDependencies.getDatabaseAccessor().update(
                  SystemParameterImpl.getSQLForDeleteFromSystemParameter("PreviousUpgrade"))
          )
      );
    } catch (TransactionException te) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("Unable to remove UpgradeInProgress flag. The root cause may be due " +
          "to a failed upgrade. Please review other errors in the log.", te);
    }

    PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("");
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("!!! The previous upgrade failed (" +
        UpgradeLock.getUpgradeInfoAsString(previousUpgradeInProgress) + "), but because " +
        "server is in DEV mode, skipping previously successfully executed actions and resuming " +
        "the failed action.");
    if (TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("Previous checkpoint value: " + previousCheckpoint.getValue());
    }
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("");
  }

  /**
   * Saving runs on the profiler background executor while the caller waits on a condition. The
   * one-element array lets the lambda set the done flag. The stack is zipped as a single entry
   * named "stack" into the UpgradeInstance row. On failure, an UpgradeInfo zip is also written to
   * the temp directory, named from the upgrade start time as UpgradeInfo-yyyyMMdd-HHmmss.zip.
   */
  void saveProfilerStack(final ProfilerStack stack, final boolean failed)
  {
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Saving Profiler data");
    Lock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    final boolean[] done = {false};
    ProfilerBackground.getExecutor().execute(() ->
    {
      try {
        lock.lock();
        Query<UpgradeInstance> q = Queries.createQuery(UpgradeInstance.TYPE);
        q.compare(UpgradeInstance.ID_PROP.get(), Relop.Equals, getInstrumentation().getUpgradeInstanceId());
        // With no UpgradeInstance row for this upgrade nothing is saved. The error is logged and
        // the finally block still signals the waiting caller.
        if (q.select().isEmpty()) {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Could not find an instance of UpgradeInstance: the upgrade probably " +
              "failed.");
        } else {
          ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(() ->
          {
            try {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              ZipOutputStream out = new ZipOutputStream(baos);
              ZipEntry zipEntry = new ZipEntry("stack");
              out.putNextEntry(zipEntry);
              // The try-with-resources closes the writer before the byte array is read, so the
              // collected bytes are complete when wrapped in the Blob.
              try (CheckedPrintWriter writer = new CheckedPrintWriter(StreamUtil.getOutputStreamWriter(out))) {
                InternalMethods.asProfilerStackInternal(stack).write(writer);
              }
              assert baos.size() > 0;
              Blob profilerData = new Blob(baos.toByteArray());

              UpdateBuilder updateBuilder = createUpdateBuilderDuringSaveProfilerData();
              updateBuilder
                  .set(UpgradeInstance.PROFILERDATA_PROP.get(), profilerData)
                  .set(UpgradeInstance.DEFDTASKSCOMPLETED_PROP.get(), getInstrumentation().isNewDatabase() ||
                      !DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getUpgradeXMLNode()
                          .isDeferCreateNonessentialIndexes());
              updateBuilder.getQuery().compare(UpgradeInstance.ID_PROP.get(), Relop.Equals, getInstrumentation().getUpgradeInstanceId());

              // The update is keyed on the upgrade instance id, so exactly one row is expected to
              // change.
              int count = updateBuilder.execute();
              assert count == 1;
              PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Profiler data saved to db");
            } catch (IOException e) {
              PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Unable to save upgrade profiler stack: " + e.getMessage(), e);
            }
            if (failed) {
              Bundle bundle = new EntityBundleImpl();
              UpgradeInstance latest = (UpgradeInstance) bundle.loadBean(getInstrumentation().getUpgradeInstanceId());
              UpgradeInfoPagePrinter printer = new UpgradeInfoPagePrinter(latest);
              printer.print();
              InputStream report = printer.getReport();
              String fileName = "UpgradeInfo-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(
                  getInstrumentation().getUpgradeStartTime()) + ".zip";
              File file = new File(System.getProperty("java.io.tmpdir"), fileName);
              try (OutputStream outputStream = new FileOutputStream(file)) {
                StreamUtil.copy(report, outputStream);
              }
              PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("UpgradeInfo report saved: " + file.getCanonicalPath());
            }
          }));
        }
      } catch (Exception e) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Exception finding an instance of UpgradeInstance: the upgrade " +
            "probably failed.", e);
      } finally {
        // Always runs, even after an exception, so the waiting caller is released.
        done[0] = true;
        condition.signalAll();
        lock.unlock();
      }
    });
    try {
      lock.lock();
      // The done flag, not the signal alone, ends the wait. This covers a signal sent before await
      // is reached and any spurious wakeup.
      while (!done[0]) {
        condition.await();
      }
    } catch (InterruptedException e) {
      // An interrupt while waiting is rethrown unchecked. The background save may still be
      // running.
      throw new RuntimeException(e);
    } finally {
      lock.unlock();
    }
    // Migration is marked complete only for a successful upgrade.
    if (!failed) {
      UpgradeStateMachine.completeMigration();
    }
  }

  /**
   * Separate factory so tests can supply their own UpdateBuilder for the profiler save.
   */
  @VisibleForTesting
  UpdateBuilder createUpdateBuilderDuringSaveProfilerData() {
    return new UpdateBuilder(UpgradeInstance.TYPE.get());
  }

  /**
   * Runs the customer plugin's before-upgrade triggers, outside a transaction. It is skipped for a
   * new database, without a customer plugin, or in version-checks-only mode. Each trigger marks
   * the schema out of date, so the refresh at the end re-reads it.
   */
  private void invokePreUpgradePlugin()
  {
    doPhase(UpgradeExecutionTimeType.TC_CUSTOMPREUPGRADE, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase() && isCustomerPluginEnabled()
            && !isVersionChecksOnly()
        ;
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        String reasonForSkippingPhase;
        if (!isCustomerPluginEnabled()) {
          reasonForSkippingPhase = "No IDatamodelUpgrade plugin defined";
        } else if (isVersionChecksOnly()) {
          reasonForSkippingPhase = "Running upgrade in version checks only mode";
        } else {
          reasonForSkippingPhase = "New Database";
        }
        return reasonForSkippingPhase;
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        performUpgrade(new UpgradeAction<BeforeUpgradeVersionTrigger>()
        {
          @Override
          public List<BeforeUpgradeVersionTrigger> getVersionActionsOfInterest(IDatamodelUpgrade upgrade)
          {
            // Reuses the list built by the customer version checks. It is computed here only if
            // that phase did not fill it.
            if (_customerBeforeUpgradeVTs == null) {
              _customerBeforeUpgradeVTs = getDatabaseVersionTriggers(upgrade.getBeforeUpgradeDatamodelChanges());
            }

            return _customerBeforeUpgradeVTs;
          }

          @Override
          public String getActionTypeDescription()
          {
            return "Version Trigger";
          }

          @Override
          public void execute(BeforeUpgradeVersionTrigger versionTrigger)
          {
            versionTrigger.execute();
            // Marked after each trigger because a trigger may alter tables. The refresh after all
            // triggers depends on this flag.
            markSchemaOutOfDate();
          }

          @Override
          public boolean shouldProcessVersionTriggersThatMustAlwaysRun()
          {
            // Customer actions have no always-run lists. With this false, performUpgrade never
            // asks for the null lists below.
            return false;
          }

          @Override
          public List<BeforeUpgradeVersionTrigger> getPlatformVersionActionsOfInterestThatMustAlwaysRun()
          {
            return null;
          }

          @Override
          public List<BeforeUpgradeVersionTrigger> getApplicationVersionActionsOfInterestThatMustAlwaysRun()
          {
            return null;
          }
        }, UpgradeApplicableTo.Customer, getCustomerPlugin());

        // If running customer VTs changed the schema, refresh it
        maybeRefreshDatabaseSchema();
      }
    });
  }

  /**
   * Runs the customer plugin's after-upgrade triggers once schema steps and platform
   * after-triggers are done. It is skipped for a new database or without a customer plugin.
   */
  private void invokePostUpgradePlugin()
  {
    doPhase(UpgradeExecutionTimeType.TC_CUSTOMPOSTUPGRADE, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase() && isCustomerPluginEnabled();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        return "No IDatamodelUpgrade plugin defined";
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        performUpgrade(new UpgradeAction<AfterUpgradeVersionTrigger>()
        {
          @Override
          public List<AfterUpgradeVersionTrigger> getVersionActionsOfInterest(IDatamodelUpgrade upgrade)
          {
            return getDatabaseVersionTriggers(upgrade.getAfterUpgradeDatamodelChanges());
          }

          @Override
          public String getActionTypeDescription()
          {
            return "Version Trigger";
          }

          @Override
          public void execute(AfterUpgradeVersionTrigger versionTrigger)
          {
            versionTrigger.execute();
          }

          @Override
          public boolean shouldProcessVersionTriggersThatMustAlwaysRun()
          {
            return false;
          }

          @Override
          public List<AfterUpgradeVersionTrigger> getPlatformVersionActionsOfInterestThatMustAlwaysRun()
          {
            return null;
          }

          @Override
          public List<AfterUpgradeVersionTrigger> getApplicationVersionActionsOfInterestThatMustAlwaysRun()
          {
            return null;
          }
        }, UpgradeApplicableTo.Customer, getCustomerPlugin());
      }
    });
  }

  /**
   * Runs in one transaction after all steps and triggers. It refreshes the schema, rebuilds the
   * encrypted-column registry, truncates every temporary table, repopulates the max-key table and
   * writes the target version. Typelist caches and the global cache are evicted last, so later
   * reads see the upgraded data.
   */
  private void cleanupWork(final SchemaVersion currentSchemaVersion, final SchemaVersion targetSchemaVersion)
  {
    doPhase(UpgradeExecutionTimeType.TC_CLEANUP, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return true;
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        throw new IllegalStateException("Should never be skipped");
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return true;
      }

      @Override
      public void run()
      {
        // If running steps changed the schema, refresh it
        maybeRefreshDatabaseSchema();

        EncryptedColumnRegistryUpgradeSupport.populate();
        logProgress("Reinitializing encrypted column registry");
        DatabaseDependencies.getEncryptedColumnRegistry().reinitObjects();
        // Must follow the registry rebuild and schema refresh so it checks the final column
        // definitions.
        checkThatNarrowingColumnsAreVerified();

        final ProfilerFrame profilerFrame = Profiler.push(new ProfilerTag("TruncateAllTempTables"));
        try {
          logProgress("Truncating all temp tables.");
          AbstractDBTable[] tables = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTables();
          for (AbstractDBTable table : tables) {
            if (table.isTemporary()) {
              String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(table.getName());
              DatabaseDependencies.getDatabaseAccessor().update(sql);
            }
          }
        } finally {
          Profiler.pop(profilerFrame);
        }

        logProgress("Updating max key table.");

        // make sure new MaxKey rows get allocated
        UpgradeKeyGenerator.populateMaxKeyTable();

        logProgress("Updating database version number.");

        // update version
        currentSchemaVersion.updateSchemaVersion(targetSchemaVersion);

        // evict all typelists and type key info from cache since the database has been updated
        for (DBTypeListTable typeListTable : DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables()) {
          typeListTable.invalidateContentsCache();
        }
        PLDependencies.getGlobalCache().evictAll();
      }
    });
  }

  /**
   * A missing stored version marks the database as new in the instrumentation, which turns off
   * most later phases. It may also set an H2 collation. The start is logged before any difference
   * work, and the upgrade configuration is logged as XML.
   */
  private void determineIfNewDatabase(SchemaVersion currentSchemaVersion, SchemaVersion targetSchemaVersion)
  {
    // write these out first in case it fails while figuring out the diffs
    if (currentSchemaVersion.hasVersion()) {
      if (currentSchemaVersion.requiresCoreUpgradeTo(targetSchemaVersion)) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(
            "Upgrading database from current schema version " + currentSchemaVersion + " to target schema version " + targetSchemaVersion + "...");
      } else {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Updating customer extensions and typelists");
      }
    } else {
      getInstrumentation().setNewDatabase();
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("New database or unknown database upgrading to " + targetSchemaVersion + "...");
      setNewH2MemDatabaseCollation();
    }

    StringWriter writer = new StringWriter();
    try {
      try {
        XMLNodeWriter nodeWriter = new XMLNodeWriter(writer, IXMLNodeFormat.DIFF_FRIENDLY, false, false);
        nodeWriter.write(DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getUpgradeXMLNode());
      } finally {
        writer.close();
      }
      String xml = writer.toString();

      // remove namespace declaration because it just clutters the logs
      xml = xml.replaceAll("\\s*xmlns=\"http://elnovio.com/database-config\"", "");

      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Upgrade configuration: {}", xml);
    } catch(IOException e) {
      throw new UncheckedIOException(e);
    }
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Determining necessary changes to the database");
  }

  /**
   * Applies only to H2 whose port is not "file", and only when a non-empty collation is
   * configured. It runs before tables exist, then reads the collation back from the H2 settings
   * and logs the first column of the first row.
   */
  private void setNewH2MemDatabaseCollation()
  {
    DatabaseXMLNode databaseXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();
    if (databaseXMLNode.getDbType().isH2() && !"file".equals(DBInfo.getDBInfo().getDBPort())) {
      String collation = databaseXMLNode.getCollation();
      if (collation != null && collation.compareTo("") != 0) {

        // The collation is only set for a new H2 in-memory database, before any tables are created.

        UpgradeOperationUtil.executeInTransaction(() -> {
          DatabaseDependencies.getDatabaseAccessor().update("SET DATABASE COLLATION " + collation);
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Non default collation found.  Set to " + collation);
          List<Object[]> objects = DatabaseDependencies.getDatabaseAccessor().read(
              new GWJdbcType[]{GWJdbcType.VARCHAR},
              "SELECT VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE NAME='COLLATION'");
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Collation reported from database settings is: " + objects.get(0)[0]);
        }, new ProfilerTag("SetNewH2MemDatabaseCollation"), null);
      }
    }
  }

  /**
   * Sets the bootstrap phase, then runs each step in its own transaction: dataspace verification
   * when configured, system parameter table creation, instrumentation tables and start (skipped in
   * version-checks-only mode), and a schema refresh.
   */
  private void bootstrap(final SchemaVersion currentSchemaVersion, final SchemaVersion targetSchemaVersion, UpgradeLock lock, boolean recovering) throws TransactionException, GWLifecycleException
  {
    UpgraderContext.getActiveContext().setPhase(UpgradeExecutionTimeType.TC_BOOTSTRAP);
    // each of the following steps happens in its own transaction
    DataspaceConfig dataspaceConfig = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig();
    if (dataspaceConfig != null && dataspaceConfig.isUsingDataspaces()) {
      UpgradeOperationUtil.executeInTransaction(dataspaceConfig::verifyDataspaces, new ProfilerTag("BootstrapUpgrade"), null);
    }

    // Must come before instrumentation and the lock, because the database lock is stored in this
    // table.
    createSystemParameterTableIfNotExists(lock);
    if (!isVersionChecksOnly()) {
      getInstrumentation().forceInstrumentationTables();
      getInstrumentation().startInstrumentation(currentSchemaVersion, targetSchemaVersion, recovering);
    }

    maybeRefreshDatabaseSchema();
  }

  /**
   * When the table already exists nothing is done here, including lock creation. Otherwise the
   * table and its indexes are created in one transaction, and the database lock is created
   * afterwards.
   */
  private void createSystemParameterTableIfNotExists(UpgradeLock lock) throws TransactionException, GWLifecycleException
  {
    Database database = DatabaseDependencies.getDatabase();
    String tableName = TableMetadata.getTableName(SystemParameter.TYPE.get());
    if (database.getDBCatalogSupport().tableExists(tableName)) {
      return;
    }

    UpgradeOperationUtil.executeInTransaction(() ->
    {
      DBTable dbTable = database.getDataModel().getDBTable(SystemParameter.TYPE.get());
      dbTable.getUpgradeSupport().create();
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Created {}", tableName);
      dbTable.getUpgradeSupport().executeUpgradeIndexStatements(UpgraderContext.getActiveContext());
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("  Created indexes for {}", tableName);
    }, new ProfilerTag("BootstrapCreateSystemParameterTable"), null);

    // If the lock cannot be stored, the upgrade stops with a lifecycle exception.
    if (!lock.createLockInDb()) {
      throw new GWLifecycleException("Could not create an upgrade lock in the database");
    }
  }

  /**
   * Returns <code>true</code> if the shadow tables are up-to-date, or <code>false</code> if not.
   */
  public static boolean areShadowTablesUpToDate()
  {
    // If we're running upgrade (the active upgrader is not null), compare against its current schema version.
    if (ACTIVE != null) {
      SchemaVersion current = ACTIVE.getCurrentSchemaVersion();
      SchemaVersion shadow = ACTIVE.loadSchemaVersion(true);
      return shadow.equals(current);
    }

    final boolean[] equals = new boolean[1];
    try {
      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(() -> {
        Database database = DatabaseDependencies.getDatabase();
        equals[0] = SchemaVersion.readFromShadowTables(database).equals(SchemaVersion.readFromDatabase(database));
      }));
    } catch (TransactionException te) {
      throw new UpgradeException(te);
    }
    return equals[0];
  }

  /**
   * Runs only when the upgrader was created with verifySchema true. Differences are only logged
   * and never fail the upgrade.
   */
  private void verifySchema()
  {
    doPhase(UpgradeExecutionTimeType.TC_VERIFYSCHEMA, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return _verifySchema;
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        return "Skipping database schema verification";
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        runSchemaVerifier(getDatabaseSchema());
      }
    });
  }

  /**
   * Differences are logged numbered from 1 as warnings. The method never throws for them, and an
   * empty list logs the all-good message.
   */
  public static void runSchemaVerifier(DatabaseSchema databaseSchema)
  {
    DatabaseSchemaVerifier schemaVerifier = new DatabaseSchemaVerifier();
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(SCHEMA_VERIFIER_PREAMBLE_MSG);
    List<String> diffList = schemaVerifier.verifyDatabaseSchema(databaseSchema);
    if (diffList.size() == 0) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(SCHEMA_VERIFIER_ALL_GOOD_MSG);
    } else {
      if (diffList.size() == 1) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("1 difference found between the physical database and the data model.");
      } else {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn(" " + diffList.size() + " differences found between the physical database and the data model.");
      }
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn(
          "NOTE: These differences may be intentional in order to allow the migration of extension data after an upgrade.");
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("Columns with DENORM in their name may be longer than needed to avoid upgrade cost.");
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn("The differences: ");
      for (int ctr = 0; ctr < diffList.size(); ctr++) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn((ctr + 1) + ": " + diffList.get(ctr));
      }
    }
  }

  /**
   * Always runs, outside a transaction. It clears the recovery flag so every later phase runs
   * normally, runs each step with logging, then clears the SQL buffer and before-upgrade reference
   * data. Type keys are resolved last, and failures there become an UpgradeException.
   */
  private void executeSteps(final Collection<UpgradeStep> steps)
  {
    doPhase(UpgradeExecutionTimeType.TC_EXECUTESTEPS, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return true;
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        throw new IllegalStateException("Should never be skipped");
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        _previousUpgradeFailed = false;
        executeStepsCore(steps, (ctr, step) -> {
          String stepLogMsg1 = "Applying upgrade step " + ctr + " of " + steps.size() + " : ";
          String stepLogMsg2 = " - " + step.getDescription();

          // In tests, steps for a new database are logged at debug level only

          boolean shouldPrintCommands = InitTab.isRunningTests() || DatabaseDependencies.getDatabaseConfiguration()
              .getDatabaseXMLNode().isPrintcommands();

          if (shouldPrintCommands) {
            if (InitTab.isRunningTests() && isNewDatabase()) {
              PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(stepLogMsg1);
              PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(stepLogMsg2);
            } else {
              PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(stepLogMsg1);
              PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(stepLogMsg2);
            }
          } else {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(stepLogMsg1);
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(stepLogMsg2);
          }
          if (step.getReason() != null) {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(" --- " + step.getReason());
          }
        });
        _sqlLogger.clearSQLs();
        // clear initialization of the reference data now that the steps have been executed against it
        BeforeUpgradeTableInternalImplDoNotUse.clear();

        try {
          ((StandardDatabase) DatabaseDependencies.getDatabase()).eagerlyResolveAllTypekeys();
        } catch (TransactionException | InterruptedException e) {
          throw new UpgradeException("Unable to resolve TypeKey ids", e);
        }
      }
    });
  }

  /**
   * Appends one "; reason" segment per mismatch, so the result reads like "Datamodel version V
   * requires updates because; datamodel extensions changed". With no mismatch only the lead
   * sentence is returned.
   */
  private String buildUpgradeRequiredLogMsg(SchemaVersion currentVersion, SchemaVersion targetVersion)
  {
    StringBuilder buf = new StringBuilder();
    buf.append("Datamodel version ").append(currentVersion).append(" requires updates because");

    if (!currentVersion.datamodelExtensionsVersionMatches(targetVersion)) {
      buf.append("; extensions version changed (")
          .append(currentVersion.getExtensionsVersionString())
          .append(" -> ")
          .append(targetVersion.getExtensionsVersionString())
          .append(")");
    }

    if (!currentVersion.datamodelExtensionsSchemaMatches(targetVersion)) {
      buf.append("; datamodel extensions changed");
    }
    if (!currentVersion.typelistsSchemaMatches(targetVersion)) {
      buf.append("; one or more typelists changed(");
      appendTypelistDiffs(buf, currentVersion.getTypelistFileSetDiff(targetVersion));
      buf.append(")");
    }
    if (!currentVersion.typelistExtensionsSchemaMatches(targetVersion)) {
      buf.append("; one or more typelists extensions changed(");
      appendTypelistDiffs(buf, currentVersion.getTypelistExtensionFileSetDiff(targetVersion));
      buf.append(")");
    }
    if (!currentVersion.typelistLocalizationSchemaMatches(targetVersion)) {
      buf.append("; one or more typelists localizations changed(");
      appendTypelistDiffs(buf, currentVersion.getTypelistLocalizionFileSetDiff(targetVersion));
      buf.append(")");
    }
    if (!currentVersion.typelistSortOrderConfigurationMatches(targetVersion)) {
      buf.append("; one or more typelist sort order files changed");
    }
    if (!currentVersion.databaseSearchConfigurationMatches(targetVersion)) {
      buf.append("; database search configuration changed");
    }
    if (!currentVersion.encryptionConfigurationMatches(targetVersion)) {
      buf.append("; encryption implementation changed (")
          .append(currentVersion.getEncryptionId())
          .append(" -> ")
          .append(targetVersion.getEncryptionId())
          .append(")");
    }
    if (!currentVersion.archiveEnabledMatches(targetVersion)) {
      // A stored value of "true" that now mismatches means archiving was turned off. Any other
      // stored value means it was turned on.
      if (currentVersion.getArchiveEnabled().equals(Boolean.TRUE.toString())) {
        buf.append("; archiving was enabled, now is disabled.  The" +
            " archiving columns and indexes have not been removed.");
      } else {
        buf.append("; archiving is now enabled.");
      }
    }
    if (!currentVersion.persistentConfigParametersMatch(targetVersion)) {
      buf.append("; persistent config parameters changed (");
      appendPersistentConfigParametersDiff(buf, currentVersion.getPersistentConfigParametersDiff(targetVersion));
      buf.append(")");
    }
    if (currentVersion.isUseOracleStatsPreferencesChanged(targetVersion)){
      buf.append("; ")
          .append(DatabasestatisticsXMLNode.ELEMENT_NAME.getLocalPart())
          .append(" attribute ")
          .append(DatabasestatisticsXMLNode.USEORACLESTATSPREFERENCES.getAttributeName())
          .append(" has changed.");
    }
    return buf.toString();
  }

  /**
   * Left is the current version and right the target. Removals come first, then additions, then
   * changes, numbered from 1 and separated by commas. For example, one removed key a and one added
   * key b give "1: removed parameter 'a', 2: added parameter 'b'".
   */
  private void appendPersistentConfigParametersDiff(StringBuilder buf, MapDifference<String, String> diff)
  {
    List<String> messages = new ArrayList<>();
    for (String removedParameter : diff.entriesOnlyOnLeft().keySet()) {
      messages.add("removed parameter '" + removedParameter + "'");
    }
    for (String addedParameter : diff.entriesOnlyOnRight().keySet()) {
      messages.add("added parameter '" + addedParameter + "'");
    }
    for (Map.Entry<String, MapDifference.ValueDifference<String>> changedParameter : diff.entriesDiffering().entrySet()) {
      messages.add("changed parameter '" + changedParameter.getKey() + "' from '" + changedParameter.getValue().leftValue() + "' to '" + changedParameter.getValue().rightValue() + "'");
    }
    int msgCtr  = 1;
    for (String message : messages) {
      if (msgCtr > 1) {
        buf.append(", ");
      }
      buf.append(msgCtr++).append(": ").append(message);
    }
  }

  /**
   * Entries are numbered from 1 and joined by ", ". A file-count difference, if any, comes first.
   * For example, 3 files versus 4 with one inserted file X gives "1: number of existing files (3)
   * differs from number of target files (4), 2: target typelist X is not in current system".
   */
  private void appendTypelistDiffs(StringBuilder sb, SchemaVersion.FileSetDiff fileSetDiff)
  {
    int msgCtr = 1;

    if (fileSetDiff.getOriginalFileCount() != fileSetDiff.getNewFileCount()) {
      sb.append(msgCtr++)
          .append(": number of existing files (")
          .append(fileSetDiff.getOriginalFileCount())
          .append(") differs from number of target files (")
          .append(fileSetDiff.getNewFileCount())
          .append(")");
    }

    for (String fileName : fileSetDiff.getRemovedFiles()) {
      if (msgCtr > 1) {
        sb.append(", ");
      }
      sb.append(msgCtr++)
          .append(": existing typelist ")
          .append(fileName)
          .append(" is not in target");
    }
    for (String fileName : fileSetDiff.getInsertedFiles()) {
      if (msgCtr > 1) {
        sb.append(", ");
      }
      sb.append(msgCtr++)
          .append(": target typelist ")
          .append(fileName)
          .append(" is not in current system");
    }
    for (String fileName : fileSetDiff.getChangedFiles()) {
      if (msgCtr > 1) {
        sb.append(", ");
      }
      sb.append(msgCtr++)
          .append(": changed checksum detected for ")
          .append(fileName);
    }
  }

  /**
   * Runs only for an existing database whose typelists or typelist extensions changed, since only
   * then can stored rows refer to removed type codes.
   */
  private void verifyNoOnDiskReferencesToOrphanedTypeCodes()
  {
    doPhase(UpgradeExecutionTimeType.TC_ORPHANEDTYPECODES, new UpgradeInstrumentor.Phase() {
      @Override
      public boolean shouldDoPhase() {
        return !isNewDatabase() && !areTypelistsUnchanged();
      }

      private boolean areTypelistsUnchanged() {
        return getSourceSchemaVersion().typelistsSchemaMatches(getTargetSchemaVersion()) &&
            getSourceSchemaVersion().typelistExtensionsSchemaMatches(getTargetSchemaVersion());
      }

      @Override
      public String getReasonForSkippingPhase() {
        if (isNewDatabase()) {
          return "This is a new database";
        } else {
          // Reaching here without a new database implies both typelist checks matched.
          assert areTypelistsUnchanged();
          return "Typelists did not change";
        }
      }

      @Override
      public boolean shouldExecuteInTransaction() {
        return false;
      }

      @Override
      public void run() {
        getOrphanedTypeCodesRowsByTableHelper().verifyNoOnDiskReferencesToOrphanedTypeCodes();
      }
    });
  }

  /**
   * Runs only for an existing database when encryption is supported and either the stored or the
   * target version uses encryption. The schema is refreshed only when the encryption upgrade
   * reports a schema change.
   */
  private void encryptAndDecryptData(final SchemaVersion currentSchemaVersion, final SchemaVersion targetSchemaVersion)
  {
    doPhase(UpgradeExecutionTimeType.TC_ENCRYPTDECRYPT, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase() && PLDependencies.getEncryptionManager().isEncryptionSupported() &&
            (currentSchemaVersion.hasEncryption() || targetSchemaVersion.hasEncryption());
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        if (isNewDatabase()) {
          return "This is a new database";
        }

        if (!PLDependencies.getEncryptionManager().isEncryptionSupported()) {
          return "Encryption is not supported";
        }

        if (!currentSchemaVersion.hasEncryption() && !targetSchemaVersion.hasEncryption()) {
          return "Encryption is not involved in this upgrade";
        }
        // The three earlier branches cover every way shouldDoPhase can be false, so this is
        // reached only if they fall out of step.
        throw new IllegalStateException("Unknown reason for skipping");
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        EncryptionUpgrader.performUpgrade(Upgrader.this);
        if (EncryptionUpgrader.hasSchemaChanged()) {
          refreshDatabaseSchema();
        }
      }
    });
  }

  /**
   * Runs in a transaction and returns its result through a one-element array. It rebuilds the
   * encrypted-column registry, adds data model steps, and adds Oracle statistics steps or rejects
   * that setting elsewhere. A trailing refresh step, and bootstrap data import for a new database,
   * are added before sorting. Statistics updates are skipped when not configured.
   */
  private Collection<UpgradeStep> generateSteps()
  {
    final StepCollection[] steps = new StepCollection[1];
    doPhase(UpgradeExecutionTimeType.TC_GENSTEPS, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return true;
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        throw new IllegalStateException("Should never be skipped");
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return true;
      }

      @Override
      public void run()
      {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Reinitializing encrypted column registry.");
        DatabaseDependencies.getDatabase().getDataModel().initEncryptedColumnRegistry();

        DataModelUpgradeSupport.addUpgradeSteps(Upgrader.this);
        if (DBType.getCurrentType().isOracle()) {
          OracleTableStatsPreferencesUpgrader.addUpgradeSteps(Upgrader.this);
        } else {
          if (DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDBStatisticsConfig().isUseOracleStatsPreferences()) {
            throw new IllegalStateException("The \"useOracleStatsPreferences\" database config attribute is only applicable for Oracle.");
          }
        }
        Upgrader.this.addStep(new RefreshDatabaseSchemaStep()); // trailing step to refresh sql diff after all other steps are done
        if (isNewDatabase()) { // all this information is already loaded in the db for an upgrade, so don't waste time re-adding it
          Upgrader.this.addStep(new ImportDefaultDataStep("Importing bootstrap data because this is a new database."));
        }
        // Sorting follows every addStep call, so the trailing refresh and import steps are ordered
        // along with the others.
        steps[0] = sortAndOptimizeSteps();
        if (!DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isUpdateStatistics()) {
          skipUpdateStatistics(steps[0]);
        }
      }
    });
    return steps[0];
  }

  /**
   * Collects the customer plugin's before-upgrade triggers, runs the version checks they provide,
   * then reports any problems. It is skipped for a new database or without a customer plugin.
   */
  private void executeCustomerVersionChecks()
  {
    doPhase(UpgradeExecutionTimeType.TC_CUSTOMVERSIONCHECKS, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase() && isCustomerPluginEnabled();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        return "No IDatamodelUpgrade plugin defined";
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        performUpgrade(new UpgradeAction<BeforeUpgradeVersionCheck>()
        {
          @Override
          public List<BeforeUpgradeVersionCheck> getVersionActionsOfInterest(IDatamodelUpgrade upgrade)
          {
            // Stored so the pre-upgrade plugin phase executes the same trigger objects whose
            // checks ran here.
            _customerBeforeUpgradeVTs = getDatabaseVersionTriggers(upgrade.getBeforeUpgradeDatamodelChanges());
            List<BeforeUpgradeVersionCheck> list = new ArrayList<>();
            addVersionChecksFromVersionTriggers(list, _customerBeforeUpgradeVTs);
            return list;
          }

          @Override
          public String getActionTypeDescription()
          {
            return "Customer Version Check";
          }

          @Override
          public void execute(BeforeUpgradeVersionCheck versionCheck)
          {
            versionCheck.verifyUpgradability();
          }

          @Override
          public boolean shouldProcessVersionTriggersThatMustAlwaysRun()
          {
            return false;
          }

          @Override
          public List<BeforeUpgradeVersionCheck> getPlatformVersionActionsOfInterestThatMustAlwaysRun()
          {
            return null;
          }

          @Override
          public List<BeforeUpgradeVersionCheck> getApplicationVersionActionsOfInterestThatMustAlwaysRun()
          {
            return null;
          }
        }, UpgradeApplicableTo.Customer, getCustomerPlugin());

        // Throws if any check recorded a problem, unless only version checks were requested.
        detectAndOutputAnyVersionCheckIssues();
      }
    });
  }

  /**
   * Skipped for a new database. Before-upgrade reference data is loaded first so checks can read
   * it. Each upgrade's triggers are stored by upgrade for the before-trigger phase, and always-run
   * actions contribute checks only where they provide one.
   */
  private void executeVersionChecks()
  {
    doPhase(UpgradeExecutionTimeType.TC_VERSIONCHECKS, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        return "This is a new database";
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        // initialize the reference data so that version checks can be performed against it
        BeforeUpgradeTableInternalImplDoNotUse.init();
        performUpgrade(new UpgradeAction<BeforeUpgradeVersionCheck>()
        {
          @Override
          public List<BeforeUpgradeVersionCheck> getVersionActionsOfInterest(IDatamodelUpgrade upgrade)
          {
            final List<BeforeUpgradeVersionCheck> list = new ArrayList<>();
            List<BeforeUpgradeVersionTrigger> triggerList = getDatabaseVersionTriggers(upgrade.getBeforeUpgradeDatamodelChanges());
            // The before-trigger phase removes these entries, so each trigger object is created
            // once and shared between its check and its execution.
            _beforeUpgradeVersionTriggers.put(upgrade, triggerList);
            addVersionChecksFromVersionTriggers(list, triggerList);
            return list;
          }

          @Override
          public String getActionTypeDescription()
          {
            return "Version Check";
          }

          @Override
          public void execute(BeforeUpgradeVersionCheck versionCheck)
          {
            versionCheck.verifyUpgradability();
          }

          @Override
          public boolean shouldProcessVersionTriggersThatMustAlwaysRun()
          {
            return true;
          }

          @Override
          public List<BeforeUpgradeVersionCheck> getPlatformVersionActionsOfInterestThatMustAlwaysRun()
          {
            return getListOfVersionActionsThatMustAlwaysRun(DatabaseDependencies.getUpgradeManager().getBeforeUpgradeDatamodelChangesForPlatformThatMustAlwaysRun());
          }

          @Override
          public List<BeforeUpgradeVersionCheck> getApplicationVersionActionsOfInterestThatMustAlwaysRun()
          {
            return getListOfVersionActionsThatMustAlwaysRun(DatabaseDependencies.getUpgradeManager().getBeforeUpgradeDatamodelChangesForApplicationThatMustAlwaysRun());
          }

          private List<BeforeUpgradeVersionCheck> getListOfVersionActionsThatMustAlwaysRun(
              List<IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun>> listOrig
          )
          {
            List<BeforeUpgradeVersionCheck> list = new ArrayList<>(listOrig.size());
            for (IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun> datamodelChange : listOrig) {
              BeforeUpgradeVersionTriggerThatMustAlwaysRun trigger = datamodelChange.getDatabaseUpgradeVersionTrigger();
              if (trigger.hasVersionCheck()) {
                list.add(trigger.createVersionCheck());
              }
            }
            return list;
          }
        });

        detectAndOutputAnyVersionCheckIssues();
      }
    });
  }

  /**
   * Every problem is logged with a 1-based number. For example, two problems log #1 and #2 and
   * then throw "2 problems found by Version Checks". No exception is thrown in version-checks-only
   * mode.
   */
  private void detectAndOutputAnyVersionCheckIssues()
  {
    List<String> versionCheckProblems = UpgraderContext.getActiveContext().getVersionCheckProblems();
    int ctr = 1;
    for (String problem : versionCheckProblems) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.error("Version Check problem #" + (ctr++) + "\n" + problem);
    }

    int numProblems = versionCheckProblems.size();
    if (numProblems > 0 && !isVersionChecksOnly()) {
      throw new VersionCheckException(numProblems + " problem" + (numProblems > 1? "s" : "") +
          " found by Version Checks. Check logs for details.");
    }
  }

  private static boolean isCustomerPluginEnabled()
  {
    return Plugins.isEnabled(IDatamodelUpgrade.class);
  }

  private static IDatamodelUpgrade getCustomerPlugin()
  {
    return Plugins.get(IDatamodelUpgrade.class);
  }

  /**
   * Only triggers that report a version check contribute one, in trigger order.
   */
  private static void addVersionChecksFromVersionTriggers(List<BeforeUpgradeVersionCheck> list, List<? extends BeforeUpgradeVersionTrigger> triggerList)
  {
    for (BeforeUpgradeVersionTrigger trigger : triggerList) {
      if (trigger.hasVersionCheck()) {
        list.add(trigger.createVersionCheck());
      }
    }
  }

  /**
   * Executes platform and application before-upgrade triggers, then the always-run ones, and
   * refreshes the schema if any trigger marked it out of date. It is skipped for a new database.
   */
  private void executeVersionTriggersBeforeSchemaDiff()
  {
    doPhase(UpgradeExecutionTimeType.TC_VTBEFORESCHEMADIFF, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        return "This is a new database";
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        performUpgrade(new UpgradeAction<BeforeUpgradeVersionTrigger>()
        {
          @Override
          public List<BeforeUpgradeVersionTrigger> getVersionActionsOfInterest(IDatamodelUpgrade upgrade)
          {
            // Removing the entry hands over the triggers created during version checks. When
            // checks did not run, for example when skipped while resuming, they are built again.
            List<BeforeUpgradeVersionTrigger> list = _beforeUpgradeVersionTriggers.remove(upgrade);
            // if the triggers were not stored by the version checks, get them again
            if (list == null) {
              list = getDatabaseVersionTriggers(upgrade.getBeforeUpgradeDatamodelChanges());
            }

            return list;
          }

          @Override
          public String getActionTypeDescription()
          {
            return "Version Trigger";
          }

          @Override
          public void execute(BeforeUpgradeVersionTrigger versionTrigger)
          {
            // regular triggers always mark the schema out of date; a
            // "BeforeUpgradeVersionTriggerThatMustAlwaysRun" only does so when it reports a schema change
            if (!(versionTrigger instanceof BeforeUpgradeVersionTriggerThatMustAlwaysRun)) {
              markSchemaOutOfDate();
            }
            versionTrigger.execute();

            if (versionTrigger instanceof BeforeUpgradeVersionTriggerThatMustAlwaysRun && ((BeforeUpgradeVersionTriggerThatMustAlwaysRun) versionTrigger).hasAlteredSchema()) {
              markSchemaOutOfDate();
            }
          }

          @Override
          public boolean shouldProcessVersionTriggersThatMustAlwaysRun()
          {
            return true;
          }

          @Override
          public List<BeforeUpgradeVersionTrigger> getPlatformVersionActionsOfInterestThatMustAlwaysRun()
          {
            return getListOfVersionActionsThatMustAlwaysRun(DatabaseDependencies.getUpgradeManager().getBeforeUpgradeDatamodelChangesForPlatformThatMustAlwaysRun());
          }

          @Override
          public List<BeforeUpgradeVersionTrigger> getApplicationVersionActionsOfInterestThatMustAlwaysRun()
          {
            return getListOfVersionActionsThatMustAlwaysRun(DatabaseDependencies.getUpgradeManager().getBeforeUpgradeDatamodelChangesForApplicationThatMustAlwaysRun());
          }

          private List<BeforeUpgradeVersionTrigger> getListOfVersionActionsThatMustAlwaysRun(
              List<IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun>> listOrig
          )
          {
            List<BeforeUpgradeVersionTrigger> list = new ArrayList<>(listOrig.size());
            for (IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun> datamodelChange : listOrig) {
              list.add(datamodelChange.getDatabaseUpgradeVersionTrigger());
            }
            return list;
          }
        });

        // If running before VTs changed the schema, refresh it
        maybeRefreshDatabaseSchema();
      }
    });
  }

  /**
   * Executes platform and application after-upgrade triggers, then the always-run ones, once the
   * schema steps have been applied. It is skipped for a new database.
   */
  private void executeVersionTriggersAfterSchemaDiff()
  {
    doPhase(UpgradeExecutionTimeType.TC_VTAFTERSCHEMADIFF, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        return "This is a new database";
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        performUpgrade(new UpgradeAction<AfterUpgradeVersionTrigger>()
        {
          @Override
          public List<AfterUpgradeVersionTrigger> getVersionActionsOfInterest(IDatamodelUpgrade upgrade)
          {
            return getDatabaseVersionTriggers(upgrade.getAfterUpgradeDatamodelChanges());
          }

          @Override
          public String getActionTypeDescription()
          {
            return "Version Trigger";
          }

          @Override
          public void execute(AfterUpgradeVersionTrigger versionTrigger)
          {
            versionTrigger.execute();
          }

          @Override
          public boolean shouldProcessVersionTriggersThatMustAlwaysRun()
          {
            return true;
          }

          @Override
          public List<AfterUpgradeVersionTrigger> getPlatformVersionActionsOfInterestThatMustAlwaysRun()
          {
            return getListOfVersionActionsThatMustAlwaysRun(DatabaseDependencies.getUpgradeManager().getAfterUpgradeDatamodelChangesForPlatformThatMustAlwaysRun());
          }

          @Override
          public List<AfterUpgradeVersionTrigger> getApplicationVersionActionsOfInterestThatMustAlwaysRun()
          {
            return getListOfVersionActionsThatMustAlwaysRun(DatabaseDependencies.getUpgradeManager().getAfterUpgradeDatamodelChangesForApplicationThatMustAlwaysRun());
          }

          private List<AfterUpgradeVersionTrigger> getListOfVersionActionsThatMustAlwaysRun(
              List<IDatamodelChange<? extends AfterUpgradeVersionTriggerThatMustAlwaysRun>> listOrig
          )
          {
            List<AfterUpgradeVersionTrigger> list = new ArrayList<>(listOrig.size());
            for (IDatamodelChange<? extends AfterUpgradeVersionTriggerThatMustAlwaysRun> datamodelChange : listOrig) {
              list.add(datamodelChange.getDatabaseUpgradeVersionTrigger());
            }
            return list;
          }
        });
      }
    });
  }

  /**
   * Changes without a version trigger are dropped. The result keeps the order of the changes.
   */
  private <T extends VersionAction> List<T> getDatabaseVersionTriggers(List<IDatamodelChange<? extends T>> datamodelChanges)
  {
    List<T> list = new ArrayList<>();
    for (IDatamodelChange<? extends T> datamodelChange : datamodelChanges) {
      T versionTrigger = datamodelChange.getDatabaseUpgradeVersionTrigger();
      if (versionTrigger != null) {
        list.add(versionTrigger);
      }
    }
    return list;
  }

  /**
   * Regular actions run first for every interleaved platform and application upgrade. Always-run
   * actions follow, platform then application, each under the target major version.
   */
  private <T extends VersionAction> void performUpgrade(UpgradeAction<T> action)
  {
    iterateOverUpgrades(action, _upgradesForPlatform, _upgradesForApplication);
    if (action.shouldProcessVersionTriggersThatMustAlwaysRun()) {
      executeAlwaysRunVersionTriggers(
          UpgradeApplicableTo.Platform,
          getTargetSchemaVersion().getPlatformMajorVersion(),
          action.getPlatformVersionActionsOfInterestThatMustAlwaysRun(),
          action
      );
      executeAlwaysRunVersionTriggers(
          UpgradeApplicableTo.Application,
          getTargetSchemaVersion().getApplicationMajorVersion(),
          action.getApplicationVersionActionsOfInterestThatMustAlwaysRun(),
          action
      );
    }
  }

  /**
   * Sets the context and marks always-run execution so a checkpoint records "A". Each action is
   * applicable, counted from 1, and runs without the resume skipping that regular actions get. An
   * empty list logs nothing.
   */
  private <T extends VersionAction> void executeAlwaysRunVersionTriggers(
      UpgradeApplicableTo applicableTo,
      int majorVersion,
      List<T> versionActionsOfInterest,
      UpgradeAction<T> action
  )
  {
    _executingRegularActions = false;
    VersionTriggerContext.getActiveContext().setApplicableTo(applicableTo);
    VersionTriggerContext.getActiveContext().setMajorVersion(majorVersion);

    if (!versionActionsOfInterest.isEmpty()) {
      logProgress("** Processing special " + applicableTo +
          " " + action.getActionTypeDescription() + (versionActionsOfInterest.size() > 1 ? "s" : "") +
          " that must always run **");
      _versionActionIndex = 1;
      for (T versionAction : versionActionsOfInterest) {
        String versionTriggerName = UpgraderInstrumentation.getVersionActionName(versionAction);
        executeVersionActionWithInstrumentation(
            action,
            versionAction,
            true,
            "Applying " + action.getActionTypeDescription() + " " + _versionActionIndex + " of " + versionActionsOfInterest.size() + " (" + versionTriggerName + "): ",
            " - " + versionAction.getDescription(),
            null
        );
        _versionActionIndex++;
      }
    }
  }

  /**
   * Both lists must end at the major versions in the metadata properties before sorting. Each
   * sorted upgrade is then run as Platform or Application depending on whether it is a platform
   * upgrade.
   */
  private <T extends VersionAction> void iterateOverUpgrades(UpgradeAction<T> action,
      final List<DatamodelUpgradeBase> platformUpgrades,
      final List<DatamodelUpgradeBase> applicationUpgrades)
  {
    verifyPlatformUpgrades(platformUpgrades);
    verifyApplicationUpgrades(applicationUpgrades);

    List<DatamodelUpgradeBase> sortedDatabaseUpgrades = sort(platformUpgrades, applicationUpgrades,
        DatabaseDependencies.getUpgradeManager().getMinimumPlatformMajorSchemaVersionSupportedForDatabaseUpgrade(),
        DatabaseDependencies.getUpgradeManager().getMinimumApplicationMajorSchemaVersionSupportedForDatabaseUpgrade());
    for (DatamodelUpgradeBase datamodelUpgrade : sortedDatabaseUpgrades) {
      if (datamodelUpgrade instanceof IPlatformUpgrade) {
        performUpgrade(action, UpgradeApplicableTo.Platform, datamodelUpgrade);
      } else {
        performUpgrade(action, UpgradeApplicableTo.Application, datamodelUpgrade);
      }
    }
  }

  private void verifyPlatformUpgrades(List<DatamodelUpgradeBase> platformUpgrades)
  {
    int currentVersion = MetadataDependencies.getMetadataProperties().getPlatformMajorVersion();
    verifyVersion(platformUpgrades, currentVersion, "Platform");
  }

  private void verifyApplicationUpgrades(List<DatamodelUpgradeBase> applicationUpgrades)
  {
    int currentVersion = MetadataDependencies.getMetadataProperties().getApplicationMajorVersion();
    verifyVersion(applicationUpgrades, currentVersion, "Application");
  }

  /**
   * The list must be non-empty. For example, a last platform upgrade at 102 with metadata saying
   * 103 throws IllegalStateException.
   */
  private void verifyVersion(List<DatamodelUpgradeBase> upgrades, int currentVersion, String type)
  {
    int lastVersion = upgrades.get(upgrades.size() - 1).getMajorVersion();
    if(currentVersion != lastVersion) {
      throw new IllegalStateException(type +
          " is not being upgraded to the current datamodel. Last upgrade major version in XXUpgradeManager: " +
          lastVersion + "; current version in (platform_)metadata.properties: " + currentVersion);
    }
  }

  /**
   * Interleaves upgrades at or above the minimum majors so each platform upgrade precedes the
   * application upgrades tied to it. For example, platform 101, 102 with application 101 (platform
   * 101) and 102 (platform 102) gives P101, A101, P102, A102. Duplicates, gaps and leftover
   * upgrades throw. When there are no application upgrades, the platform list is returned as
   * given, without the minimum filter.
   */
  static List<DatamodelUpgradeBase> sort(
      final List<DatamodelUpgradeBase> platformUpgrades,
      final List<DatamodelUpgradeBase> applicationUpgrades,
      final int minPlatformMajor, final int minApplicationMajor)
  {
    List<DatamodelUpgradeBase> sortedList = new ArrayList<>();

    if (platformUpgrades.isEmpty()) {
      throw new IllegalStateException("There are no platform upgrades");
    }
    int lastPlatformMajorVersion = -1;
    int lastApplicationMajorVersion = -1;
    Iterator<DatamodelUpgradeBase> platformIterator = platformUpgrades.stream()
        .filter(datamodelUpgrade -> datamodelUpgrade.getMajorVersion() >= minPlatformMajor).iterator();
    Iterator<DatamodelUpgradeBase> applicationIterator = applicationUpgrades.stream()
        .filter(datamodelUpgrade -> datamodelUpgrade.getMajorVersion() >= minApplicationMajor).iterator();

    // Without application upgrades, only the platform upgrades apply.
    if (applicationUpgrades.isEmpty()) {
      return platformUpgrades;
    }

    DatamodelUpgradeBase platformUpgrade = null;
    DatamodelUpgradeBase applicationUpgrade = null;

    // Reviews datamodel upgrades and builds datamodel upgrades in the O/S version order
    // i.e. [ Platform: 101, Application: 101, Platform: 102,  Application: 102, ... ]
    //  Iterator.next calls could throw a NoSuchElementException, but should never do
    // so due to the way the code is written and input parameters enforced upstream.
    while (platformIterator.hasNext() || applicationIterator.hasNext()) {
      // -1 means the first element of that stream has not been taken yet. Each counter is replaced
      // by the first real major version on the first pass.
      if (lastPlatformMajorVersion == -1) {
        platformUpgrade = platformIterator.next();
        lastPlatformMajorVersion = platformUpgrade.getMajorVersion();
      }
      if (lastApplicationMajorVersion == -1) {
        applicationUpgrade = applicationIterator.next();
        lastApplicationMajorVersion = applicationUpgrade.getMajorVersion();
      }
      int currentPlatformMajorVersion =
          platformUpgrade == null ? lastPlatformMajorVersion : platformUpgrade.getMajorVersion();
      int currentApplicationMajorVersion = applicationUpgrade.getMajorVersion();
      // A platform upgrade is emitted while its major is not above the platform that the pending
      // application upgrade needs. Otherwise the application upgrade is emitted, after checking
      // that its platform was the last one emitted.
      if (currentPlatformMajorVersion <=
          applicationUpgrade.getAssociatedPlatformMajorVersion() && platformUpgrade != null) {
        lastPlatformMajorVersion = currentPlatformMajorVersion;
        sortedList.add(platformUpgrade);
        if (platformIterator.hasNext()) {
          platformUpgrade = platformIterator.next();
          if (currentPlatformMajorVersion == platformUpgrade.getMajorVersion()) {
            throw new IllegalStateException("Duplicate platform upgrade version " +
                currentPlatformMajorVersion);
          }
        } else {
          // platform has run out of list
          platformUpgrade = null;
        }
        // application upgrade for the given platform next
      } else {
        if (lastPlatformMajorVersion != applicationUpgrade.getAssociatedPlatformMajorVersion()) {
          throw new IllegalStateException(
              "Platform major upgrade not found for application major version " +
                  applicationUpgrade.getMajorVersion() + ". Needed: " +
                  applicationUpgrade.getAssociatedPlatformMajorVersion());
        }
        lastApplicationMajorVersion = currentApplicationMajorVersion;
        sortedList.add(applicationUpgrade);
        applicationUpgrade = applicationIterator.next(); // check possible but improbable exception like platform above
        if (currentApplicationMajorVersion == applicationUpgrade.getMajorVersion()) {
          throw new IllegalStateException(
              "Duplicate application upgrade version " + currentApplicationMajorVersion);
        }
        // platform upgrade for the next application upgrade
      }
    }

    // platform may be ahead by one
    if (platformUpgrade != null &&
        platformUpgrade.getMajorVersion() <=
            applicationUpgrade.getAssociatedPlatformMajorVersion()) {
      lastPlatformMajorVersion = platformUpgrade.getMajorVersion();
      sortedList.add(platformUpgrade);
      platformUpgrade = null;
    }

    if (applicationUpgrade == null) {
      throw new IllegalStateException("Missing application major version upgrade: " +
          (lastApplicationMajorVersion + 1));
    }

    // Check if the upgrades are properly sequenced
    if (lastPlatformMajorVersion != applicationUpgrade.getAssociatedPlatformMajorVersion()) {
      throw new IllegalStateException("Platform major upgrade not found for application major version " +
              applicationUpgrade.getMajorVersion() + ". Needed: " +
          applicationUpgrade.getAssociatedPlatformMajorVersion());
    }

    sortedList.add(applicationUpgrade);
    applicationUpgrade = null;

    // Leftover application upgrades always throw. Leftover platform upgrades throw except in
    // upgrade tests.
    if (platformUpgrade == null && !platformIterator.hasNext()) {
      // no more platform
      if (applicationIterator.hasNext()) {
        applicationUpgrade = applicationIterator.next();
        // application upgrades remain without a matching platform upgrade
        throw new IllegalStateException("Platform major upgrade not found for application major version " +
                applicationUpgrade.getMajorVersion() + ". Needed: " +
            applicationUpgrade.getAssociatedPlatformMajorVersion());
      }
    } else {
      // there are more platform upgrades, but there are no more application upgrades
      if (platformUpgrade == null) {
        platformUpgrade = platformIterator.next();
      }
      if (!InitTab.isRunningUpgradeTest()) {
        throw new IllegalStateException(
            "Missing application upgrade for platform upgrade version: " +
                platformUpgrade.getMajorVersion());
      }
    }
    // all applications and platform upgrades sorted
    return sortedList;
  }

  /**
   * While resuming, whole upgrades are skipped unless applicableTo and major match the checkpoint
   * for a regular action. In the matching upgrade, actions below the saved index are skipped. For
   * example, with checkpoint P:102:R:3, Platform 102 skips actions 1 and 2 and runs 3, which
   * clears the flag so everything after runs normally.
   */
  private <T extends VersionAction> void performUpgrade(UpgradeAction<T> action, UpgradeApplicableTo applicableTo, IDatamodelUpgrade upgrade)
  {
    _executingRegularActions = true;

    VersionTriggerContext.getActiveContext().setApplicableTo(applicableTo);
    int majorVersion = upgrade.getMajorVersion();
    VersionTriggerContext.getActiveContext().setMajorVersion(majorVersion);

    String actionTypeDescription = action.getActionTypeDescription();

    if (_previousUpgradeFailed && (!_previousApplicableTo.equals(applicableTo) ||
        (_previousMajorVersion != majorVersion) || !_previousRegularAction)) {
      // A major version of 0 omits the version text from both messages.
      logProgress("** Skipping " + actionTypeDescription + "s for " + applicableTo +
          (majorVersion == 0 ? "" : " at major version " + majorVersion + " because all completed in previous upgrade attempt **"));
    } else {
      logProgress("** Processing " + actionTypeDescription + "s for " + applicableTo +
          (majorVersion == 0 ? "" : " at major version " + majorVersion + " **"));

      List<T> versionActions = action.getVersionActionsOfInterest(upgrade);
      if (versionActions.isEmpty()) {
        // An empty action list is expected only outside a resumed run.
        assert (!_previousUpgradeFailed);
        logProgress(" - <No " + actionTypeDescription + " defined>");
      } else {
        _versionActionIndex = 1;
        for (T versionAction : versionActions) {
          String versionActionName = UpgraderInstrumentation.getVersionActionName(versionAction);
          // Regular lists must not contain always-run before-triggers, and each action must
          // declare the applicableTo and major version being processed.
          assert(!(versionAction instanceof BeforeUpgradeVersionTriggerThatMustAlwaysRun)) :
              versionActionName + " cannot be an AlwaysRunBeforeUpgradeVersionTrigger. These go in a special list.";
          assert(versionAction.getApplicableTo() == applicableTo) : versionActionName;
          assert(versionAction.getApplicableMajorVersion() == majorVersion) : versionActionName;
          if (!_previousUpgradeFailed || (_versionActionIndex >= _previousCount)) {
            executeVersionActionWithInstrumentation(
                action,
                versionAction,
                IsApplicableTester.isApplicable(this, versionAction),
                "Applying " + actionTypeDescription + " " + _versionActionIndex + " of " + versionActions.size() +
                    " at minor version " + versionAction.getApplicableMinorVersion() +
                    " (" + versionActionName + "): ",
                " - " + versionAction.getDescription(),
                "Skipping non-applicable " + actionTypeDescription +
                    " at minor version " + versionAction.getApplicableMinorVersion()
            );
          } else {
            logProgress("Skipping " + actionTypeDescription + " " + _versionActionIndex + " of " +
                versionActions.size() + ": completed in previous upgrade attempt");
          }
          _versionActionIndex++;
        }
      }
    }
  }

  <T extends VersionAction> void executeVersionActionWithInstrumentation(
      UpgradeAction<T> action,
      T versionAction,
      boolean isApplicable,
      String message1,
      String message2,
      String messageIfNotApplicable)
  {
    // Each applicable action starts with an empty SQL buffer and runs between beginVersionAction
    // and endVersionAction. An exception skips endVersionAction but still pops the profiler frame.
    // A non-applicable action logs only when a message is supplied, and always-run actions pass
    // none.
    _previousUpgradeFailed = false;   // Once here, previous failures are no longer relevant for subsequent phases.
    String versionActionName = UpgraderInstrumentation.getVersionActionName(versionAction);

    if (isApplicable) {
      _sqlLogger.clearSQLs();
      logProgress(message1);
      logProgress(message2);
      final ProfilerFrame profilerFrame = Profiler.push(UpgradeProfilerConstants.EXECUTE_VERSION_ACTION);
      try {
        beginVersionAction(versionAction);
        profilerFrame.setPropertyValue("NameOfVersionAction", versionActionName);
        profilerFrame.setPropertyValue("DescriptionOfVersionAction", versionAction.getDescription());
        action.execute(versionAction);
        endVersionAction(versionAction);
      } finally {
        Profiler.pop(profilerFrame);
      }
    } else {
      if (messageIfNotApplicable != null) {
        logProgress(messageIfNotApplicable + message2);
      }
    }
  }

  /**
   * Always runs, outside a transaction. Fatal validation failures throw with the collected text,
   * and locked table statistics are checked afterwards.
   */
  private void checkDBStateBeforeUpgrade()
  {
    doPhase(UpgradeExecutionTimeType.TC_CHECKDBSTATE, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return true;
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        throw new IllegalStateException("Should never be skipped");
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        StringBuilder problemSB = executeSchemaValidation();
        if (problemSB.length() > 0) {
          throw new UpgradeException(problemSB.toString());
        }

        checkLockedStatisticsConflict();
      }
    });
  }

  /**
   * Skipped when Oracle statistics preferences are in use. Otherwise, tables with locked
   * statistics that are not configured to keep them stop the upgrade, and the message lists each
   * remaining table.
   */
  void checkLockedStatisticsConflict()
  {
    if (DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDBStatisticsConfig()
        .isUseOracleStatsPreferences()) {
      return;
    }
    CiHashMap<String,Boolean> tablesWithLockedStats = DatabaseDependencies.getDatabase()
        .getDBCatalogSupport().getTablesWithLockedStatistics();
    if (!tablesWithLockedStats.isEmpty()) {
      for (String table : DatabaseDependencies.getDatabase().getDBStatisticsSupport()
          .getDBStatisticsConfig().getTablesWithKeepStats().keySet()) {
        tablesWithLockedStats.remove(table);
      }
      if (!tablesWithLockedStats.isEmpty()) {
        StringJoiner joiner = new StringJoiner(", ");
        for (String table : tablesWithLockedStats.keySet()) {
          joiner.add(table);
        }
        String exceptionMsg = "The following tables have locked statistics and must be unlocked for the upgrade to " +
            "proceed: " + joiner.toString();

        // The hint is added only when statistics preferences were switched from on to off.
        if (getCurrentSchemaVersion().isUseOracleStatsPreferencesChanged(getTargetSchemaVersion()) &&
            !getTargetSchemaVersion().isUseOracleStatsPreferences()) {
          exceptionMsg += ".  " + System.lineSeparator() +
              "If changing '"+
              DatabasestatisticsXMLNode.USEORACLESTATSPREFERENCES.getAttributeName()
              + "' from 'true' to 'false', see 'Revert to DBStats Batch Processing for Database Statistics' in the System Administration Guide.";
        }
        throw new UpgradeException(exceptionMsg);
      }
    }
  }

  /**
   * NO_MATCH checks count their rows, wrapping non-count SQL as SELECT COUNT(*) FROM (sql) c, and
   * fail on a non-zero count. VALUE_ONE checks fail unless the query returns exactly 1, including
   * null. A null check set yields an empty builder.
   */
  @VisibleForTesting
  public static StringBuilder executeSchemaValidation()
  {
    StringBuilder problemSB = new StringBuilder();
    Set<DBValidationCheck> dbValidationChecks = DatabaseDependencies.getDatabase().getDBCatalogSupport().getSchemaValidationSQL();
    if (dbValidationChecks != null) {
      for (DBValidationCheck dbValidationCheck : dbValidationChecks) {
        if (dbValidationCheck.getCheckType() == DBValidationCheck.CheckType.NO_MATCH) {
          String sql;
          if (dbValidationCheck.isCountStarQuery()) {
            // already a count query, so use it as is
            sql = dbValidationCheck.getValidationSQL();
          } else {
            sql = "SELECT COUNT(*) FROM (" + dbValidationCheck.getValidationSQL() + ") c";
          }

          int result = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
          if (result != 0) {
            processValidationIssue(problemSB, dbValidationCheck, result);
          }
        } else if (dbValidationCheck.getCheckType() == DBValidationCheck.CheckType.VALUE_ONE) {
          Integer result = DatabaseDependencies.getDatabaseAccessor().selectInteger(dbValidationCheck.getValidationSQL());
          if (result == null || result != 1) {
            processValidationIssue(problemSB, dbValidationCheck, 1);
          }
        } else {
          throw new IllegalStateException("Unknown check type: " + dbValidationCheck.getCheckType());
        }
      }
    }

    return problemSB;
  }

  /**
   * Fatal issues are appended to the shared builder, which makes the caller throw. Non-fatal ones
   * are built separately and only logged as warnings. A count of 1 uses singular wording.
   */
  private static void processValidationIssue(StringBuilder problemSB, DBValidationCheck dbValidationCheck, int numFailingChecks)
  {
    StringBuilder stringBuilder = dbValidationCheck.isFatal() ? problemSB : new StringBuilder();
    if( numFailingChecks == 1) {
      stringBuilder.append("There is a failing validation check:  ");
    } else {
      stringBuilder.append("There are ").append(numFailingChecks).append(" failing validation checks:  ");
    }
    stringBuilder.append(dbValidationCheck.getValidationDescription()).append(".  ");

    if (dbValidationCheck.isFatal()) {
      stringBuilder.append("All validation errors must be corrected before the upgrade can continue.  ");
    }

    stringBuilder.append("The SQL query to find the rows that may be a problem is:\n\t")
        .append(dbValidationCheck.getValidationSQL());

    if (!dbValidationCheck.isFatal()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.warn(stringBuilder.toString());
    }
  }

  /**
   * One method serves both before and after row-count phases. Both are skipped for a new database,
   * in version-checks-only mode, or when storage instrumentation is off.
   */
  private void persistRowCountsAndTableRegistry(final boolean beforeUpgrade)
  {
    doPhase(beforeUpgrade ? UpgradeExecutionTimeType.TC_PREROWCOUNTS : UpgradeExecutionTimeType.TC_POSTROWCOUNTS, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase() && !isVersionChecksOnly() && UpgraderInstrumentation.collectStorageInstrumentation();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        String reasonForSkippingPhase;
        if (isNewDatabase()) {
          reasonForSkippingPhase = "This is a new database";
        } else if (isVersionChecksOnly()) {
          reasonForSkippingPhase = "Running upgrade in version checks only mode";
        } else if (!UpgraderInstrumentation.collectStorageInstrumentation()) {
          reasonForSkippingPhase = "Not configured to collect row counts";
        } else {
          throw new IllegalStateException("Unknown reason for skipping phase");
        }
        return reasonForSkippingPhase;
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        getInstrumentation().persistRowCounts(beforeUpgrade);
      }
    });
  }

  /**
   * Runs only when the database type supports parameters and the run is not version-checks-only.
   */
  private void persistDatabaseParameters()
  {
    doPhase(UpgradeExecutionTimeType.TC_DBPARAMETERS, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().supportsDatabaseParameters() &&
            !isVersionChecksOnly();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        String reasonForSkippingPhase;
        if (isVersionChecksOnly()) {
          reasonForSkippingPhase = "Running upgrade in version checks only mode";
        } else {
          reasonForSkippingPhase = "Database type (" + DBType.getCurrentType() +
              ") does not support database parameters";
        }
        return reasonForSkippingPhase;
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        getInstrumentation().persistDatabaseParameters();
      }
    });
  }

  /**
   * Same skip rules as row counts, plus the database type must support storage information.
   */
  private void persistDatabaseStorage(final boolean beforeUpgrade)
  {
    doPhase(beforeUpgrade ? UpgradeExecutionTimeType.TC_DBSPACEBEFORE : UpgradeExecutionTimeType.TC_DBSPACEAFTER, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return !isNewDatabase() && DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().supportsDatabaseStorageInfo() &&
            !isVersionChecksOnly() &&
            UpgraderInstrumentation.collectStorageInstrumentation();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        String reasonForSkippingPhase;
        if (isNewDatabase()) {
          reasonForSkippingPhase = "This is a new database";
        } else if (isVersionChecksOnly()) {
          reasonForSkippingPhase = "Running upgrade in version checks only mode";
        } else if (!UpgraderInstrumentation.collectStorageInstrumentation()) {
          reasonForSkippingPhase = "Not configured to collect storage data";
        } else if (!DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().supportsDatabaseStorageInfo()) {
          reasonForSkippingPhase = "Database type (" + DBType.getCurrentType() + ") does not support storage info";
        } else {
          throw new IllegalStateException("Unknown reason for skipping phase");
        }
        return reasonForSkippingPhase;
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return false;
      }

      @Override
      public void run()
      {
        getInstrumentation().persistDatabaseStorage(beforeUpgrade);
      }
    });
  }

  /**
   * Runs in a transaction only when archiving is enabled.
   */
  private void captureSnapshotOfDatamodelForArchiving()
  {
    doPhase(UpgradeExecutionTimeType.TC_SNAPSHOTDATAMODEL, new UpgradeInstrumentor.Phase()
    {
      @Override
      public boolean shouldDoPhase()
      {
        return PLDependencies.getArchiveOverlord().isArchivingEnabled();
      }

      @Override
      public String getReasonForSkippingPhase()
      {
        if (PLDependencies.getDomainGraphSupport() == null) {
          return "The Archiving feature is not implemented for this application";
        }
        assert (PLConfigParameters.ArchiveEnabled.getValue() == false);
        return "Archiving is not enabled";
      }

      @Override
      public boolean shouldExecuteInTransaction()
      {
        return true;
      }

      @Override
      public void run()
      {
        UpgradeDatamodelInfoImpl.captureSnapshotOfDatamodelForArchiving();
      }
    });
  }

  /**
   * While resuming, the listed phases are skipped when their priority is below the checkpointed
   * phase, so the failed phase and later ones run again. Phases not listed, such as bootstrap and
   * database checks, always run. For example, a checkpoint of step generation skips version checks
   * and before-triggers but reruns generation and execution.
   */
  private void doPhase(final UpgradeExecutionTimeType uett, final UpgradeInstrumentor.Phase phase)
  {
    _sqlLogger.clearSQLs();
    if (_previousUpgradeFailed &&
        (uett.equals(UpgradeExecutionTimeType.TC_CUSTOMVERSIONCHECKS) ||
             uett.equals(UpgradeExecutionTimeType.TC_CUSTOMPREUPGRADE) ||
             uett.equals(UpgradeExecutionTimeType.TC_VERSIONCHECKS) ||
             uett.equals(UpgradeExecutionTimeType.TC_VTBEFORESCHEMADIFF) ||
             uett.equals(UpgradeExecutionTimeType.TC_ORPHANEDTYPECODES) ||
             uett.equals(UpgradeExecutionTimeType.TC_ENCRYPTDECRYPT) ||
             uett.equals(UpgradeExecutionTimeType.TC_GENSTEPS) ||
             uett.equals(UpgradeExecutionTimeType.TC_EXECUTESTEPS) ||
             uett.equals(UpgradeExecutionTimeType.TC_VTAFTERSCHEMADIFF) ||
             uett.equals(UpgradeExecutionTimeType.TC_CUSTOMPOSTUPGRADE)
        ) && (uett.getPriority() < _previousPhase.getPriority())) {
      logProgress("Skipping upgrade phase " + uett.getDescription() + ", because: Completed in previous upgrade attempt");
    } else {
      _instrumentor.doPhase(uett, phase);
    }
  }

  private void logProgress(final String message)
  {
    _instrumentor.logProgress(message);
  }

  /**
   * SQL is kept only in dev mode. getSqls returns the live list, which clearSQLs empties.
   */
  private static class SQLLoggerImpl implements QueryDebugUtil.SQLLogger
  {
    private final List<String> _sqls;

    SQLLoggerImpl()
    {
      _sqls = new ArrayList<>();
    }

    @Override
    public void log(String sql)
    {
      if (PLDependencies.getServerMode().isDev()) {
        _sqls.add(sql);
      }
    }

    public List<String> getSqls()
    {
      return _sqls;
    }

    public void clearSQLs()
    {
      _sqls.clear();
    }
  }

  /**
   * One phase's behaviour for performUpgrade. It supplies the regular actions for one upgrade, a
   * label for logs, how to run one action, and, only when
   * shouldProcessVersionTriggersThatMustAlwaysRun is true, the platform and application always-run
   * lists.
   */
  interface UpgradeAction<T extends VersionAction>
  {
    List<T> getVersionActionsOfInterest(IDatamodelUpgrade upgrade);

    String getActionTypeDescription();

    void execute(T versionAction);

    boolean shouldProcessVersionTriggersThatMustAlwaysRun();

    List<T> getPlatformVersionActionsOfInterestThatMustAlwaysRun();

    List<T> getApplicationVersionActionsOfInterestThatMustAlwaysRun();
  }

}
