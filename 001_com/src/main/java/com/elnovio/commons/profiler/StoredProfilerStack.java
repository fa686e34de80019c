/*
 * Presents loaded profiler data as a ProfilerStack. The frame tree is pulled from the backing
 * store only on the first call that needs the entry point frame. Names, start time, totals and the
 * report key all come from properties of that entry frame. The frame count is computed once by
 * walking the tree. Spawned stacks are attached one at a time by the reader.
 */
package com.elnovio.commons.profiler;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerPageHelper;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * ProfilerStack implementation used to hold onto profiler data that has been loaded from a serialized form.
 */
final class StoredProfilerStack implements ProfilerStack {
  private CaptureTimeProfilerBackingStore _backingStore;

  private ProfilerFrame _entryPointFrame;

  /**
   * Cached by getFrameCount; null until first computed.
   */
  private Integer _frameCount;

  private Set<StoredProfilerStack> _spawnedStacks;

  public StoredProfilerStack(CaptureTimeProfilerBackingStore backingStore) {
    _backingStore = backingStore;
  }

  @Override
  public ProfilerFrame getEntryPointFrame() {
    // Loads once; the backing store is released in the finally, so it is given up after the first
    // attempt whether or not loading succeeded.
    if (_entryPointFrame == null) {
      try {
        _entryPointFrame = _backingStore.retrieveEntryPointProfilerFrame();
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        _backingStore = null;
      }
    }
    return _entryPointFrame;
  }

  @Override
  public String getEntryPointName() {
    return getEntryPointFrame().getPropertyValue("EntryPoint");
  }

  @Override
  public long getStartTime() {
    String startTime = getEntryPointFrame().getPropertyValue("StartTime");
    // A missing StartTime property reads as 0.
    return Long.parseLong(startTime == null ? "0" : startTime);
  }

  @Override
  public int getTotalElapsedTime() {
    return getEntryPointFrame().getElapsedTime();
  }

  @Override
  public int getFrameCount() {
    if (_frameCount == null) {
      // A one-element array lets the anonymous visitor increment the count.
      final int[] localFrameCount = {0};
      ProfilerStackHelper.visitChildren(getEntryPointFrame(), new ProfilerStackHelper.ProfilerFrameVisitor() {
        @Override
        public ProfilerStackHelper.VisitState visit(ProfilerFrame frame) {
          localFrameCount[0]++;
          return ProfilerStackHelper.VisitState.CONTINUE;
        }
      });
      // Counts the entry frame plus all descendants; a root with two leaf children gives 3.
      _frameCount = localFrameCount[0];
    }
    return _frameCount;
  }

  @Override
  public String getStackName() {
    ProfilerFrame entryPointFrame = getEntryPointFrame();
    // Request stacks are named "from -> to" from two properties; others use EntryPoint, or the tag
    // name when that is null or empty.
    if (entryPointFrame.getTag() == ProfilerTag.REQUEST_TAG) {
      return entryPointFrame.getPropertyValue("FromLocation")
          + " -> "
          + entryPointFrame.getPropertyValue("ToLocation");
    } else {
      String entryPointName = getEntryPointName();
      if (StringUtils.isEmpty(entryPointName)) {
        return entryPointFrame.getTag().getName();
      } else {
        return entryPointName;
      }
    }
  }

  @Override
  public DbmsReportZipProvider getDbmsReport(ProfilerDataSource profilerDataSource) {
    ProfilerFrame entryPointFrame = getEntryPointFrame();
    String counter = entryPointFrame.getPropertyValue("_DbmsCounters");
    return ProfilerPageHelper.getDbmsReport(counter, profilerDataSource);
  }

  @Override
  public void write(PrintWriter writer) {
    ProfilerSerializerHelper.write(writer, this);
  }

  @Override
  public Set<? extends ProfilerStack> getSpawnedStacks() {
    // The set is created lazily by addSpawnedStack; until then an empty set is returned.
    if (_spawnedStacks == null) {
      return Collections.emptySet();
    } else {
      return Collections.unmodifiableSet(_spawnedStacks);
    }
  }

  public void setSpawnedStacks(Set<StoredProfilerStack> stacks) {
    _spawnedStacks = stacks;
  }

  public void addSpawnedStack(StoredProfilerStack stack) {
    if (_spawnedStacks == null) {
      _spawnedStacks = new HashSet<StoredProfilerStack>();
    }
    _spawnedStacks.add(stack);
  }
}
