/*
 * Backs an upgrade information page by reading UpgradeInstance, ProcessHistory and
 * TypecodeUsageReport records and classifying the most recent upgrade through UpgradeStateMachine.
 * It also starts and cancels full and rolling upgrades, forces and starts rolling-upgrade backout,
 * and drives the typecode-verification batch process. Most status checks re-read the most recent
 * upgrade entry on every call rather than holding it. Typecode-verification state lives in
 * instance fields: starting verification clears the cached usages, and they are loaded only once
 * the batch process has stopped. A static override can replace the configuration-type result for
 * tests, and labels and status texts come from display keys.
 */
package gw.api.tools;

import com.google.common.collect.Lists;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataVersionsPrinter;
import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.database.schema.UpgradeLock;
import com.elnovio.pl.system.database.upgrade.info.UpgradeInfoPagePrinter;
import com.elnovio.pl.system.database.upgrade.rolling.LocalConfigurationProvider;
import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeAwareDatabaseUpgrader;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;

import entity.ClusterMemberData;
import entity.ProcessHistory;
import entity.SystemParameter;
import entity.TypecodeUsageReport;
import entity.UpgradeInstance;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.system.PLLoggerCategory;
import gw.api.webservice.maintenanceTools.ProcessStatus;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import typekey.BatchProcessType;

public class UpgradeInfoPageHelper
{
  /**
   * Static, so one value holds for every helper in the JVM; null means the computed configuration
   * type from UpgradeStateMachine is used unchanged.
   */
  private static Boolean IS_LOCAL_SAME_AS_TARGET_OVERRIDE = null;

  /**
   * Captures the shortest text between "server ID [" and the next "]", so a value containing
   * "server ID [node1] at ..." yields "node1".
   */
  private static Pattern SERVER_ID_PATTERN = Pattern.compile("server ID \\[(.*?)\\]");

  /**
   * This is to override the behavior of {@link #getConfigurationType()} and only for testing.
   *
   * @param localSameAsTargetOverride {@code true} to override the calculated value of {@code isLocalSameAsTarget} to
   *                                  {@code true} in all calls to {@link #getConfigurationType()} or
   *                                  {@code false} to override to {@code false}
   */
  public static void setLocalSameAsTargetOverrideForTesting(boolean localSameAsTargetOverride)
  {
    IS_LOCAL_SAME_AS_TARGET_OVERRIDE = localSameAsTargetOverride;
  }

  /**
   * This reinstates the standard behavior for {@link #getConfigurationType()}
   */
  public static void unsetLocalSameAsTargetOverrideForTesting()
  {
    IS_LOCAL_SAME_AS_TARGET_OVERRIDE = null;
  }

  /**
   * Tri-state: null means not yet known and is resolved lazily from the batch manager on the first
   * isTypecodeVerificationStarted call. Once set it is not reset to null, and only
   * startProcessToVerifyUpgradedTypecodes changes it afterwards, to true. It is volatile so a
   * value written by one request thread is seen by others.
   */
  private volatile Boolean _typecodeVerificationStarted = null;

  /**
   * Cached report rows; null means not loaded yet, and it is cleared whenever a new verification
   * is started.
   */
  private List<TypecodeUsageReport> _typecodeUsages;

  /**
   * Selects every upgrade instance with the newest start time first; getActiveBuildLabel relies on
   * this order.
   */
  public IQueryBeanResult<UpgradeInstance> findAllUpgradeInstancesDateDescending()
  {
    Query<UpgradeInstance> q = Queries.createQuery(UpgradeInstance.TYPE.get());
    IQueryBeanResult<UpgradeInstance> processor = q.select();
    processor.orderByDescending(UpgradeInstance.STARTTIME_PROP.get());
    return processor;
  }

  public UpgradeInstance getLatestUpgrade()
  {
    return UpgradeStateMachine.getMostRecentUpgradeEntry();
  }

  public String getActiveBuildLabel()
  {
    // Walks newest first, so a newer upgrade that is still running or was canceled is skipped in
    // favour of the latest one with both database end time and end time set.
    for (UpgradeInstance upgradeInstance : findAllUpgradeInstancesDateDescending())
    {
      if (upgradeInstance.getDatabaseEndTime() != null && upgradeInstance.getEndTime() != null)
      {
        // This is the latest upgrade that ran through the end of database work.
        return getTargetBuildLabel(upgradeInstance);
      }
    }
    // No upgrades have completed.
    return "No active build found";
  }

  /**
   * Returns null, not an empty result, when no upgrade has been recorded. Otherwise it selects
   * update-statistics runs that started strictly after the latest upgrade's start, newest first.
   */
  public IQueryBeanResult<ProcessHistory> findUpdateStatisticsProcessesAfterLatestUpgrade()
  {
    UpgradeInstance latestUpgrade = getLatestUpgrade();
    if (latestUpgrade == null)
    {
      return null;
    }

    Query<ProcessHistory> q = Queries.createQuery(ProcessHistory.TYPE.get());
    q.compare(ProcessHistory.PROCESSTYPE_PROP.get(), Relop.Equals, BatchProcessType.TC_DBSTATS.get())
      .compare(ProcessHistory.STARTDATE_PROP.get(), Relop.GreaterThan, latestUpgrade.getStartTime());

    IQueryBeanResult<ProcessHistory> processor = q.select();
    processor.orderByDescending(ProcessHistory.STARTDATE_PROP.get());
    return processor;
  }

  public boolean hasRecentUpdateStatisticsProcessRun()
  {
    IQueryBeanResult<ProcessHistory> processHistories = findUpdateStatisticsProcessesAfterLatestUpgrade();
    // A null result (no upgrade recorded) and an empty result both count as no recent run.
    return processHistories != null && !processHistories.isEmpty();
  }

  public void deleteUpgradeInstanceDetails(UpgradeInstance upgradeInstance)
  {
    // Removes only the instance's child records; the UpgradeInstance itself is kept.
    upgradeInstance.deleteAllChildren();
  }

  public void download(final UpgradeInstance upgradeInstance) throws IOException
  {
    // The file name is built from the instance ID, so an instance with ID 42 downloads as
    // "UpgradeInfo-42.zip".
    String fileName = "UpgradeInfo-" + upgradeInstance.getID().getValue() + ".zip";

    UpgradeInfoPagePrinter printer = new UpgradeInfoPagePrinter(upgradeInstance);
    // print must run before getReport and getReportByteLength, which read the report it produces.
    printer.print();
    WebFileUtil.copyStreamToClient("application/x-zip-compressed", fileName, printer.getReport(), printer.getReportByteLength());
  }

  public boolean isSomeUpgradeInProgress()
  {
    UpgradeInstance upgradeInstance = UpgradeStateMachine.getMostRecentUpgradeEntry();
    return isInProgress(upgradeInstance);
  }

  public boolean isUpgradeJustStarted()
  {
    UpgradeInstance upgradeInstance = UpgradeStateMachine.getMostRecentUpgradeEntry();
    return UpgradeStateMachine.getUpgradeStatus(upgradeInstance) == UpgradeStateMachine.UpgradeStatus.Started;
  }

  public boolean isRollingProcessInProgress()
  {
    UpgradeInstance upgradeInstance = UpgradeStateMachine.getMostRecentUpgradeEntry();
    // isInProgress is checked first so a null most-recent entry short-circuits before isRolling is
    // called; the same guard protects the following checks. This check includes backouts of
    // rolling upgrades.
    return isInProgress(upgradeInstance) && upgradeInstance.isRolling();
  }

  public boolean isRollingUpgradeInProgress()
  {
    UpgradeInstance upgradeInstance = UpgradeStateMachine.getMostRecentUpgradeEntry();
    // Unlike isRollingProcessInProgress, this excludes reverse migrations, so a running backout
    // gives false here.
    return isInProgress(upgradeInstance) && upgradeInstance.isRolling() && !upgradeInstance.isReverseMigration();
  }

  public boolean isBackOutInProgress()
  {
    UpgradeInstance upgradeInstance = UpgradeStateMachine.getMostRecentUpgradeEntry();
    // True for any reverse migration in progress, whether rolling or not.
    return isInProgress(upgradeInstance) && upgradeInstance.isReverseMigration();
  }

  public boolean isFullUpgradeInProgress()
  {
    UpgradeInstance upgradeInstance = UpgradeStateMachine.getMostRecentUpgradeEntry();
    return isInProgress(upgradeInstance) && !upgradeInstance.isRolling();
  }

  public boolean isDatabaseWorkInProgress()
  {
    UpgradeInstance upgradeInstance = UpgradeStateMachine.getMostRecentUpgradeEntry();
    return UpgradeStateMachine.getUpgradeStatus(upgradeInstance) == UpgradeStateMachine.UpgradeStatus.DatabaseWorkInProgress;
  }

  public boolean isDatabaseWorkDone()
  {
    UpgradeInstance upgradeInstance = UpgradeStateMachine.getMostRecentUpgradeEntry();
    return UpgradeStateMachine.getUpgradeStatus(upgradeInstance) == UpgradeStateMachine.UpgradeStatus.DatabaseWorkDone;
  }

  public boolean isInProgress(UpgradeInstance upgradeInstance)
  {
    // A null instance, meaning no upgrade recorded, counts as not in progress.
    return upgradeInstance != null && UpgradeStateMachine.getUpgradeStatus(upgradeInstance).isInProgress();
  }

  public boolean isRollingUpgradeInProgressAndConfigurationEquivalentToSource()
  {
    return getConfigurationType() == UpgradeStateMachine.ConfigurationType.RollingUpgradeProcessInProgressAndLocalConfigIsEquivalentToSource;
  }

  public boolean isRollingUpgradeInProgressAndConfigurationCompatibleWithSource()
  {
    return getConfigurationType() == UpgradeStateMachine.ConfigurationType.RollingUpgradeProcessInProgressAndLocalConfigIsCompatibleWithSource;
  }

  private UpgradeStateMachine.ConfigurationType getConfigurationType()
  {
    // With the override set, the state machine is still asked whether a rolling process runs. Only
    // the local-configuration comparison is replaced: true maps to compatible-with-source and
    // false to equivalent-to-source.
    if( IS_LOCAL_SAME_AS_TARGET_OVERRIDE != null)
    {
      if (!UpgradeStateMachine.isRollingUpgradeProcessInProgress())
      {
        return UpgradeStateMachine.ConfigurationType.RollingUpgradeProcessNotInProgress;
      }

      return IS_LOCAL_SAME_AS_TARGET_OVERRIDE ?
        UpgradeStateMachine.ConfigurationType.RollingUpgradeProcessInProgressAndLocalConfigIsCompatibleWithSource :
        UpgradeStateMachine.ConfigurationType.RollingUpgradeProcessInProgressAndLocalConfigIsEquivalentToSource;
    }
    else
    {
      return UpgradeStateMachine.getConfigurationType();
    }
  }

  public void startRollingUpgrade()
  {
    UpgradeStateMachine.startRollingUpgrade();
  }

  public void startFullUpgrade()
  {
    UpgradeStateMachine.startFullUpgrade(false, MetadataDependencies.getMetadataProperties());
  }

  public void rollingUpgradeComplete()
  {
    // Builds a new upgrader per call; the overload lets callers supply their own.
    rollingUpgradeComplete(new RollingUpgradeAwareDatabaseUpgrader());
  }

  public void rollingUpgradeComplete(RollingUpgradeAwareDatabaseUpgrader upgrader)
  {
    // Checked only when JVM assertions are enabled; with them off, completion proceeds without
    // checking that the latest upgrade is rolling.
    assert UpgradeStateMachine.getMostRecentUpgradeEntry().isRolling();

    upgrader.completeRollingUpgrade();
  }

  public void cancelRollingUpgrade()
  {
    UpgradeInstance mostRecentEntry = UpgradeStateMachine.getMostRecentUpgradeEntry();

    // Cancelling is meant only for a forward rolling upgrade still in Started status, before
    // database work has begun.
    assert mostRecentEntry.isRolling()
      && !mostRecentEntry.isReverseMigration()
      && UpgradeStateMachine.getUpgradeStatus(mostRecentEntry) == UpgradeStateMachine.UpgradeStatus.Started;

    UpgradeStateMachine.cancelUpgrade();
  }

  public void cancelFullUpgrade()
  {
    assert !UpgradeStateMachine.getMostRecentUpgradeEntry().isRolling();

    UpgradeStateMachine.cancelUpgrade();
  }

  public String getServerIdDoingRollingUpgrade()
  {
    // Returns null when the "UpgradeInProgress" system parameter is absent or its value holds no
    // server ID marker; find() matches the marker anywhere in the value.
    SystemParameter systemParameter = SystemParameterImpl.get("UpgradeInProgress");
    if (systemParameter == null)
    {
      return null;
    }

    String value = systemParameter.getValue();

    Matcher matcher = SERVER_ID_PATTERN.matcher(value);
    if (!matcher.find())
    {
      return null;
    }
    return matcher.group(1);
  }

  /**
   * Perform a forced backout of a rolling upgrade.
   * <p/>
   * This releases the upgrade lock, ends the database work and starts the backout process.
   * <p/>
   * This will only work when done from a node with the source configuration.
   *
   * @throws IllegalStateException if a forced backout cannot be performed
   */
  public void forceStartProcessToBackOut()
  {
    // The checks run in order: wrong node configuration, backout already running, then no rolling
    // upgrade with database work in progress. Each check throws with its own message, so the first
    // failing condition decides what the caller sees.
    if (isRollingUpgradeInProgressAndConfigurationCompatibleWithSource())
    {
      throw new IllegalStateException("A rolling upgrade can only be backed out on a node with the source configuration");
    }
    if (isBackOutInProgress())
    {
      throw new IllegalStateException("A backout is already in progress");
    }
    if (!isRollingUpgradeInProgress() || !isDatabaseWorkInProgress())
    {
      throw new IllegalStateException("A rolling upgrade is not in progress or has not done sufficient work do perform a backout");
    }

    PLLoggerCategory.SERVER_DATABASE.info("Performing a forced back out...");

    // The lock is released and database work is ended before the backout batch process is started.
    new UpgradeLock().unlock();

    UpgradeStateMachine.endDatabaseWork(null, true);

    startProcessToCompleteRollingUpgradeBackOut();
  }

  /**
   * Start the batch process which completes backout of a rolling upgrade.
   */
  public void startProcessToCompleteRollingUpgradeBackOut()
  {
    // After starting the batch process, this polls every 100 ms for up to 3000 ms until a backout
    // is reported in progress. For example, if the backout appears after 400 ms, the loop stops
    // after about four sleeps and no exception follows.
    startBatchProcess(getBackOutBatchProcessType());
    long end = System.currentTimeMillis() + 3000;
    while (System.currentTimeMillis() < end && !isBackOutInProgress())
    {
      try
      {
        //noinspection BusyWait
        Thread.sleep(100);
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag and stops waiting; the final check below still decides
        // whether to report.
        Thread.currentThread().interrupt();
        break;
      }
    }
    // The batch process was already started, so this exception only tells the user the backout
    // will begin shortly; it does not undo the start.
    if (!isBackOutInProgress())
    {
      // If the back out was not started after 3 seconds, display a message that it will start soon.
      throw new UserDisplayableException(new DisplayKey("Java.Database.Rolling.Upgrade.BackoutStartShortly"));
    }
  }

  /**
   * Returns {@code true} if the back out process is running.
   */
  public boolean isProcessToBackOutRunning()
  {
    return isBatchProcessRunning(getBackOutBatchProcessType());
  }

  private BatchProcessType getBackOutBatchProcessType()
  {
    return BatchProcessType.TC_BACKOUTROLLINGUPGRADE.get();
  }

  /**
   * Start to verify that the application upgraded typecodes are still active.
   */
  public void startProcessToVerifyUpgradedTypecodes()
  {
    // The cache is cleared before starting so rows from an earlier run are not shown. The flag is
    // set only after the start succeeds; if the process is already running, startBatchProcess
    // throws and the flag keeps its old value.
    _typecodeUsages = null;
    startBatchProcess(getVerifyUpgradedTypecodesBatchProcessType());
    _typecodeVerificationStarted = true;
  }

  /**
   * Returns {@code true} if the typecode verification has been started here or its process is already running.
   */
  public boolean isTypecodeVerificationStarted()
  {
    if (_typecodeVerificationStarted == null)
    {
      // Resolved once from the batch manager, so a verification already running when this helper
      // was created is treated as started here.
      _typecodeVerificationStarted = isProcessToVerifyUpgradedTypecodesRunning();
    }
    return _typecodeVerificationStarted;
  }

  /**
   * Returns {@code true} if the results of the verify process are ready to display.
   */
  public boolean areVerifyTypecodeResultsReady()
  {
    // Results count as ready once verification has started, here or already running, and the
    // process is no longer running.
    return isTypecodeVerificationStarted() && !isProcessToVerifyUpgradedTypecodesRunning();
  }

  /**
   * Returns {@code true} if the verifyUpgradedTypecodes batch process can be run in the cluster.
   */
  public boolean canRunVerifyTypecodesProcessInCluster()
  {
    return PLDependencies.getBatchProcessManager().canRunProcessInCluster(getVerifyUpgradedTypecodesBatchProcessType());
  }

  /**
   * Returns {@code true} if the verifyUpgradedTypecodes process is currently running.  Includes the start up and executing states.
   */
  public boolean isProcessToVerifyUpgradedTypecodesRunning()
  {
    return isBatchProcessRunning(getVerifyUpgradedTypecodesBatchProcessType());
  }

  /**
   * Returns the percentage of the verifyUpgradedTypecodes batch process that has been completed.  If the batch process is not
   * running, then this returns 100%.  While it is running, 99% or less is returned.
   *
   * @return the percentage of the batch process that has been completed
   */
  public int getVerifyTypecodeCompletePercent()
  {
    // When the process has stopped, 100 is returned without reading its status.
    if (!isProcessToVerifyUpgradedTypecodesRunning())
    {
      return 100;
    }

    int rv = 0;
    ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(getVerifyUpgradedTypecodesBatchProcessType());
    if (status != null)
    {
      Integer expected = status.getOpsExpected();
      Integer completed = status.getOpsCompleted();
      if (expected != null && completed != null)
      {
        // Integer percentage of completed over expected: 150 of 200 gives 75; zero expected, or a
        // missing status or counts, gives 0.
        rv = expected == 0 ? 0 : (completed * 100 / expected);
      }
    }
    // Capped at 99 while running, so 200 of 200 still shows 99 until the process stops and 100 is
    // returned above.
    return rv < 100 ? rv : 99;
  }

  /**
   * Returns the typecode usages reported by the verify process, or an empty list if the results are not ready.
   */
  public List<TypecodeUsageReport> getTypecodeUsages()
  {
    // An empty list returned before results are ready is not cached, so later calls try again.
    // Once loaded, the rows are kept until the next verification start.
    if (_typecodeUsages == null)
    {
      if (!areVerifyTypecodeResultsReady())
      {
        return Collections.emptyList();
      }
      // Loads every TypecodeUsageReport row into a list.
      _typecodeUsages = Lists.newArrayList(Queries.createQuery(TypecodeUsageReport.TYPE).select());
    }
    return _typecodeUsages;
  }

  private BatchProcessType getVerifyUpgradedTypecodesBatchProcessType()
  {
    return BatchProcessType.TC_FINDUSAGESOFUPGRADEDTYPECODES.get();
  }

  /**
   * Executes a BatchProcess
   *
   * @param batchProcessType the type of batch process to start
   */
  private void startBatchProcess(BatchProcessType batchProcessType)
  {
    try
    {
      PLDependencies.getBatchProcessManager().startBatchProcess(batchProcessType, null);
    }
    catch (AlreadyRunningException e)
    {
      // Replaces the already-running exception with a user-visible message; the original exception
      // is not attached.
      throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Web.InternalTools.BatchProcessInfo.Message.AlreadyRunningError"));
    }
  }

  /**
   * Returns {@code true} if the given batch process is starting or executing.
   */
  private boolean isBatchProcessRunning(BatchProcessType batchProcessType)
  {
    // Counts both the starting and executing states as running.
    return PLDependencies.getBatchProcessManager().batchProcessStatus(batchProcessType).isStartingOrExecuting();
  }

  public String getBuildLabel(UpgradeInstance upgradeInstance)
  {
    // A backout shows the build it returns to, which is its source build, while other upgrades
    // show their target build.
    if (upgradeInstance.isReverseMigration())
    {
      return getSourceBuildLabel(upgradeInstance);
    }
    else
    {
      return getTargetBuildLabel(upgradeInstance);
    }
  }

  private String getSourceVersionString(@SuppressWarnings("ParameterCanBeLocal") final UpgradeInstance upgradeInstance)
  {
    boolean isSourceVersionSet = upgradeInstance.getSourcePlMinorVersion() != null;
    // Without a source minor version the suffix is empty, so the source label is the build version
    // followed by a trailing space.
    return !isSourceVersionSet
      ? ""
      : MetadataVersionsPrinter.print(upgradeInstance.asMetadataVersionProviderForSource());
  }

  private String getSourceBuildLabel(UpgradeInstance upgradeInstance)
  {
    return upgradeInstance.getSourceBuildVersion() + " " + getSourceVersionString(upgradeInstance);
  }

  private String getTargetVersionString(@SuppressWarnings("ParameterCanBeLocal") final UpgradeInstance upgradeInstance)
  {
    // Reached only from getTargetBuildLabel after the target build version is known to be set; the
    // target minor version is expected to be set along with it.
    assert upgradeInstance.getTargetPlMinorVersion() != null;

    return MetadataVersionsPrinter.print(upgradeInstance.asMetadataVersionProviderForTarget());
  }

  private String getTargetBuildLabel(UpgradeInstance upgradeInstance)
  {
    // A missing target build version means the database work never started, so the label is either
    // the canceled text or the not-available text.
    if (upgradeInstance.getTargetBuildVersion() == null)
    {
      // Target build fields are not set yet; the database work has not started.
      assert upgradeInstance.getDatabaseStartTime() == null;

      if ( UpgradeStateMachine.getUpgradeStatus(upgradeInstance) == UpgradeStateMachine.UpgradeStatus.CanceledNoDatabaseWorkDone)
      {
        // Canceled case
        return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Version.Canceled");
      }
      else
      {
        // Not applicable case
        return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Version.NotAvailable");
      }
    }
    else
    {
      return upgradeInstance.getTargetBuildVersion() + " " + getTargetVersionString(upgradeInstance);
    }
  }

  public DeferredTaskStatus getDeferredUpgradeStatus(UpgradeInstance upgradeInstance)
  {
    // Order matters: a rolling upgrade is always NotApplicable, even if its deferred-tasks flag is
    // set. Completion is checked before whether the tasks are running.
    if (upgradeInstance.isRolling())
    {
      return DeferredTaskStatus.NotApplicable;
    }
    else if (upgradeInstance.isDefdTasksCompleted())
    {
      return DeferredTaskStatus.Completed;
    }
    else if (!areDeferredTasksRunning(upgradeInstance))
    {
      return DeferredTaskStatus.NotRunning;
    }
    else
    {
      return DeferredTaskStatus.Running;
    }
  }

  private static boolean areDeferredTasksRunning(UpgradeInstance upgradeInstance)
  {
    // The batch status is cluster-wide, not tied to this instance. The instance must also have a
    // nonzero deferred task total for the tasks to count as running.
    return PLDependencies.getBatchProcessManager().batchProcessStatus(BatchProcessType.TC_DEFERREDUPGRADETASKS.get()).isStartingOrExecuting() &&
      upgradeInstance.getTotalNumDefdTasks() != 0;
  }

  /**
   * Pairs each deferred-task state with its display key. isCompleted is true only for Completed,
   * and isError is true only for NotRunning.
   */
  public enum DeferredTaskStatus
  {
    NotApplicable(new DisplayKey("Java.Database.Upgrade.Deferred.NotApplicable"), false, false),
    Completed(new DisplayKey("Button.Yes"), true, false),
    NotRunning(new DisplayKey("Java.Database.Upgrade.Deferred.NotRunning"), false, true),
    Running(new DisplayKey("Java.Database.Upgrade.Deferred.IncompleteUIStatus"), false, false);

    private final DisplayKey _displayKey;
    private final boolean    _isCompleted;
    private final boolean    _isError;

    DeferredTaskStatus(DisplayKey displayKey, boolean completed, boolean error)
    {
      _displayKey = displayKey;
      _isCompleted = completed;
      _isError = error;
    }

    public DisplayKey getDisplayKey()
    {
      return _displayKey;
    }

    public boolean isCompleted()
    {
      return _isCompleted;
    }

    public boolean isError()
    {
      return _isError;
    }
  }

  public String getStatus(UpgradeInstance upgradeInstance)
  {
    UpgradeStateMachine.UpgradeStatus upgradeStatus = UpgradeStateMachine.getUpgradeStatus(upgradeInstance);
    // DatabaseWorkInProgress and DatabaseWorkDone share one text, and reverse migrations choose
    // the backout wording. Any status not listed throws.
    switch (upgradeStatus)
    {
      case NewInstall:
        return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.New");
      case Started:
        if (upgradeInstance.isReverseMigration())
        {
          return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.BackOutStarted");
        }
        else
        {
          return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.UpgradeStarted");
        }
      case DatabaseWorkInProgress:
      case DatabaseWorkDone:
        if (upgradeInstance.isReverseMigration())
        {
          return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.BackOutInProgress");
        }
        else
        {
          return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.UpgradeInProgress");
        }
      case CanceledNoDatabaseWorkDone:
        return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.Canceled");
      case Completed:
        if (upgradeInstance.isReverseMigration())
        {
          return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.BackOutCompleted");
        }
        else
        {
          return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.Upgraded");
        }
      case BackedOut:
        return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Status.BackedOut");
      default:
        throw new IllegalStateException("Unknown upgrade status: " + upgradeStatus);
    }
  }

  public String getType(UpgradeInstance upgradeInstance)
  {
    // Checked in order: a backout first, then a missing source minor version means a fresh
    // install, then rolling versus full.
    if (upgradeInstance.isReverseMigration())
    {
      return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Type.BackOut");
    }

    if(upgradeInstance.getSourcePlMinorVersion() == null)
    {
      return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Type.Install");
    }

    if (upgradeInstance.isRolling())
    {
      return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Type.Rolling");
    }
    else
    {
      return gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Type.Full");
    }
  }

  /**
   * Gets a list of the servers which are not equivalent to the current configuration server.
   *
   * @return a list of the servers which are not equivalent to the current configuration server
   */
  public List<String> getActiveServersNotEquivalentToCurrentConfiguration()
  {
    List<ClusterMemberData> activeMembers = ClusterMemberDataInternalMethods.Finder.findActiveMembers();
    // Keeps active members whose stored compatibility-with-source string differs from the local
    // verification result's toString. It returns their server IDs, and the local result is fetched
    // again for each member inside the filter.
    return activeMembers.stream()
      .filter(memberData ->
        ! memberData.getCompatibilityWithSource().equals(LocalConfigurationProvider
          .getLocalConfigurationProvider()
          .getVerificationResultAgainstSource()
          .toString()))
      .map(ClusterMemberData::getServerId)
      .collect(Collectors.toList());
  }
}
