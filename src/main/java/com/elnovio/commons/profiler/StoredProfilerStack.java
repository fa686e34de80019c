/*
 * A finished profiler stack whose frame tree is loaded on demand from a
 * CaptureTimeProfilerBackingStore. The first call that needs the entry-point frame pulls the whole
 * tree out of the store and drops the store reference. The stack's name, start time, elapsed time,
 * frame count and DBMS report all come from that frame's properties and timings. Spawned stacks
 * are kept in a set that is created on the first add.
 */
package com.elnovio.commons.profiler;

import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerPageHelper;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackAnalysis;
import gw.api.profiler.ProfilerTag;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a finished stack of {@link StoredProfilerFrame} instances, with the top-level "entrypoint" frame.  Note,
 * that the {@link StoredProfilerStack#getFrameCount()} method traverses the tree in-memory, so use it only when necessary.
 */
final class StoredProfilerStack implements ProfilerStackInternal
{
  private CaptureTimeProfilerBackingStore _backingStore;
  private ProfilerFrame _entryPointFrame;
  private Integer _frameCount;

  private Set<StoredProfilerStack> _spawnedStacks;

  public StoredProfilerStack(CaptureTimeProfilerBackingStore backingStore)
  {
    _backingStore = backingStore;
  }

  /**
   * Loads only once. The store reference is cleared even when loading fails, and an IOException is
   * rethrown as a RuntimeException.
   */
  @Override
  public ProfilerFrame getEntryPointFrame()
  {
    if (_entryPointFrame == null)
    {
      try
      {
        _entryPointFrame = _backingStore.retrieveEntryPointProfilerFrame();
      }
      catch (IOException e)
      {
        throw new RuntimeException(e);
      }
      finally
      {
        _backingStore = null;
      }
    }
    return _entryPointFrame;
  }

  @Override
  public String getEntryPointName()
  {
    return getEntryPointFrame().getPropertyValue("EntryPoint");
  }

  /**
   * A missing StartTime property yields 0; a non-numeric one throws NumberFormatException.
   */
  @Override
  public long getStartTime()
  {
    String startTime = getEntryPointFrame().getPropertyValue("StartTime");
    return Long.parseLong(startTime == null ? "0" : startTime);
  }

  @Override
  public int getTotalElapsedTime()
  {
    return getEntryPointFrame().getElapsedTime();
  }

  /**
   * Counts every frame that visitChildren reports from the entry point and caches the total,
   * because the walk covers the whole tree.
   */
  @Override
  public int getFrameCount()
  {
    if (_frameCount == null)
    {
      final int[] localFrameCount = {0};
      ProfilerStackAnalysis.visitChildren(getEntryPointFrame(), frame -> {
        localFrameCount[0]++;
        return ProfilerStackAnalysis.VisitState.CONT;
      });

      _frameCount = localFrameCount[0];
    }
    return _frameCount;
  }

  /**
   * An entry frame tagged REQUEST is named "From -> To" from its location properties, and a
   * missing location prints as "null". Otherwise the EntryPoint property is used, falling back to
   * the tag name when that property is null or empty.
   */
  @Override
  public String getStackName()
  {
    ProfilerFrame entryPointFrame = getEntryPointFrame();

    // Non-entry point stacks may be a REQUEST tag. Use the REQUEST tag details as the
    // stack name.
    if (entryPointFrame.getTag() == ProfilerTag.REQUEST_TAG)
    {
      return entryPointFrame.getPropertyValue("FromLocation") + " -> " + entryPointFrame.getPropertyValue("ToLocation");
    }

    String entryPointName = getEntryPointName();
    if (StringUtils.isEmpty(entryPointName))
    {
      return entryPointFrame.getTag().getName();
    }
    return entryPointName;
  }

  @Override
  public DbmsReportZipProvider getDbmsReport(ProfilerDataSource dataSource)
  {
    ProfilerFrame regionContext = getEntryPointFrame();
    final String counter = regionContext.getPropertyValue("_DbmsCounters");
    return ProfilerPageHelper.getDbmsReport(counter, dataSource);
  }

  /**
   * Uses the stack form of ProfilerSerializerHelper.write, which also writes the spawned stacks.
   */
  @Override
  public void write(CheckedPrintWriter writer)
  {
    ProfilerSerializerHelper.write(writer, this);
  }

  @Override
  public Set<? extends ProfilerStack> getSpawnedStacks()
  {
    if ( _spawnedStacks == null )
      return Collections.emptySet();

    return Collections.unmodifiableSet(_spawnedStacks );
  }

  public void setSpawnedStacks(Set<StoredProfilerStack> newSpawnedStacks)
  {
    _spawnedStacks = newSpawnedStacks;
  }

  /**
   * Because equals is not overridden, adding the same object twice stores it once, while distinct
   * stack objects always count as different entries.
   */
  public void addSpawnedStack(StoredProfilerStack spawnedStack)
  {
    if ( _spawnedStacks == null )
      _spawnedStacks = new HashSet<>();

    _spawnedStacks.add( spawnedStack );
  }

  @Override
  public String toString()
  {
    return getStackName();
  }
}
