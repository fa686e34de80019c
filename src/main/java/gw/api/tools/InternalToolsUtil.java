/*
 * Static dev-mode tools for a running server: reloading PCF pages and Gosu classes while keeping
 * the user's current location, reloading workflow, display names and templates, flushing caches,
 * reconnecting the cluster, driving JProfiler by reflection and starting batch processes. Several
 * operations write a readable outcome into the shared LAST_RESULT string and also return it. A PCF
 * reload follows a fixed order. First, saveCurrentLocation clears the navigator and returns its
 * state. Next, reloadPCFs reloads languages, locale config and the PCF service inside a system
 * transaction. Last, restoreCurrentLocation runs in a finally block, so the page is rebuilt even
 * if the reload throws. PCF reloads are skipped unless reloading is supported, the server is in
 * dev mode and internal tools are enabled.
 */
package gw.api.tools;

import com.elnovio.commons.metadata.i18n.CountryConfigFactory;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.batchprocessing.BatchProcessManager;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoaderImpl;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.gosu.util.TemplateRenderer;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.util.StudioCommunicationClient;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettingsCache;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorReloadState;
import com.elnovio.pl.web.widget.WebMessage;

import gw.api.locale.DisplayKey;
import gw.api.util.LocationUtil;
import gw.config.CommonServices;
import gw.lang.reflect.gs.ReloadResults;
import gw.pl.util.GWRunnable;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

import typekey.BatchProcessType;

/**
 * All members are static, and the only mutable state shared between calls is LAST_RESULT.
 */
public class InternalToolsUtil {
  private static final Logger LOGGER = PLLoggerCategory.UI;

  /**
   * Marker kept in LAST_RESULT after a successful PCF reload; reloadPCFs tests for it by identity,
   * so only this exact constant counts as success there.
   */
  private static final String SUCCESS_TEXT = "RELOAD UI SUCCEEDED";
  /**
   * Upper bound for runBatchProcess polling: 10000 ms checked every 500 ms gives about 20 status
   * checks.
   */
  private static final int MAX_WAIT_TIME_MS = 10000;
  /**
   * Outcome text of the last tool action, shared by all callers and overwritten by each method
   * that sets it; null until one of them runs.
   */
  protected static String LAST_RESULT;

  public static String getLastResult() {
    return LAST_RESULT;
  }

  public static void flushGlobalCaches() {
    PLDependencies.getGlobalCache().flushCaches();
  }

  /**
   * Asks the cluster channel to refresh its members; any exception becomes a localized message
   * carrying the exception text instead of propagating.
   */
  public static String reconnectToCluster() {
    String result;
    try {
      ServerDependencies.getClusterChannel().refreshClusterMembers();
      result = DisplayKey.get("Java.InternalTools.InfoPages.Cluster.Reconnected");
    } catch (Exception e) {
      result = DisplayKey.get("Java.InternalTools.InfoPages.Cluster.Reconnection.Exception", e.toString());
    }
    return result;
  }

  /**
   * Reloads display keys and locale config, then PCFs and Gosu classes, and maps the outcome to a
   * message. Returns SUCCESS_TEXT on success and the failure text otherwise. A
   * UserDisplayableException raised inside is rethrown for the caller to show, while any other
   * Throwable is logged and turned into a status message.
   */
  private static String reloadPCFs() {
    try {
      LOGGER.debug("RELOADING UI CONFIGURATION:");
      LOGGER.debug("Reload display keys...");
      (PLDependencies.getLanguages()).reload();
      LOGGER.debug("Reload page service...");
      CountryConfigFactory.clear();
      GWLocale.clear();

      // One-slot array lets the anonymous runnable hand its result back, since it can only capture
      // final locals; the slot stays null if the runnable never assigns it.
      final ReloadResults[] results = new ReloadResults[1];
      ServerDependencies.getTransactionManager().executeInJoinedThread(
        new SystemServiceTransaction(
          new GWRunnable() {
            public void run() throws Exception {
              results[0] = reloadPCFsAndGosuClasses();
            }
          }
        ), null);
      Navigator navigator = PLDependencies.getNavigator();
      // With no navigator, the auto-save and tab bar caches are simply left alone.
      if (navigator != null) {
        navigator.getAutoSaveCache().clearAll();
        navigator.clearTabBarCache();
      }

      if (results[0] != null && results[0].getStatus() == ReloadResults.ReloadStatus.SUCCESS) {
        PLLoggerCategory.SERVER_RUNLEVEL.info("PCFs reloaded.");
        LAST_RESULT = SUCCESS_TEXT;
      } else {
        // On any non-success, missing prerequisites are reported first: a VM version without
        // "dcevm" or a runtime without the attach API yields a user-facing exception, and the
        // reload status is never examined.
        if (!isRunningDCEVM()) {
          throw new UserDisplayableException(DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingNoDCEVM"));
        }
        if (!isToolsJarAvailable()) {
          throw new UserDisplayableException(DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingNoToolsJar"));
        }
        // A null slot means no result was produced, reported the same way as NOT_ATTEMPTED.
        if (results[0] == null) {
          LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingNotAttempted");
        } else {
          // Rejection and error statuses also list the classes involved, sorted and one per line,
          // via concatClassNames.
          switch (results[0].getStatus()) {
            case NOT_ATTEMPTED:
              LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingNotAttempted");
              break;
            case PARSE_FAILURE:
              LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingParseFailure", results[0].getErrorMessage());
              break;
            case REDEFINE_REJECTED:
              LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingRedefineRejected", results[0].getErrorMessage(), concatClassNames(results[0].getClassNames()));
              break;
            case REDEFINE_ERROR:
              LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingRedefineError", results[0].getErrorMessage(), concatClassNames(results[0].getClassNames()));
              break;
            case OTHER_ERROR:
              LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingOtherError", results[0].getErrorMessage(), concatClassNames(results[0].getClassNames()));
              break;
            // An unlisted status throws here, and the Throwable handler below turns that into the
            // generic status message.
            default:
              throw new IllegalArgumentException(DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingUnexpected", results[0].getStatus()));
          }
        }
      }
    } catch (UserDisplayableException e) {
      // exceptions raised by the caller will be displayed to the user, so don't repeat them here.
      throw e;
    } catch (Throwable t) {
      LOGGER.error("Error during reload UI", t);
      LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingStatus", t.getClass(), t.getLocalizedMessage());
    }

    // Identity holds only when the success branch assigned the SUCCESS_TEXT constant itself; the
    // localized failure texts are separate strings.
    boolean success = (LAST_RESULT == SUCCESS_TEXT);
    // Saved because reloadUI overwrites LAST_RESULT. On failure it is written back afterward so
    // the failure text survives; on success LAST_RESULT keeps reloadUI's message while the caller
    // still gets SUCCESS_TEXT.
    String result = LAST_RESULT;
    if (!success) {
      LOGGER.error(LAST_RESULT);
    }
    // Runs on both outcomes; outside dev mode it throws a UserDisplayableException that is not
    // caught here.
    reloadUI();
    if (!success) {
      LAST_RESULT = result;
    }
    return success ? SUCCESS_TEXT : result;
  }

  private static boolean isRunningDCEVM() {
    // Detects DCEVM by a "dcevm" substring in java.vm.version; a missing property counts as not
    // running it.
    String vmVersion = System.getProperty("java.vm.version");
    return ((vmVersion != null) && (vmVersion.contains("dcevm")));
  }

  private static boolean isToolsJarAvailable() {
    try {
      // Only loading the attach API class is attempted, to see whether the JDK tools are on the
      // classpath; it is never used.
      Class.forName("com.sun.tools.attach.VirtualMachine");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * Sorts the given list in place, then joins with newlines, so [b.B, a.A] becomes "a.A" and "b.B"
   * on two lines.
   */
  private static String concatClassNames(List<String> classNames) {
    Collections.sort(classNames);
    return CollectionUtil.join(classNames, "\n");
  }

  /**
   * Runs inside the system transaction started by reloadPCFs; an exception is printed and wrapped
   * in an OTHER_ERROR result with an empty class name list.
   */
  private static ReloadResults reloadPCFsAndGosuClasses() {
    try {
      // explicitly flush the file system cache for the gosu classloading
      // system so that changed PCFs are noticed.
      CommonServices.getFileSystem().clearAllCaches();

      return PLDependencies.getPCFService().reload();
    } catch (Exception e) {
      e.printStackTrace();
      return new ReloadResults(
          ReloadResults.ReloadStatus.OTHER_ERROR,
          Collections.EMPTY_LIST,
          e.getLocalizedMessage());
    }
  }

  /**
   * Asks the connected Studio to open the class behind the root of the top page location; outside
   * dev mode it throws with the Editing text as the message.
   */
  public static void editCurrentLocationInStudio() {
    verifyInternalToolActionAllowed(DisplayKey.get("Java.InternalTools.InfoPages.Editing"));
    Location location = PLDependencies.getWebController().getNavigator().getTopLocation();
    StudioCommunicationClient.instance().askStudioToEditType(location.getLocationConfig().getRoot().getClassName());
  }

  private static boolean reloadPCFsDisabled() {
    // True when any of the three conditions fails: PCF reload unsupported, server not in dev mode,
    // or internal tools disabled.
    return !InternalTools.isPcfReloadSupported() || !PLDependencies.getServerMode().isDev() || !InternalTools.isEnabled();
  }

  public static void reloadPCFsAndCurrentLocation() {
    if (reloadPCFsDisabled()) {
      PLLoggerCategory.UI.info(DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingDisabled"));
      return;
    }
    // Navigator state is captured before the reload and restored in the finally block, so the user
    // returns to the same page even when reloadPCFs throws.
    NavigatorReloadState navigatorReloadState = saveCurrentLocation();
    String result;
    try {
      result = reloadPCFs();
    } finally {
      restoreCurrentLocation(navigatorReloadState);
    }
    // A result equal to SUCCESS_TEXT adds a request-scoped info message; any other text is shown
    // as an error message on the top location.
    if (SUCCESS_TEXT.equals(result)) {
      LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingSuccess"));
    } else {
      PLDependencies.getNavigator().getTopLocation().getWebMessageContext().addMessage(
          new WebMessage(null, new UserDisplayableException(result)));
    }
  }

  public static boolean reloadCurrentLocationIfPCFServiceReloadedExternally() {
    // Equal generations mean the PCF service has not been reloaded since the navigator loaded its
    // config, so nothing happens; otherwise the location is saved and restored at once and an info
    // message is added.
    if (PLDependencies.getPCFService().getConfigGeneration() == PLDependencies.getNavigator().getPcfConfigurationGeneration()) {
      return false;
    }
    restoreCurrentLocation(saveCurrentLocation());
    LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Java.InternalTools.InfoPages.PcfExternalReload"));
    return true;
  }

  private static NavigatorReloadState saveCurrentLocation() {
    WebSession session = PLDependencies.getWebController().getSession();

    IteratorWidgetSettingsCache iteratorSettingsCache = session.getIteratorSettingsCache();
    //We wait until the last forward has been done before flushing the iterator settings cache.
    //Otherwise, those settings are flushed and can't be found when the page is finally displayed.
    iteratorSettingsCache.refreshed();

    // We must only reload the current view. Reloading everything breaks too many rules because each view has its
    // own container and these are not reliably recreated and referenced appropriately by things that hold onto them.
    // This clear must be performed after refreshing the iterator settings cache.
    return PLDependencies.getNavigator().clearForPcfReload();
  }

  private static void restoreCurrentLocation(NavigatorReloadState navigatorReloadState) {
    PLDependencies.getNavigator().restoreAfterPcfReload(navigatorReloadState);
  }

  /**
   * Reloads the workflow engine and, only when verification succeeds, starts the workflow batch
   * schedule and appends a started line to the message. Exceptions are logged under the workflow
   * category and turned into "class - message" text.
   */
  public static String reloadWorkflowEngine() {
    try {
      PLDependencies.getWorkflowEngine().reload(true);
      if (PLDependencies.getWorkflowEngine().verificationSucceeded()) {
        LAST_RESULT = DisplayKey.get("Java.ReloadWorkflowEngine.Succeeded");
        PLDependencies.getScheduler().startSchedule(BatchProcessType.TC_WORKFLOW.get());   // start workflow batch process
        LAST_RESULT += "\n" + DisplayKey.get("Java.Scheduler.Started", BatchProcessType.TC_WORKFLOW.get());
      } else {
        LAST_RESULT = DisplayKey.get("Java.ReloadWorkflowEngine.Failed");
      }
    } catch (Exception e) {
      PLLoggerCategory.SERVER_WORKFLOW.error("", e);
      LAST_RESULT = e.getClass() + " - " + e.getLocalizedMessage();
    }
    return LAST_RESULT;
  }

  /**
   * Re-initializes display names; a failure is returned as the exception class and message instead
   * of being thrown.
   */
  public static String reloadDisplayNames() {
    try {
      DisplayNamesLoaderImpl.init();
      LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.DisplayNameReloadSuccess");
    } catch (Exception e) {
      LAST_RESULT = e.getClass() + " - " + e.getLocalizedMessage();
    }
    return LAST_RESULT;
  }

  /**
   * After the dev-mode check this sets only the status text; the try covers the display key
   * lookup, whose failure is logged and replaced by the failure text.
   */
  public static String reloadUI() {
    verifyInternalToolActionAllowed(DisplayKey.get("Java.InternalTools.InfoPages.Reloading"));
    try {
      LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.ReloadUISuccess");
    } catch (Throwable t) {
      PLLoggerCategory.UI.error("Error during reload UI", t);
      LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.ReloadUIFailure", t.getClass(), t.getLocalizedMessage());
    }
    return LAST_RESULT;
  }

  public static String clearGosuTemplateCache() {
    TemplateRenderer.instance().clearCache();
    LAST_RESULT = DisplayKey.get("Java.InternalTools.InfoPages.GosuCacheCleared");
    return LAST_RESULT;
  }

  public static void resetGlobalCacheStatistics() {
    PLDependencies.getGlobalCache().resetCacheStatistics();
  }

  // JProfiler utility
  public static boolean isJProfilerAvailable() {
    // The JProfiler agent is detected only by whether its controller class can be loaded.
    try {
      Class.forName("com.jprofiler.agent.Controller");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * Maps an action name to static calls on the JProfiler controller, made through reflection so
   * there is no compile-time dependency on the agent. Recognized names are startmemory, startcpu,
   * startthread, stopAndRestartCPUAndThread, stop and dump; anything else returns an
   * unknown-command message, and reflection failures return an unknown-error message instead of
   * throwing.
   */
  public static String doJProfilerAction(String action) {
    String message;
    Class jprofilerClazz;
    try {
      jprofilerClazz = Class.forName("com.jprofiler.agent.Controller");
    } catch (ClassNotFoundException e) {
      return DisplayKey.get("Java.InternalTools.JProfiler.JProfilerNotLoadedClassNotFound", e.getLocalizedMessage());
    }

    if (jprofilerClazz != null) {
      try {
        if ("startmemory".equals(action)) {
          message = DisplayKey.get("Java.InternalTools.JProfiler.AllocationProfilingReStarted");
          Method method = jprofilerClazz.getMethod("startAllocRecording", boolean.class);
          // The controller methods are static, so the receiver is null; Boolean.TRUE is the single
          // boolean argument.
          method.invoke(null, Boolean.TRUE);
        } else if ("startcpu".equals(action)) {
          message = DisplayKey.get("Java.InternalTools.JProfiler.CPUProfilingReStarted");
          Method method = jprofilerClazz.getMethod("startCPURecording", boolean.class);
          method.invoke(null, Boolean.TRUE);
        } else if ("startthread".equals(action)) {
          message = DisplayKey.get("Java.InternalTools.JProfiler.ThreadProfilingReStarted");
          Method method = jprofilerClazz.getMethod("startThreadProfiling");
          method.invoke(null);
        } else if ("stopAndRestartCPUAndThread".equals(action)) {
          // Stops all three recordings first, then restarts only thread and CPU recording, leaving
          // allocation recording off.
          message = DisplayKey.get("Java.InternalTools.JProfiler.StoppedAndRestartedThreadAndCPUProfiling");
          stopAll(jprofilerClazz);
          Method method = jprofilerClazz.getMethod("startThreadProfiling");
          method.invoke(null);
          method = jprofilerClazz.getMethod("startCPURecording", boolean.class);
          method.invoke(null, Boolean.TRUE);
        } else if ("stop".equals(action)) {
          message = DisplayKey.get("Java.InternalTools.JProfiler.ProfilerStopped");
          stopAll(jprofilerClazz);
        } else if ("dump".equals(action)) {
          String dumpLocation = dumpProfiler(jprofilerClazz);
          message = DisplayKey.get("Java.InternalTools.JProfiler.ProfilerSnapshotDumpedTo", dumpLocation);
        } else {
          message = DisplayKey.get("Java.InternalTools.JProfiler.UnknownCommand", action);
        }
      } catch (NoSuchMethodException e) {
        message = DisplayKey.get("Java.InternalTools.JProfiler.UnknownError", e.getLocalizedMessage());
      } catch (IllegalAccessException e) {
        message = DisplayKey.get("Java.InternalTools.JProfiler.UnknownError", e.getLocalizedMessage());
      } catch (InvocationTargetException e) {
        message = DisplayKey.get("Java.InternalTools.JProfiler.UnknownError", e.getLocalizedMessage());
      }
    } else {
      message = DisplayKey.get("Java.InternalTools.JProfiler.JProfilerNotLoadedNull");
    }
    return message;
  }

  /**
   * Stops allocation, CPU and thread recording in that order; if one method is missing, the
   * remaining stops are skipped by the exception.
   */
  private static void stopAll(Class jprofilerClazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    Method method = jprofilerClazz.getMethod("stopAllocRecording");
    method.invoke(null);
    method = jprofilerClazz.getMethod("stopCPURecording");
    method.invoke(null);
    method = jprofilerClazz.getMethod("stopThreadProfiling");
    method.invoke(null);
  }

  private static String dumpProfiler(Class jprofilerClazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    // The snapshot directory comes from the JMeterSnapshotLocation system property; empty or unset
    // means the working directory.
    String profilerFileString = System.getProperty("JMeterSnapshotLocation", "");
    File profilerFile;
    Date date = Calendar.getInstance().getTime();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    // Dots in the server ID become underscores, so server ID "app.node1" gives "app_node1_"
    // followed by the yyyy_MM_dd_HH_mm_ss time and ".jps".
    String hostName = PLDependencies.getEnvironment().getServerId().replaceAll("\\.", "_");
    String profilerFileName = hostName + "_" + formatter.format(date) + ".jps";

    if (profilerFileString.length() == 0) {
      profilerFile = new File(profilerFileName).getAbsoluteFile();
    } else {
      // A '/' separator joins directory and file name; the absolute path is what gets returned and
      // shown to the user.
      profilerFile = new File(profilerFileString + '/' + profilerFileName).getAbsoluteFile();
    }

    Method method = jprofilerClazz.getMethod("saveSnapshot", File.class);
    method.invoke(null, profilerFile);

    return profilerFile.getPath();
  }

  /**
   * Starts the batch process and polls its status every 500 ms for up to MAX_WAIT_TIME_MS. A
   * reported success sets a succeeded status and returns early; on timeout the status says it is
   * still running, and an already-running process is reported without waiting.
   */
  public static void runBatchProcess(BatchProcessType batchProcessType, InternalToolsStatus status) {
    try {
      BatchProcessManager batchProcessManager = PLDependencies.getBatchProcessManager();
      ProcessID processID = batchProcessManager.startBatchProcess(batchProcessType, null);

      long startTime = PLDependencies.getSystemClock().currentTimeMillis();
      while (PLDependencies.getSystemClock().currentTimeMillis() < (startTime + MAX_WAIT_TIME_MS)) {
        // Comparing from Boolean.TRUE treats a null success value as not yet succeeded.
        if (Boolean.TRUE.equals(batchProcessManager.batchProcessStatus(processID).getSuccess())) {
          status.setStatus(batchProcessType + " process succeeded");
          return;
        }

        try {
          // An interrupt only ends this sleep early; polling continues until the deadline.
          Thread.sleep(500);
        } catch (InterruptedException e) {
          // Ignore
        }
      }

      status.setStatus("Running "+batchProcessType+" process");
    } catch (AlreadyRunningException are) {
      status.setStatus(batchProcessType+" process already running");
    }
  }
  /**
   * Reach out of our sand box and look for changes in the file system or class loader to reload the PCFs from.
   */
  public static void reloadPCFServiceFromExternalSource() {
    // Same guard as reloadPCFsAndCurrentLocation, but the navigator location is neither saved nor
    // restored and the result text is discarded.
    if (reloadPCFsDisabled()) {
      PLLoggerCategory.UI.info(DisplayKey.get("Java.InternalTools.InfoPages.PcfReloadingDisabled"));
      return;
    }
    reloadPCFs();
  }

  /**
   * Throws a UserDisplayableException whose message is the given action text when the server is
   * not in dev mode; returns quietly in dev mode.
   */
  public static void verifyInternalToolActionAllowed(String action){
    if(!PLDependencies.getServerMode().isDev()){
      throw new UserDisplayableException(action);
    }
  }

}
