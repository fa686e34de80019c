package com.elnovio.commons.profiler;

/**
 * Start-up state of the stand-alone profiler analysis tool.
 */
public class ProfilerAnalysisToolGUIInit {

  /**
   * Set by the profiler analysis tool when it starts, before any profiler tag is made, so that tags
   * keep their categories for its displays; false in the server.
   */
  public static boolean IS_RUNNING_TOOL = false;

  private ProfilerAnalysisToolGUIInit() {
  }
}
