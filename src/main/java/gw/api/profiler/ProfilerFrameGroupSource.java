package gw.api.profiler;

/**
 * The frames of one or more profiler stacks, grouped for display.
 */
public interface ProfilerFrameGroupSource {

  boolean shouldShowPropertiesAndCounters();

  int getTotalElapsedTime();

  int getFrameCount();

  int getStackCount();

  ProfilerFrameGroup[] getFrameGroups();
}
