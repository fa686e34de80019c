/*
 * Exposes profiler frame groups stored as a text blob on an instrumented worker task or message.
 * The blob is parsed lazily on first use and the list is held only weakly, so it may be parsed
 * again later. All counts and arrays come from that list, and a missing blob behaves as zero
 * frames.
 */
package com.elnovio.pl.system.profiler;

import entity.InstrumentedMessage;
import entity.InstrumentedWorkerTask;

import gw.api.profiler.ProfilerFrameGroup;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.lang.Blob;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class ProfilerFrameGroupSourceImpl implements ProfilerFrameGroupSource{

  private final Blob _profilerData;
  /**
   * Weak, so the parsed list can be reclaimed by the garbage collector; null until the first
   * parse.
   */
  private WeakReference<List<ProfilerFrameGroup>> _frameGroups = null;
  /**
   * A negative value means not yet computed. Once summed, the value stays cached even if the frame
   * list is reclaimed.
   */
  private int _totalElapsedTime = -1;
  
  public ProfilerFrameGroupSourceImpl(InstrumentedWorkerTask instrumentation) {
    _profilerData = instrumentation.getProfilerData();
  }
  public ProfilerFrameGroupSourceImpl(InstrumentedMessage instrumentation) {
    _profilerData = instrumentation.getProfilerData();
  }

  /**
   * Returns an empty list when there is no profiler data.
   */
  private List<ProfilerFrameGroup> getProfilerFrameGroups() {
    if (_profilerData != null) {
      List<ProfilerFrameGroup> frameGroups = _frameGroups==null? null : _frameGroups.get();
      if (frameGroups==null) {
        try {
          BufferedReader reader = new BufferedReader(StreamUtil.getInputStreamReader(_profilerData.toInputStream()));
          frameGroups = ProfilerFrameGroup.read(reader);
          _frameGroups = new WeakReference<List<ProfilerFrameGroup>>(frameGroups);
        } catch (IOException e) {
          // An IOException from reading the blob is rethrown unchecked, so callers see a
          // RuntimeException.
          throw new RuntimeException(e);
        }
      }
      return frameGroups;
    }
    else
      return Collections.emptyList();
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
    return null;
  }

  public boolean shouldShowPropertiesAndCounters() {
    return true;
  }


  public int getTotalElapsedTime() {
    // With no profiler data the sum stays 0 and is cached as 0.
    if (_totalElapsedTime < 0) {
      _totalElapsedTime = 0;
      for (ProfilerFrameGroup profilerFrameGroup : getProfilerFrameGroups()) {
        _totalElapsedTime += profilerFrameGroup.getTotalFrameTime();
      }
    }
    return _totalElapsedTime;
  }

  public int getFrameCount() {
    return getProfilerFrameGroups().size();
  }


  public int getStackCount() {
    return 1;  //assume all data from the same thread
  }

  public ProfilerFrameGroup[] getFrameGroups() {
    List<ProfilerFrameGroup> frameGroups = getProfilerFrameGroups();
    return frameGroups.toArray(new ProfilerFrameGroup[frameGroups.size()]);
  }

}
