/*
 * Answers GET requests with the server's run-level state. Without v=2 the body is a single
 * character derived from the run level. With v=2 the body is an indented JSON object built by
 * buildInitTabState. That object always carries the run level, server id and uptime. Shard id,
 * planned-shutdown status, the in-progress transition and the startup exception appear only when
 * present. Stack traces are included only in dev or test mode, or when the system property is
 * true.
 */
package com.elnovio.pl.system.servlet;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.RunlevelAdapter;

import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerModeUtil;
import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Responds to HTTP requests by returning the server run level code or, with parameter v=2, a JSON description of the server state.
 */
public class PingServerServlet extends HttpServlet
{
  /**
   * Stands in for the startup exception's trace when stack traces are hidden, so clients still
   * learn that one exists.
   */
  public static final String NOT_NULL = "<not null>";

  /**
   * Property key to determine whether stack traces should be shown.
   *
   */
  public static final String SHOW_STACK_SYS_PROP_NAME = "gw.ping.servlet.show.stack";

  public static final String RUN_LEVEL_ORDINAL_KEY = "runLevelOrdinal";
  public static final String RUN_LEVEL_NAME_KEY = "runLevelName";
  public static final String RUN_LEVEL_CODE_KEY = "runLevelCode";
  public static final String STARTUP_EXCEPTION_KEY = "startupException";
  public static final String SHARD_ID_KEY = "shardId";
  public static final String SERVER_ID_KEY = "serverId";
  public static final String UPTIME_SECONDS_KEY = "uptimeSeconds";
  public static final String PLANNED_SHUTDOWN_STATUS_KEY = "plannedShutdownStatus";
  public static final String ATTEMPTING_TRANSITION_KEY = "attemptingTransition";
  public static final String FROM_RUN_LEVEL_ORDINAL_KEY = "fromRunLevelOrdinal";
  public static final String FROM_RUN_LEVEL_NAME_KEY = "fromRunLevelName";
  public static final String TO_RUN_LEVEL_ORDINAL_KEY = "toRunLevelOrdinal";
  public static final String TO_RUN_LEVEL_NAME_KEY = "toRunLevelName";

  public static final String THREAD_STACK_TRACE_KEY = "threadStackTrace";

  public static final String PLANNED_SHUTDOWN_STATUS_READY = "ready";
  public static final String PLANNED_SHUTDOWN_STATUS_ACTIVATED = "activated";


  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    if ("2".equalsIgnoreCase(req.getParameter("v"))) {
      // new JSON encoding
      resp.setContentType("application/json");
      resp.getWriter().print(buildInitTabState().toString(2));  // indented to make it human readable
    }
    else {
      //old encoding
      int ping = RunlevelAdapter.itoe(InitTab.getInstance().getRunLevel());
      // PrintWriter.write(int) emits the one character whose code is this number, not its decimal
      // digits.
      resp.getWriter().write(ping);
    }
  }

  @Nonnull @VisibleForTesting
  public static JSONObject buildInitTabState() {
    // Any one of the three conditions enables traces. The property value is compared
    // case-insensitively, so "TRUE" also counts.
    boolean showStacks = ServerModeUtil.isDev() || ServerModeUtil.isTest() || "true".equalsIgnoreCase(System.getProperty(SHOW_STACK_SYS_PROP_NAME) );
    
    InitTab initTab = InitTab.getInstance();
    InitTab.RunlevelTransition transition = initTab.getAttemptingTransition();

    Runlevel runLevel = initTab.getRunLevelNoLock();
    Throwable startupException =  initTab.getStartupException();

    JSONObject json = new JSONObject();
    json.put(RUN_LEVEL_ORDINAL_KEY, runLevel.ordinal());
    json.put(RUN_LEVEL_NAME_KEY, runLevel.name());
    json.put(RUN_LEVEL_CODE_KEY, RunlevelAdapter.itoe(runLevel));
    json.put(SERVER_ID_KEY, PLDependencies.getEnvironment().getServerId());
    // Shard id is omitted when null or empty rather than written as an empty string.
    putIfNonEmpty(json, SHARD_ID_KEY, PLDependencies.getEnvironment().getShardId());

    json.put(UPTIME_SECONDS_KEY, initTab.getUptimeSeconds());

    boolean plannedShutdownScheduled = PLDependencies.getPlannedShutdownManager().isPlannedShutdownScheduled();
    // Not scheduled gives no key. Scheduled and ready gives "ready". Scheduled but not ready gives
    // "activated".
    if (plannedShutdownScheduled && PLDependencies.getPlannedShutdownManager().isReadyForShutdown()) {
      json.put(PLANNED_SHUTDOWN_STATUS_KEY, PLANNED_SHUTDOWN_STATUS_READY);
    }
    else if (plannedShutdownScheduled) {
      json.put(PLANNED_SHUTDOWN_STATUS_KEY, PLANNED_SHUTDOWN_STATUS_ACTIVATED);
    }

    if (transition != null) {
      JSONObject transitionJson = new JSONObject();
      // The nested object is attached before it is filled; JSONObject keeps the reference, so the
      // later puts appear in the output.
      json.put(ATTEMPTING_TRANSITION_KEY, transitionJson);
      transitionJson.put(FROM_RUN_LEVEL_ORDINAL_KEY, transition.getFrom().ordinal());
      transitionJson.put(FROM_RUN_LEVEL_NAME_KEY, transition.getFrom().name());
      transitionJson.put(TO_RUN_LEVEL_ORDINAL_KEY, transition.getTo().ordinal());
      transitionJson.put(TO_RUN_LEVEL_NAME_KEY,transition.getTo().name());
      
      if (showStacks) {
        transitionJson.put(THREAD_STACK_TRACE_KEY, threadStateToString(transition.getThread()));
      }
    }

    if (startupException != null) {
      // Gives the complete trace when traces are allowed, otherwise the NOT_NULL marker.
      json.put(STARTUP_EXCEPTION_KEY, showStacks ? ExceptionUtil.getCompleteStackTrace(startupException) : NOT_NULL);
    }

    return json;
  }

  private static JSONObject putIfNonEmpty(JSONObject json, String name, String value) {
    // StringUtils.isEmpty treats both null and "" as empty. The same object is returned so calls
    // can be chained.
    if (!StringUtils.isEmpty(value)) {
      json.put(name, value);
    }
    return json;
  }

  private static String threadStateToString(Thread thread) {
    // The first frame is prefixed with "\tat  " (two spaces) and later ones with "\n\tat ". For
    // example, thread "main" in RUNNABLE state gives "main:RUNNABLE\n\tat  frame1\n\tat frame2".
    return thread.getName() + ":" + thread.getState().toString() + "\n" +
            "\tat  " +
            Arrays.asList(thread.getStackTrace()).stream().map(StackTraceElement::toString).collect(Collectors.joining("\n\tat "));
  }
}
