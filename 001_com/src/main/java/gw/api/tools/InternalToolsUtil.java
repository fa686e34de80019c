/*
 * Static actions behind an internal tools page: reloading display keys, PCFs, web templates,
 * workflow and display names, plus clearing caches, resetting statistics, reconnecting to the
 * cluster, driving a profiler agent by reflection and starting batch processes. Most reload
 * actions store a readable outcome in the shared LAST_RESULT and also return it, catching failures
 * rather than throwing them. Several actions first call verifyInternalToolActionAllowed, which
 * throws a user-displayable error outside dev mode. An externally triggered PCF reload raises a
 * flag under RELOAD_SYNC, and wasPCFServiceReloadedExternally clears that flag the first time it
 * reports it.
 */
package gw.api.tools;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.batchprocessing.BatchProcessManager;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoaderImpl;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.gosu.util.TemplateRenderer;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.util.StudioCommunicationClient;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.util.GWRunnable;

import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jgroups.ChannelException;

public class InternalToolsUtil
{
  private static final LoggerCategory LOGGER = PLLoggerCategory.UI;
  /**
   * reloadPCFsAndCurrentLocation compares against this marker to tell success from a failure
   * message, so both sides change together.
   */
  private static final String SUCCESS_TEXT = "RELOAD UI SUCCEEDED";
  /**
   * Upper bound for polling in runBatchProcess; with the 500 ms sleep this allows about 20 status
   * checks.
   */
  private static final int MAX_WAIT_TIME_MS = 10000;


  /**
   * Holds only the outcome of the latest action that sets it. The cluster reconnect, cache
   * flushes, statistics resets, profiler actions and batch runs never write it.
   */
  protected static String LAST_RESULT;

  /**
   * Set by reloadPCFServiceFromExternalSource and cleared by wasPCFServiceReloadedExternally.
   */
  private static boolean _wasPCFServiceReloadedExternally;
  private static final Object RELOAD_SYNC = new Object();

  public static String getLastResult()
  {
    return LAST_RESULT;
  }

  public static void flushGlobalCaches()
  {
    PLDependencies.getGlobalCache().flushCaches();
  }

  /**
   * Reports the outcome as text instead of throwing. Only ChannelException is caught, and
   * LAST_RESULT is left unchanged.
   */
  public static String reconnectToCluster()
  {
    String result;

    try
    {
      ServerDependencies.getClusterChannel().disconnectAndReconnect();
      result = "Disconnected and reconnected successfully";
    }
    catch (ChannelException e)
    {
      result = "ChannelException Error during disconnection & reconnect to cluster: "+e.toString();
    }

    return result;
  }

  /**
   * The dev-mode check sits outside the try, so its exception reaches the caller. The steps then
   * run in order: display keys, a type system refresh, the PCF service reload, and finally
   * clearing the navigator caches so open tabs pick up the new definitions. Any Throwable is
   * logged and turned into "RELOAD UI FAILED" with its class and message.
   */
  public static String reloadPCFs()
  {
    //Protect against this being called in non-dev environments
    verifyInternalToolActionAllowed("Reloading PCFs");

    try
    {
      LOGGER.debug("RELOADING UI CONFIGURATION:");
      LOGGER.debug("Reload display keys...");
      PLDependencies.getLocales().reload();
      LOGGER.debug("Reload page service...");
      TypeSystem.refresh(true);
      // The PCF service reload is wrapped in a SystemServiceTransaction and handed to the
      // transaction manager's executeInJoinedThread.
      ServerDependencies.getTransactionManager().executeInJoinedThread(
          new SystemServiceTransaction(new GWRunnable()
          {
            public void run() throws Exception
            {
              PLDependencies.getPCFService().reload();
            }
          }), null
      );
      //Clear cache to ensure all the tabs pick up the new pcf values
      Navigator navigator = PLDependencies.getNavigator();
      // Cache clearing is skipped when no navigator is available.
      if (navigator != null)
      {
        navigator.getAutoSaveCache().clearAll();
        navigator.clearTabBarCache();
      }
      PLLoggerCategory.SERVER_RUNLEVEL.info("PCFs reloaded.");
      LAST_RESULT = SUCCESS_TEXT;
    }
    catch (Throwable t)
    {
      LOGGER.error("Error during reload UI", t);
      LAST_RESULT = "RELOAD UI FAILED: " + t.getClass() + " - " + t.getMessage();
    }

    return LAST_RESULT;
  }

  public static void editCurrentLocationInStudio()
  {
    verifyInternalToolActionAllowed("Editing this page");
    Location location = PLDependencies.getWebController().getNavigator().getTopLocation();
    // Asks the studio client to open the Gosu class named by the top location's config.
    StudioCommunicationClient.instance().askStudioToEditType(location.getLocationConfig().getGosuClassName());
  }

  /**
   * Both the dev-mode check and the permission check run before anything is reloaded. The main
   * frame's destination is captured before the reload, so the page can be rebuilt from a copy
   * afterwards. A failed reload still navigates, then shows the failure text as a web message on
   * the new top location.
   */
  public static void reloadPCFsAndCurrentLocation()
  {
    verifyInternalToolActionAllowed("Reloading PCFs");

    if (!InternalTools.isEnabled())
    {
      throw new InsufficientPermissionException("reloadPCFs");
    }

    Destination dest = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getBaseLocation().getDestination();
    String result = reloadPCFs();
    PLDependencies.getNavigator().go(FrameType.MAIN, dest.copy());
    if(!SUCCESS_TEXT.equals(result))
    {
      PLDependencies.getNavigator().getTopLocation().getWebMessageContext().addMessage( new WebMessage( null, new UserDisplayableException( result ) ) );
    }
  }

  /**
   * Navigates the main frame to a copy of its base location's destination. Does nothing when there
   * is no base location.
   */
  public static void reloadCurrentLocation()
  {
    Navigator navigator = PLDependencies.getNavigator();
    Location location = navigator.getFrame(FrameId.MAIN).getBaseLocation();
    if( location != null )
    {
      navigator.go(FrameType.MAIN, location.getDestination().copy());
    }
  }

  /**
   * When verification succeeds, the result is the success label followed, on a new line, by the
   * message from starting the workflow schedule. If that message is null, a localized "started"
   * label is used instead. A failed verification yields only the failure label and starts no
   * schedule. Exceptions are logged to the workflow category and reported as their class and
   * message.
   */
  public static String reloadWorkflowEngine()
  {
    try
    {
      PLDependencies.getWorkflowEngine().reload(true);
      if (PLDependencies.getWorkflowEngine().verificationSucceeded())
      {
        LAST_RESULT = PLDisplayKeys.Java_ReloadWorkflowEngine_Succeeded.localize();
        String msg = PLDependencies.getBatchProcessManager().startSchedule(BatchProcessType.TC_WORKFLOW.get());
        if (msg == null)
          msg = PLDisplayKeys.Java_Scheduler_Started.localize(BatchProcessType.TC_WORKFLOW.get());
        LAST_RESULT += "\n" + msg;
      }
      else
      {
        LAST_RESULT = PLDisplayKeys.Java_ReloadWorkflowEngine_Failed.localize();
      }
    }
    catch( Exception e )
    {
      PLLoggerCategory.SERVER_WORKFLOW.error( e );
      LAST_RESULT = e.getClass() + " - " + e.getMessage();
    }
    return LAST_RESULT;
  }


  /**
   * Reports "Success" or the exception's class and message. There is no dev-mode check here.
   */
  public static String reloadDisplayNames()
  {
    try
    {
      DisplayNamesLoaderImpl.init();
      LAST_RESULT = "Success";
    }
    catch( Exception e )
    {
      LAST_RESULT = e.getClass() + " - " + e.getMessage();
    }
    return LAST_RESULT;
  }

  /**
   * The dev-mode check throws before the try. A failure of the template reload itself is logged
   * and reported, not thrown.
   */
  public static String reloadUI()
  {
    verifyInternalToolActionAllowed("Reloading the UI");

    try
    {
      PLDependencies.getWebTemplateRenderer().reload();
      LAST_RESULT = "RELOADED WEB TEMPLATES";
    }
    catch (Throwable t)
    {
      PLLoggerCategory.UI.error( "Error during reload UI", t);
      LAST_RESULT = "RELOAD WEB TEMPLATES FAILED: " + t.getClass() + " - " + t.getMessage();
    }

    return LAST_RESULT;
  }


  /**
   * Sets and returns the fixed message; if clearCache throws, the exception propagates and
   * LAST_RESULT keeps its old value.
   */
  public static String clearGosuTemplateCache()
  {
    TemplateRenderer.instance().clearCache();
    LAST_RESULT = "GOSU TEMPLATE CACHE CLEARED";
    return LAST_RESULT;
  }

  public static void resetGlobalCacheStatistics()
  {
    PLDependencies.getGlobalCache().resetCacheStatistics();
  }

  public static void resetDatabaseInfo()
  {
    DatabaseDependencies.getDatabaseStatistics().reset();
  }

  /**
   * With JProfiler enabled this will start/stop the recording of
   * cpu, memory, or thread information, or dump a snapshot of the profiler.
   * Any other action yields an "unknown command" message.
   *
   * By default the snapshot file is generated in the current user directory ("user.dir").
   * Use the system property "JMeterSnapshotLocation" to override this location
   * in the App Server configuration.
   *
   * @param action Can be startmemory, startcpu, startthread, stopAndRestartCPUAndThread, stop, dump
   */
  public static String doJProfilerAction(String action)
  {
    Class jmeterClazz;
    String message;

    try
    {
      // The controller class is looked up by name. If it cannot be found, the localized not-loaded
      // message is returned at once.
      jmeterClazz = Class.forName("com.jprofiler.agent.Controller");
    }
    catch (ClassNotFoundException e)
    {
        return PLDisplayKeys.Java_InternalTools_JProfiler_JProfilerNotLoadedClassNotFound.localize(e.getMessage());
    }

    if (jmeterClazz != null)
    {
      try
      {
        // Commands match case-sensitively through equals, so a null or misspelled action falls
        // through to the unknown-command branch.
        if("startmemory".equals(action))
        {
          // The message is set before the invoke; if the invoke throws, the catch blocks below
          // replace it with error text.
          message = PLDisplayKeys.Java_InternalTools_JProfiler_AllocationProfilingReStarted.localize();
          Method method = jmeterClazz.getMethod("startAllocRecording", boolean.class);
          method.invoke (null, Boolean.TRUE);
        }
        else if("startcpu".equals(action))
        {
          message = PLDisplayKeys.Java_InternalTools_JProfiler_CPUProfilingReStarted.localize();
          Method method = jmeterClazz.getMethod("startCPURecording", boolean.class);
          method.invoke (null, Boolean.TRUE);
        }
        else if("startthread".equals(action))
        {
          message = PLDisplayKeys.Java_InternalTools_JProfiler_ThreadProfilingReStarted.localize();
          Method method = jmeterClazz.getMethod("startThreadProfiling");
          method.invoke (null);
        }
        else if("stopAndRestartCPUAndThread".equals(action))
        {
          message = PLDisplayKeys.Java_InternalTools_JProfiler_StoppedAndRestartedThreadAndCPUProfiling.localize();
          // Stops all three recordings, then restarts thread profiling and CPU recording;
          // allocation recording stays off.
          stopAll(jmeterClazz);

          Method method = jmeterClazz.getMethod("startThreadProfiling");
          method.invoke (null);
          method = jmeterClazz.getMethod("startCPURecording", boolean.class);
          method.invoke (null, Boolean.TRUE);
        }
        else if("stop".equals(action))
        {
          message = PLDisplayKeys.Java_InternalTools_JProfiler_ProfilerStopped.localize();
          stopAll(jmeterClazz);
        }
        else if("dump".equals(action))
        {
          String dumpLocation = dumpProfiler(jmeterClazz);
          message = PLDisplayKeys.Java_InternalTools_JProfiler_ProfilerSnapshotDumpedTo.localize(dumpLocation);
        }
        else
        {
          message = PLDisplayKeys.Java_InternalTools_JProfiler_UnknownCommand.localize(action);
        }
      }
      catch (NoSuchMethodException e)
      {
        message = PLDisplayKeys.Java_InternalTools_JProfiler_UnknownError.localize(e.getMessage());
      }
      catch (IllegalAccessException e)
      {
        message = PLDisplayKeys.Java_InternalTools_JProfiler_UnknownError.localize(e.getMessage());
      }
      catch (InvocationTargetException e)
      {
        message = PLDisplayKeys.Java_InternalTools_JProfiler_UnknownError.localize(e.getMessage());
      }
    }
    else
    {
      message = PLDisplayKeys.Java_InternalTools_JProfiler_JProfilerNotLoadedNull.localize();
    }

    return message;
  }

  /**
   * Stops allocation, CPU and thread recording in that order. The first failing call skips the
   * rest.
   */
  private static void stopAll(Class jmeterClazz)
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
    Method method = jmeterClazz.getMethod("stopAllocRecording");
    method.invoke(null);
    method = jmeterClazz.getMethod("stopCPURecording");
    method.invoke(null);
    method = jmeterClazz.getMethod("stopThreadProfiling");
    method.invoke(null);
  }

  /**
   * The file name is the server id with dots turned into underscores, then the timestamp down to
   * the second, then ".jps"; for example, id "a.b" gives "a_b_<timestamp>.jps". With no
   * JMeterSnapshotLocation property the file resolves against the working directory; otherwise the
   * name is joined to that location with "/". Returns the absolute path.
   */
  private static String dumpProfiler(Class jmeterClazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
    String profilerFileString = System.getProperty("JMeterSnapshotLocation", "");
    Date date = Calendar.getInstance().getTime();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    String hostName = InitTab.getInstance().getEnvironment().getServerId().replaceAll("\\.", "_");
    String profilerFileName = hostName + "_" + formatter.format(date) + ".jps";
    File profilerFile;
    if(profilerFileString.length() == 0)
    {
      profilerFile = (new File(profilerFileName)).getAbsoluteFile();
    }
    else
    {
      profilerFile = (new File(profilerFileString + "/" + profilerFileName)).getAbsoluteFile();
    }
    Method method = jmeterClazz.getMethod("saveSnapshot", File.class);
    method.invoke(null, profilerFile);
    return profilerFile.getPath();
  }


  /**
   * Starts the process, then checks its status every 500 ms for up to MAX_WAIT_TIME_MS. Success
   * within that window is reported immediately; otherwise the status says the process is still
   * running. The outcome goes to the given status object, not LAST_RESULT.
   */
  public static void runBatchProcess(BatchProcessType batchProcessType, InternalToolsStatus status)
  {
    try
    {
      //Start the requested process
      BatchProcessManager batchProcessManager = PLDependencies.getBatchProcessManager();
      ProcessID processID = batchProcessManager.startBatchProcess(batchProcessType, null);
      long startTime = PLDependencies.getSystemClock().currentTimeMillis();
      while (PLDependencies.getSystemClock().currentTimeMillis() < startTime + MAX_WAIT_TIME_MS)
      {
        // Boolean.TRUE.equals treats a null or false success value alike, as not yet succeeded.
        if (Boolean.TRUE.equals(batchProcessManager.batchProcessStatus(processID).getSuccess()))
        {
          status.setStatus(batchProcessType +  " process succeeded");
          return;
        }
        try
        {
          Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
          // no-op
        }
      }
      status.setStatus("Running " + batchProcessType + " process");
    }
    catch (AlreadyRunningException are)
    {
      status.setStatus(batchProcessType + " process already running");
    }
  }


  /**
   * Returns true once after each external reload and resets the flag, so the next call returns
   * false until another external reload happens.
   */
  public static boolean wasPCFServiceReloadedExternally()
  {
    if (_wasPCFServiceReloadedExternally)
    {
      synchronized (RELOAD_SYNC)
      {
        _wasPCFServiceReloadedExternally = false;
      }
      return true;
    }

    return false;
  }

  /**
   * Sets the flag and reloads while holding RELOAD_SYNC, so the synchronized reset in
   * wasPCFServiceReloadedExternally waits until the reload finishes.
   */
  public static void reloadPCFServiceFromExternalSource()
  {
    verifyInternalToolActionAllowed("Reloading PCFs");

    synchronized (RELOAD_SYNC)
    {
      _wasPCFServiceReloadedExternally = true;
      reloadPCFs();
    }
  }

  /**
   * Dev-mode guard shared by the actions above. The action text becomes the start of the message,
   * for example "Reloading PCFs is not allowed in Production mode."
   */
  public static void verifyInternalToolActionAllowed(String action)
  {
    if (!PLDependencies.getServerMode().isDev())
    {
      throw new UserDisplayableException(action + " is not allowed in Production mode.");
    }
  }
}
