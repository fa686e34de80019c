package gw.api.profiler;

import com.elnovio.commons.profiler.ProfilerStackHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a collection of multiple stacks
 */
public final class ProfilerStackAggregate implements ProfilerFrameGroupSource {

  private int _stackCount = 0;
  private int _frameCount = 0;
  private int _totalElapsedTime = 0;
  private Map<ProfilerTag, ProfilerFrameGroup> _frameGroupByTag = new HashMap<ProfilerTag, ProfilerFrameGroup>();

  /**
   * The stack count and the stack's total elapsed time are taken once per stack. Every visited
   * frame is then grouped by tag.
   */
  public void addStack(ProfilerStack stack) {
    _stackCount++;
    _totalElapsedTime += stack.getTotalElapsedTime();

    ProfilerStackHelper.visitChildren(stack, new ProfilerStackHelper.ProfilerFrameVisitor() {
      @Override
      public ProfilerStackHelper.VisitState visit(ProfilerFrame frame) {
        addFrame(frame);
        // Always continues, so no child frame is skipped.
        return ProfilerStackHelper.VisitState.CONTINUE;
      }
    });
  }

  @Override
  public boolean shouldShowPropertiesAndCounters() {
    return false;
  }
  
  /**
   * Returns the total elapsed time of all the stacks that have been added to this aggregate.
   *
   * @return the total elapsedTime
   */
  @Override
  public int getTotalElapsedTime() {
    return _totalElapsedTime;
  }

  /**
   * Returns the number of frames that have been added to this group.
   *
   * @return the number of frames that have been added to this group
   */
  @Override
  public int getFrameCount() {
    return _frameCount;
  }

  @Override
  public int getStackCount() {
    return _stackCount;
  }

  @Override
  public ProfilerFrameGroup[] getFrameGroups() {
    Collection<ProfilerFrameGroup> frameGroups = _frameGroupByTag.values();
    return frameGroups.toArray(new ProfilerFrameGroup[frameGroups.size()]);
  }

  /**
   * Counts every frame, including nested ones. A group is created the first time its tag is seen.
   */
  public void addFrame(ProfilerFrame frame) {
    _frameCount++;

    ProfilerFrameGroup frameGroup = _frameGroupByTag.get(frame.getTag());
    if (frameGroup == null) {
      frameGroup = new ProfilerFrameGroup(frame.getTag());
      _frameGroupByTag.put(frame.getTag(), frameGroup);
    }
    frameGroup.addFrame(frame);
  }

  public static ProfilerStackAggregate groupStacks(Collection<ProfilerStack> stacks) {
    ProfilerStackAggregate stackAggregate = new ProfilerStackAggregate();
    for (ProfilerStack stack : stacks) {
      stackAggregate.addStack(stack);
    }
    return stackAggregate;
  }

  public static ProfilerStackAggregate groupStack(ProfilerStack profilerStack) {
    ProfilerStackAggregate stackAggregate = new ProfilerStackAggregate();
      stackAggregate.addStack(profilerStack);
    return stackAggregate;
  }
}
