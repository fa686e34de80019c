package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.base.Strings;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.InsertBuilder;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.database.AutoUpgradeType;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import entity.UpgradeInstance;

import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.entity.IEntityPropertyInfo;
import gw.lang.Blob;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * This class implements the business logic for whether an upgrade is in progress and, if so, of what type. It has methods to start up back-outs and to tell
 * callers whether it is all right for an upgrade to proceed based on the database configuration, a system property and what was recorded in the database.
 *
 * <p>The table upgradeinstance tracks the operations by inserting records in this table. The record with the latest starttime is the current upgrade.
 *
 * <p>When an upgrade is requested, things work like this:
 *     - Is the upgradeinstance table empty or no current upgrade happening?
 *         - If yes, then go ahead with the operation
 *         - If no and the current upgrade is only started, what kind of upgrade are we performing and what type was requested?
 *             - If they match, then nothing more is done
 *             - If they do not match, then throw an IllegalStateException
 */
public final class UpgradeStateMachine {

  private UpgradeStateMachine() {
    // This class is a static operation container.
  }

  /**
   * Upgrade type
   */
  public static enum UpgradeType {
    /** Type of upgrade that loses availability */
    FULL,

    /** Type of upgrade that does not lose availability but is much more complex to arrange */
    ROLLING,
    ;
  }

  /**
   * @return true if the database configuration declares a full auto upgrade.
   */
  public static boolean isFullUpgradeDeclaredInDBConfig() {
    return DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getAutoUpgrade() == AutoUpgradeType.full;
  }

  /**
   * Checks if a full upgrade is in progress, ignoring database configuration.
   *
   * @return true if the most recent upgrade entry is a full upgrade in status Started.
   */
  public static boolean isFullUpgradeProcessStartedInDB() {
    // The type check comes first, so a null entry yields false before getUpgradeStatus could see
    // null.
    UpgradeInstance mostRecentUpgrade = getMostRecentUpgradeEntry();
    return getUpgradeType(mostRecentUpgrade) == UpgradeType.FULL && getUpgradeStatus(mostRecentUpgrade) == UpgradeStatus.Started;
  }

  static boolean isRollingUpgradeProcessStartedInDB() {
    // The same short-circuit guards against an empty table. Unlike
    // isRollingUpgradeProcessInProgress, this does not exclude back-out rows.
    UpgradeInstance mostRecentUpgrade = getMostRecentUpgradeEntry();
    return getUpgradeType(mostRecentUpgrade) == UpgradeType.ROLLING && getUpgradeStatus(mostRecentUpgrade) == UpgradeStatus.Started;
  }

  public static final String UPGRADE_INTENDED_DATE_JAVA_PARAM_NAME_TEMPLATE = "gw.{0}.full.upgrade.intended.date";

  public static final String DATE_FORMAT_PATTERN = "yyyyMMdd";

  /**
   * Extract the upgrade type from the entity
   *
   * @param upgradeInstance The entry to extract type from
   * @return The upgrade type, null if the entry is null
   */
  public static UpgradeType getUpgradeType(UpgradeInstance upgradeInstance) {
    // A null entry gives a null type, which matches neither FULL nor ROLLING in the checks above.
    return upgradeInstance != null ? upgradeInstance.isRolling() ? UpgradeType.ROLLING : UpgradeType.FULL : null;
  }

  public static UpgradeInstance getMostRecentUpgradeEntry() {
    // Rows are ordered by start time, newest first. Callers treat a null result as an empty table.
    return (UpgradeInstance) Queries.createQuery(UpgradeInstance.TYPE.get()).select().orderByDescending(UpgradeInstance.STARTTIME_PROP.get()).getFirstResult();
  }

  /**
   * Defines the type of System Configuration
   */
  public static enum ConfigurationType {
    /**
     * When the rolling upgrade process is not in progress
     */
    RollingUpgradeProcessNotInProgress,
    /**
     * When the rolling upgrade process is in progress and local configuration has identified as equivalent to the upgrades source configuration
     */
    RollingUpgradeProcessInProgressAndLocalConfigIsEquivalentToSource,
    /**
     * When the rolling upgrade process is in progress and local configuration is identified as being compatible with the upgrades source configuration.
     */
    RollingUpgradeProcessInProgressAndLocalConfigIsCompatibleWithSource;
  }

  public static ConfigurationType getConfigurationType() {
    UpgradeInstance mostRecentUpgrade = getMostRecentUpgradeEntry();
    // Back-out rows do not count as a rolling upgrade in progress. In that case the local
    // configuration is never consulted.
    if (!isRollingUpgradeProcessInProgress(mostRecentUpgrade)) {
      return ConfigurationType.RollingUpgradeProcessNotInProgress;
    } else if (LocalConfigurationProvider.getLocalConfigurationProvider().getVerificationResultAgainstSource() == ConfigVerificationResults.VerificationResult.COMPATIBLE) {
      return ConfigurationType.RollingUpgradeProcessInProgressAndLocalConfigIsCompatibleWithSource;
    } else {
      // any verification result other than compatible is treated as equivalent
      return ConfigurationType.RollingUpgradeProcessInProgressAndLocalConfigIsEquivalentToSource;
    }
  }


  /**
   * Calculate the name of the -D param for specifying a full upgrade.
   *
   * @return The name of the param.
   */
  public static String getUpgradeIntendedDateJavaParamName() {
    // The {0} in the template is replaced by the app code. For example, an app code of xy gives
    // gw.xy.full.upgrade.intended.date.
    return MessageFormat.format(UPGRADE_INTENDED_DATE_JAVA_PARAM_NAME_TEMPLATE, Version.getAppCode());
  }

  /**
   * Checks if a full upgrade intended date is set to today.
   *
   * @return True if it is today, otherwise false.
   */
  public static boolean isUpgradeIntentionSetToTodayInSystemParam() throws ParseException {
    String upgradeDateValue = getUpgradeIntendedDateJavaParamValue();
    if (Strings.isNullOrEmpty(upgradeDateValue)) {
      return false;
    }

    // The value must be eight digits, as year, month and day. The default SimpleDateFormat is
    // lenient, so an out-of-range month or day rolls over instead of failing.
    Date date = new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(upgradeDateValue);
    Date now = PLDependencies.getSystemClock().getDateTime();
    // The date is compared with the system clock, not the JVM clock.
    return DateUtil.daysBetween(date, now) == 0;
  }

  /**
   * Retrieve the date when the planned full upgrade should occur, from the system property.
   *
   * @return The date when the upgrade should occur, or null if the property is not set.
   */
  public static String getUpgradeIntendedDateJavaParamValue() {
    return System.getProperty(getUpgradeIntendedDateJavaParamName());
  }

  /**
   * Check if the application server has all the information it needs to proceed with a full upgrade.
   * <p>
   * In development mode without clustering, or when running an upgrade test, the full upgrade can proceed unless an upgrade of another type is in progress
   * and no full upgrade is declared in the database configuration.
   * <p>
   * Otherwise the full upgrade can proceed only if it is declared in the database configuration, intended for today by the -D parameter, or already started
   * in the database.
   *
   * @return true if the full upgrade can proceed.
   */
  public static boolean canProceedWithFullUpgrade() {
    if ((PLDependencies.getServerMode().isDev() && !PLConfigParameters.ClusteringEnabled.getValue()) || InitTab.isRunningUpgradeTest()) {
      // either we are in development mode or we are running a test upgrade. We can start up an upgrade even if no full is in progress.
      UpgradeInstance mostRecentEntry = getMostRecentUpgradeEntry();
      // Each term is checked in order, so a null entry or a finished upgrade short-circuits before
      // the type test. A rolling upgrade in progress blocks a full one here unless the database
      // configuration declares a full upgrade.
      return mostRecentEntry == null || !getUpgradeStatus(mostRecentEntry).isInProgress() || getUpgradeType(mostRecentEntry) == UpgradeType.FULL || isFullUpgradeDeclaredInDBConfig();
    } else {
      // We can only proceed with an upgrade if a full upgrade has been started
      return isFullUpgradeProcessStarted();
    }
  }

  /**
   * @return true if a full upgrade is declared in the database configuration, intended for today by the system property, or started in the database
   */
  public static boolean isFullUpgradeProcessStarted() {
    try {
      // This is true even with no row in the database, when the configuration or the system
      // property asks for a full upgrade. The database is queried last.
      return isFullUpgradeDeclaredInDBConfig()
          || isUpgradeIntentionSetToTodayInSystemParam()
          || isFullUpgradeProcessStartedInDB();
    } catch (ParseException e) {
      // An unparsable date in the system property surfaces here as a RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Check if the application server has all the information it needs to proceed with a rolling upgrade.
   *
   * @return true if the rolling upgrade can proceed.
   */
  public static boolean canProceedWithRollingUpgrade() {
    // Proceeding is allowed only while the latest rolling row is still Started. Once database work
    // begins, this returns false.
    return isRollingUpgradeProcessStartedInDB();
  }

  /** Extract code to perform a locked update to the database, or insert when the db is empty */
  private static interface OperationInLock {
    public void execute(UpgradeInstance mostRecentEntry);
  }

  /**
   * Update the database, acquiring the upgrade exclusive lock, running in a BootstrapTransaction. The {@code mostRecentEntry} parameter passed to the callback
   * {@code operation} is null when the database is empty
   *
   * @param operation the code to execute inside the lock
   */
  private static void executeWithLock(final OperationInLock operation) {
    GWRunnable runnable = () -> {
      UpgradeInstance mostRecentUpgrade = getMostRecentUpgradeEntry();
      // With an empty table there is no row to lock, so the callback runs without the exclusive
      // lock.
      if (mostRecentUpgrade != null) {
        ServerDependencies.getLockManagerFactory().getLockManager().acquireExclusiveLock(Collections.singleton(mostRecentUpgrade));
      }
      operation.execute(mostRecentUpgrade);
    };
    try {
      // Reusing the open session lets the nested calls in restartRecoverableFullUpgrade run in the
      // caller's transaction instead of starting a second BootstrapTransaction. Each nested call
      // re-reads the latest row and locks it again.
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        // already in a transaction
        runnable.run();
      } else {
        ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(runnable));
      }
    } catch (Exception e) {
      // this is an implementation detail, rethrow
      throw new RuntimeException(e);
    }
  }

  /**
   * Used as a helper to perform an update step and check that the current upgrade has the expected status, throwing an IllegalStateException with the given
   * display key if not.
   */
  private static abstract class OperationInLockWithCheckInProgress implements OperationInLock {
    private final UpgradeStatus _expectedStatus;
    private final com.elnovio.pl.system.locale.DisplayKey _unexpectedStatusKey;

    protected OperationInLockWithCheckInProgress(UpgradeStatus expectedStatus, com.elnovio.pl.system.locale.DisplayKey unexpectedStatusKey) {
      _expectedStatus = expectedStatus;
      _unexpectedStatusKey = unexpectedStatusKey;
    }

    @Override
    public final void execute(UpgradeInstance mostRecentEntry) {
      // The subclass update is never called with a null entry.
      if (mostRecentEntry == null) {
        // No upgrade entry at all. We do not call the subclass' executeUpdate in that case
        throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotNoUpgradeInProgress"));
      }
      UpgradeStatus upgradeStatus = getUpgradeStatus(mostRecentEntry);
      // Status is derived from the row's timestamps on each call, so the check reflects the row as
      // read under the lock.
      if (upgradeStatus != _expectedStatus) {
        throw new IllegalStateException(DisplayKey.get(_unexpectedStatusKey.getTag()));
      }
      executeUpdate(mostRecentEntry);
    }

    /** Perform the update necessary for the specific type of operation */
    protected abstract void executeUpdate(UpgradeInstance mostRecentEntry);
  }

  /**
   * The status of the current or past upgrade. States NewInstall, CanceledNoDatabaseWorkDone, Completed, and BackedOut are final states
   */
  public static enum UpgradeStatus {
    /**
     * Finished upgrade entry that has no source version, as recorded for a brand new database
     */
    NewInstall(false),
    /** Upgrade was started, but nothing else was done */
    Started(true),
    /** Database work (schema upgrade) was started */
    DatabaseWorkInProgress(true),
    /** Database work (schema upgrade) was completed, but the upgrade process is not completed */
    DatabaseWorkDone(true),
    /**
     * Upgrade was canceled before starting the database work
     */
    CanceledNoDatabaseWorkDone(false),
    /** The upgrade was successful */
    Completed(false),
    /** The upgrade was backed out */
    BackedOut(false),
    ;
    private final boolean _inProgress;

    private UpgradeStatus(boolean inProgress) {
      _inProgress = inProgress;
    }

    /** Whether an operation is in progress still */
    public boolean isInProgress() {
      return _inProgress;
    }
  }

  /**
   * Get the current state of the most recent upgrade entry
   *
   * @return The state of the most recent upgrade entry
   */
  public static UpgradeStatus getCurrentUpgradeStatus() {
    // There is no null guard, so the table must hold at least one entry.
    return getUpgradeStatus(getMostRecentUpgradeEntry());
  }

  /**
   * @param upgradeInstance the upgrade entry to inspect, must not be {@code null}
   *
   * @return the upgrade status
   */
  public static UpgradeStatus getUpgradeStatus(UpgradeInstance upgradeInstance) {
    // The order of these checks decides the status. An end time with no database start time always
    // reads as CanceledNoDatabaseWorkDone, even when the source versions are null. Only then does
    // a null source platform minor version mean NewInstall. The entry must not be null: there is
    // no null check here.
    if (upgradeInstance.getEndTime() != null) {
      if (upgradeInstance.getDatabaseStartTime() == null) {
        // not even DB work was done, the upgrade was canceled
        return UpgradeStatus.CanceledNoDatabaseWorkDone;
      } else if (upgradeInstance.getSourcePlMinorVersion() == null) {
        return UpgradeStatus.NewInstall;
      } else if (upgradeInstance.isBackedOut()) {
        // the upgrade process is finished
        return UpgradeStatus.BackedOut;
      } else {
        return UpgradeStatus.Completed;
      }
    } else if (upgradeInstance.getDatabaseEndTime() != null) {
      return UpgradeStatus.DatabaseWorkDone;
    } else if (upgradeInstance.getDatabaseStartTime() != null) {
      return UpgradeStatus.DatabaseWorkInProgress;
    } else {
      return UpgradeStatus.Started;
    }
  }

  /**
   * @return true if an upgrade is in progress
   */
  public static boolean isUpgradeInProgress() {
    UpgradeInstance upgradeInstance = getMostRecentUpgradeEntry();
    return upgradeInstance != null && getUpgradeStatus(upgradeInstance).isInProgress();
  }

  /**
   * @return true if a rolling upgrade is currently in progress.
   */
  public static boolean isRollingUpgradeProcessInProgress() {
    UpgradeInstance mostRecentUpgrade = getMostRecentUpgradeEntry();
    return isRollingUpgradeProcessInProgress(mostRecentUpgrade);
  }

  private static boolean isRollingUpgradeProcessInProgress(UpgradeInstance upgradeInstance) {
    // Reverse migrations are excluded, so a running back out reports no rolling upgrade in
    // progress.
    return upgradeInstance != null && upgradeInstance.isRolling() && !upgradeInstance.isReverseMigration() && getUpgradeStatus(upgradeInstance).isInProgress();
  }

  /**
   * Start a rolling upgrade if no upgrade is in progress, using the local metadata properties as source.
   *
   * @throws IllegalStateException if a full upgrade was started.
   */
  public static void startRollingUpgrade() {
    startRollingUpgrade(MetadataDependencies.getMetadataProperties());
  }

  /**
   * Start a rolling upgrade if no upgrade is in progress.
   *
   * @param sourceMetadata Details about the source that is being upgraded.
   * @throws IllegalStateException if a full upgrade was started.
   */
  static void startRollingUpgrade(final MetadataVersionProvider sourceMetadata) {
    startUpgrade(UpgradeType.ROLLING, false, sourceMetadata, LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationBuildVersion());
  }

  /**
   * Start a full upgrade, if an upgrade is not in progress. If an upgrade of the same type was already started, nothing is inserted.
   *
   * @param updateStatistics update the database statistics during the upgrade
   * @param sourceMetadata   Details about the source that is being upgraded.
   * @throws IllegalStateException if a rolling upgrade was started.
   */
  public static void startFullUpgrade(boolean updateStatistics, MetadataVersionProvider sourceMetadata) {
    startUpgrade(UpgradeType.FULL, updateStatistics, sourceMetadata, null);
  }

  /**
   * Start an upgrade of the requested type, if an upgrade is not in progress. If an upgrade was already started, checks that it has the requested type.
   *
   * @param updateStatistics update the database statistics during the upgrade
   * @param sourceMetadata   Details about the source that is being upgraded.
   */
  static void startUpgrade(final UpgradeType requestedType, final boolean updateStatistics, final MetadataVersionProvider sourceMetadata,
                           final String buildVersion) {
    executeWithLock(mostRecentEntry -> {
      // A new row is inserted only when the table is empty or the latest upgrade has finished. A
      // Started entry of the same type is reused as is.
      if (mostRecentEntry == null || !getUpgradeStatus(mostRecentEntry).isInProgress()) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Starting upgrade of type {}", requestedType);
        startMigration(requestedType, false, updateStatistics, sourceMetadata, buildVersion);
      } else if (getUpgradeStatus(mostRecentEntry) == UpgradeStatus.Started) {
        // the upgrade was already started, just check the requested type against the existing type
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Verifying existing upgrade request matches type {}", requestedType);
        UpgradeType current = getUpgradeType(mostRecentEntry);
        if (current != requestedType) {
          throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotStartDifferent", current, requestedType));
        }
      } else {
        // In DatabaseWorkInProgress or DatabaseWorkDone the request is only logged. No row is
        // inserted and nothing is thrown.
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Requested upgrade of type {}.  Existing upgrade of type {} is in progress, with startTime={}, dbStartTime={}, dbEndTime={}", requestedType, getUpgradeType(mostRecentEntry), mostRecentEntry.getStartTime(), mostRecentEntry.getDatabaseStartTime(), mostRecentEntry.getDatabaseEndTime());
      }
    });
  }

  /**
   * Start a new upgrade step, start time is set to now, everything else cleared out
   *
   * @param backOut          whether a back out is in progress, used to check invariant in that case, if and only we are starting an upgrade for a rolling upgrade that we want to back out.
   * @param sourceMetadata   The metadata of the upgrades source.
   * @param sourceBuildVersion The build version of the upgrades source.
   */
  private static void startMigration(UpgradeType upgradeType, boolean backOut, boolean updateStatistics, @Nullable MetadataVersionProvider sourceMetadata, String sourceBuildVersion) {
    // The assert runs only when assertions are enabled. It requires that back outs are always
    // inserted as rolling rows.
    assert (!backOut || upgradeType == UpgradeType.ROLLING) : "Only Rolling upgrades can be backed out";
    InsertBuilder insert = new InsertBuilder(UpgradeInstance.TYPE.get());
    insert
      .mapColumn(UpgradeInstance.STARTTIME_PROP.get(), PLDependencies.getSystemClock().getDateTime())
      .mapColumn(UpgradeInstance.UPDATESTATISTICS_PROP.get(), updateStatistics)
      .mapColumn(UpgradeInstance.ROLLING_PROP.get(), upgradeType == UpgradeType.ROLLING)
      .mapColumn(UpgradeInstance.DEFDTASKSCOMPLETED_PROP.get(), upgradeType == UpgradeType.ROLLING)
      .mapColumn(UpgradeInstance.REVERSEMIGRATION_PROP.get(), backOut) // whether we are backing out
      .mapColumn(UpgradeInstance.SOURCEAPPMAJORVERSION_PROP.get(), sourceMetadata == null ? null : Integer.valueOf(sourceMetadata.getApplicationMajorVersion()))
      .mapColumn(UpgradeInstance.SOURCEAPPMINORVERSION_PROP.get(), sourceMetadata == null ? null : Integer.valueOf(sourceMetadata.getApplicationMinorVersion()))
      .mapColumn(UpgradeInstance.SOURCEPLMAJORVERSION_PROP.get(), sourceMetadata == null ? null : Integer.valueOf(sourceMetadata.getPlatformMajorVersion()))
      .mapColumn(UpgradeInstance.SOURCEPLMINORVERSION_PROP.get(), sourceMetadata == null ? null : Integer.valueOf(sourceMetadata.getPlatformMinorVersion()))
      .mapColumn(UpgradeInstance.SOURCEEXTENSIONSVERSION_PROP.get(), sourceMetadata == null ? null : Integer.valueOf(sourceMetadata.getExtensionsVersion()))
      .mapColumn(UpgradeInstance.SOURCEBUILDVERSION_PROP.get(), sourceBuildVersion);
    // The new row has no end time and no database times, so getUpgradeStatus reads it as Started.
    // It becomes the most recent entry only if its start time sorts last.
    insert.execute();
  }

  /**
   * Cancel an upgrade under the DB lock.
   * <p>
   * Can be done in status Started, in which case sets the end time, but not the db start time indicating this state. Not to be confused with the back-out edge
   * case in the state transitions.
   * <p>
   * If we are already in progress in DB, or in a back out, this cannot work. If the upgrade is already finished, nothing is done.
   */
  public static void cancelUpgrade() {
    executeWithLock(mostRecentEntry -> {
      if (mostRecentEntry != null) {
        UpgradeStatus upgradeStatus = getUpgradeStatus(mostRecentEntry);
        // This is checked before the status, so cancel throws whenever the latest entry is a back
        // out, whether finished or not.
        if (mostRecentEntry.isReverseMigration()) {
          // a back out cannot be canceled
          throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotCancelBackOut"));
        } else if (upgradeStatus == UpgradeStatus.Started) {
          // put an end time but not a db start time, this is the marker for this specific edge case
          Date endTime = PLDependencies.getSystemClock().getDateTime();
          // The duration is in milliseconds cast to int. It holds up to 2147483647 ms, about 24.8
          // days; longer spans wrap to negative values.
          performUpdate(mostRecentEntry, Arrays.asList(
            new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.ENDTIME_PROP.get(), endTime),
            new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.EXECDURATION_PROP.get(),
              (int) (endTime.getTime() - mostRecentEntry.getStartTime().getTime()))));
        } else if (upgradeStatus.isInProgress()) {
          // we already do DB work, or perhaps we even did complete db work and haven't done a back out, this cannot work
          throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotCancelDBWorkInProgress"));
        }
      }
      // no upgrade entry, nothing to cancel
    });
  }

  /**
   * Record the start of the database work for the current upgrade, which must be in status Started, together with the target versions, build version and
   * checksum.
   */
  public static void startDatabaseWork(final MetadataVersionProvider targetMetadata, final String targetBuildVersion, final String targetChecksum) {
    // Started moves to DatabaseWorkInProgress by setting the database start time.
    executeWithLock(new OperationInLockWithCheckInProgress(UpgradeStatus.Started, new com.elnovio.pl.system.locale.DisplayKey("Java.Database.Rolling.Upgrade.Status.CannotStartDBNotStarted")) {
      @Override
      protected void executeUpdate(UpgradeInstance mostRecentEntry) {
        performUpdate(mostRecentEntry, Arrays.asList(
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.DATABASESTARTTIME_PROP.get(), PLDependencies.getSystemClock().getDateTime()),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.TARGETAPPMAJORVERSION_PROP.get(), targetMetadata.getApplicationMajorVersion()),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.TARGETAPPMINORVERSION_PROP.get(), targetMetadata.getApplicationMinorVersion()),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.TARGETPLMAJORVERSION_PROP.get(), targetMetadata.getPlatformMajorVersion()),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.TARGETPLMINORVERSION_PROP.get(), targetMetadata.getPlatformMinorVersion()),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.TARGETEXTENSIONSVERSION_PROP.get(), targetMetadata.getExtensionsVersion()),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.TARGETBUILDVERSION_PROP.get(), targetBuildVersion),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.TARGETCHECKSUM_PROP.get(), targetChecksum)
        ));
      }
    });
  }

  /**
   * Perform the update to the database when the last step of a possibly retryable DB work is completed, save the passed in profiler data for caller's later
   * analysis. StartDatabaseWork must have been called sometime before.
   */
  public static void endDatabaseWork(final Blob profilerData) {
    endDatabaseWork(profilerData, null);
  }

  /**
   * @param defdTasksCompleted when defined, sets the value of defdtasks
   */
  public static void endDatabaseWork(final Blob profilerData, Boolean defdTasksCompleted) {
    // DatabaseWorkInProgress moves to DatabaseWorkDone by setting the database end time.
    executeWithLock(new OperationInLockWithCheckInProgress(UpgradeStatus.DatabaseWorkInProgress, new com.elnovio.pl.system.locale.DisplayKey("Java.Database.Rolling.Upgrade.Status" +
      ".CannotEndDBNotDBStarted")) {
      @Override
      protected void executeUpdate(UpgradeInstance mostRecentEntry) {
        List<Pair<IEntityPropertyInfo, Object>> columnValuePairs = new ArrayList<>();
        columnValuePairs.add(new Pair<>(UpgradeInstance.DATABASEENDTIME_PROP.get(), PLDependencies.getSystemClock().getDateTime()));
        // Null profiler data leaves the stored column unchanged rather than clearing it.
        if (profilerData != null) {
          columnValuePairs.add(new Pair<>(UpgradeInstance.PROFILERDATA_PROP.get(), profilerData));
        }
        // A null flag keeps the value written at insert time.
        if (defdTasksCompleted != null) {
          columnValuePairs.add(new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.DEFDTASKSCOMPLETED_PROP.get(), defdTasksCompleted));
        }
        performUpdate(mostRecentEntry, columnValuePairs);
      }
    });
  }

  /**
   * Mark the upgrade as completed, when we are indeed done with all steps.
   */
  public static void completeMigration() {
    // Setting the end time finishes the row. Depending on its flags and source versions, it then
    // reads as Completed, BackedOut or NewInstall.
    executeWithLock(new OperationInLockWithCheckInProgress(UpgradeStatus.DatabaseWorkDone, new com.elnovio.pl.system.locale.DisplayKey("Java.Database.Rolling.Upgrade.Status" +
      ".CannotCompleteNotDBDone")) {
      @Override
      protected void executeUpdate(UpgradeInstance mostRecentEntry) {
        Date endTime = PLDependencies.getSystemClock().getDateTime();
        performUpdate(mostRecentEntry, Arrays.asList(
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.ENDTIME_PROP.get(), endTime), // endtime
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.EXECDURATION_PROP.get(),
            (int) (endTime.getTime() - mostRecentEntry.getStartTime().getTime()))
        ));
      }
    });
  }

  /**
   * Restart a full upgrade whose database work was started but did not end.
   * <p>
   * The logic will do the following steps:
   * <ul>
   * <li>End the database work and complete the current entry, then mark it as failed.
   * <li>Start the full upgrade again by inserting a new row in the upgradeinstance table.
   * <li>Mark the newly inserted row as resumed, to help in identifying which entries are resumptions of a broken upgrades requiring manual verification.
   * </ul>
   */
  public static void restartRecoverableFullUpgrade() {
    executeWithLock(new OperationInLockWithCheckInProgress(UpgradeStatus.DatabaseWorkInProgress, new com.elnovio.pl.system.locale.DisplayKey("Java.Database.Rolling.Upgrade.Status" +
      ".CannotRestartFailedUpgradeNoDBWork")) {
      @Override
      protected void executeUpdate(UpgradeInstance mostRecentEntry) {
        // Only full upgrades can be restarted. Rolling upgrades in DatabaseWorkInProgress are
        // refused before anything is written.
        if (mostRecentEntry.isRolling()) {
          throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotRestartFailedUpgradeNotFullUpgrade"));
        }

        // a full upgrade has database work in progress.
        // transition the state to DatabaseWorkDone, then complete the migration.
        endDatabaseWork(null);
        completeMigration();

        // now the current upgrade has ended, mark it as failed rather than completed
        performUpdate(getMostRecentUpgradeEntry(), Collections.singletonList(new Pair<IEntityPropertyInfo, Object>(UpgradeInstance
          .FAILED_PROP.get(), true)));

        // restart an upgrade from the database information we have (source only)
        startFullUpgrade(mostRecentEntry.isUpdateStatistics(), mostRecentEntry.asMetadataVersionProviderForSource());

        // mark the newly started entry as resumed
        performUpdate(getMostRecentUpgradeEntry(), Collections.singletonList(new Pair<IEntityPropertyInfo, Object>(UpgradeInstance
          .RESUMED_PROP.get(), true)));
      }
    });
  }

  /**
   * Start a back out of a rolling upgrade. We want to mark explicitly the upgrade as having been backed out so that we know.
   */
  public static void startBackOut() {
    executeWithLock(mostRecentEntry -> {
      if (mostRecentEntry == null) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotNoUpgradeInProgress"));
      }
      UpgradeStatus upgradeStatus = getUpgradeStatus(mostRecentEntry);
      MetadataVersionProvider metadataVersions;
      String buildVersion;
      // A back out can follow only a finished back out. The new row takes the previous back-out
      // row's source, which that row got from the forward upgrade's target.
      if (mostRecentEntry.isReverseMigration()) {
        // we are already in a back out. It was completed, start a new one since we want to back out again
        if (upgradeStatus != UpgradeStatus.Completed) {
          // we cannot start a back out before the previous back out is finished
          throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotBackOutInProgress"));
        } else {
          // swap source and target to consider "the other version we support for the back out" (whichever is the source for the back-out, is the target for the forward)
          metadataVersions = mostRecentEntry.asMetadataVersionProviderForSource();
          buildVersion = mostRecentEntry.getSourceBuildVersion();
        }
      } else if (upgradeStatus != UpgradeStatus.DatabaseWorkDone) {
        // we cannot start a back out before the database work is finished! This is an invariant
        throw new IllegalStateException(DisplayKey.get("Java.Database.Rolling.Upgrade.Status.CannotBackOutInvalidState", upgradeStatus));
      } else {
        // This assert runs only with assertions enabled. Without them, a full upgrade in
        // DatabaseWorkDone also passes here.
        assert mostRecentEntry.isRolling();
        // we can request a back out on this one, mark it as backed-out then.
        Date endTime = PLDependencies.getSystemClock().getDateTime();
        // make sure to mark is as a back out, then mark it complete
        performUpdate(mostRecentEntry, Arrays.asList(
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.BACKEDOUT_PROP.get(), true),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.ENDTIME_PROP.get(), endTime),
          new Pair<IEntityPropertyInfo, Object>(UpgradeInstance.EXECDURATION_PROP.get(),
            (int) (endTime.getTime() - mostRecentEntry.getStartTime().getTime()))
        ));
        // These target fields were not touched by the update above, so the stale entry still holds
        // the right values. They become the source of the back-out row.
        metadataVersions = mostRecentEntry.asMetadataVersionProviderForTarget();
        buildVersion = mostRecentEntry.getTargetBuildVersion();
      }
      // start a new upgrade perform a step to back out, this new entry is marked as a back out
      startMigration(UpgradeType.ROLLING, true, false, metadataVersions, buildVersion);
    });
  }

  /**
   * Perform an update of some columns for one of the entry in the upgradeinstance table
   *
   * @param mostRecentEntry      update the row with this id
   * @param columnValuePairsImpl key/values to set on the row with id
   */
  static void performUpdate(UpgradeInstance mostRecentEntry, List<Pair<IEntityPropertyInfo, Object>> columnValuePairsImpl) {
    UpdateBuilder update = new UpdateBuilder(UpgradeInstance.TYPE.get());
    // The update targets the row by id, so values read earlier from the entity are not re-read.
    update.getQuery().compare(UpgradeInstance.ID_PROP.get(), Relop.Equals, mostRecentEntry.getID());
    for (Pair<IEntityPropertyInfo, Object> pair : columnValuePairsImpl) {
      update.set(pair.getFirst(), pair.getSecond());
    }
    int numRows = update.execute();
    // The check passes only when exactly one row changed. Zero or several rows fail with the count
    // in the message.
    Assert.check(numRows == 1 ? null : "numRows = " + numRows); // expected to be inside our main cluster lock, only one row should be updateable.
  }
}
