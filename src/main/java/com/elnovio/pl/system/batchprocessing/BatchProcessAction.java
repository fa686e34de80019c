package com.elnovio.pl.system.batchprocessing;

import gw.api.profiler.ProfilerTag;

/**
 * A single action to be taken during each run of the <code>BatchProcess#run</code> method.
 */

public interface BatchProcessAction {

  /**
   * Perform the action.
   */
  public void act() ;

  /**
   * Gets a human readable description of this action.
   *
   * @return The description.
   */
  public String getDescription() ;

  /**
   * The profiler tag this action is timed under.
   */
  public ProfilerTag getProfilerTag();
}
