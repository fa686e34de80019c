package com.elnovio.pl.domain.archiving;

import gw.api.profiler.ProfilerTag;

/**
 * One step of archiving a domain graph, run under the profiler tag it names.
 */
public interface ArchiveBatchProcessAction {

  /**
   * Perform the action.
   */
  public void act();

  /**
   * The profiler tag this action is timed under.
   */
  public ProfilerTag getProfilerTag();
}
