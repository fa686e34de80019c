/*
 * Presents the profiler data stored on an instrumented worker or message as one stack of frame
 * groups. The blob is parsed lazily on first use, and the parsed list is held only through a weak
 * reference. That lets the list be reclaimed, after which it is read again from the blob when
 * needed. The total elapsed time is computed once and kept.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.system.messaging.InstrumentedMessage;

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

public class ProfilerFrameGroupSourceImpl implements ProfilerFrameGroupSource {

  private final Blob _profilerData;
  /**
   * The collector may clear this under memory pressure, which forces a re-parse on the next
   * access.
   */
  private WeakReference<List<ProfilerFrameGroup>> _frameGroups = null;
  /**
   * -1 means not yet computed; the first call to getTotalElapsedTime replaces it with the sum.
   */
  private int _totalElapsedTime = -1;

  public ProfilerFrameGroupSourceImpl(InstrumentedWorker instrumentation) {
    _profilerData = instrumentation.getProfilerData();
  }

  public ProfilerFrameGroupSourceImpl(InstrumentedMessage instrumentation) {
    _profilerData = instrumentation.getProfilerData();
  }

  private List<ProfilerFrameGroup> getProfilerFrameGroups() {
    // Without stored data there are no frame groups, so an empty list is returned.
    if(_profilerData != null) {
      List<ProfilerFrameGroup> frameGroups = _frameGroups == null ? null : _frameGroups.get();
      if(frameGroups == null) {

        // Read failures surface as unchecked exceptions from every public getter.
        try {
          BufferedReader reader = new BufferedReader(StreamUtil.getInputStreamReader(_profilerData.toInputStream()));
          frameGroups = ProfilerFrameGroup.read(reader);
          _frameGroups = new WeakReference<List<ProfilerFrameGroup>>(frameGroups);
        } catch(IOException e) {
          throw new RuntimeException(e);
        }
      }
      return frameGroups;
    }

    return Collections.emptyList();
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
    return null;
  }

  public boolean shouldShowPropertiesAndCounters() {
    return true;
  }

  public int getTotalElapsedTime() {
    // The sum is stored even when the data yields no groups, so a result of 0 is not recomputed.
    if(_totalElapsedTime < 0) {
      _totalElapsedTime = 0;
      for(ProfilerFrameGroup profilerFrameGroup : getProfilerFrameGroups()) {
        _totalElapsedTime += profilerFrameGroup.getTotalFrameTime();
      }
    }

    return _totalElapsedTime;
  }

  public int getFrameCount() {
    return getProfilerFrameGroups().size();
  }

  public int getStackCount() {
    return 1;
  }

  public ProfilerFrameGroup[] getFrameGroups() {
    List<ProfilerFrameGroup> frameGroups = getProfilerFrameGroups();
    return frameGroups.toArray(new ProfilerFrameGroup[frameGroups.size()]);
  }
}
