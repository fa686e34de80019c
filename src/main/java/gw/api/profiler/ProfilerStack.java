package gw.api.profiler;

import java.util.Set;

/**
 * The frames profiled for one entry point (a request, a batch process, a message...), from its entry
 * point frame down.
 */
public interface ProfilerStack {

  ProfilerFrame getEntryPointFrame();

  String getEntryPointName();

  /**
   * When the stack started, in milliseconds since the epoch.
   */
  long getStartTime();

  int getTotalElapsedTime();

  int getFrameCount();

  String getStackName();

  /**
   * The database report captured with this stack, or null if none was.
   */
  DbmsReportZipProvider getDbmsReport(ProfilerDataSource dataSource);

  /**
   * The stacks of the work this stack started on other threads.
   */
  Set<? extends ProfilerStack> getSpawnedStacks();
}
