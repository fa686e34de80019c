/*
 * Presents several profiler data sources as one read-only source. The constructor feeds every
 * stack from each backing source into a single ProfilerAnalysisData, and all stack, grouping and
 * query-summary lookups are delegated to it. The frame group view is handled differently: each
 * request builds an inner source whose totals are summed across the backing sources. Its frame
 * groups are merged by tag only when first asked for, then cached behind a weak reference. The
 * stored blob is not available on a merged source, so both of its accessors throw.
 */
package com.elnovio.pl.system.profiler;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrameGroup;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.ProfilerTag;
import gw.api.profiler.StackQuerySummary;
import gw.lang.Blob;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergedProfilerDataSource implements ProfilerDataSource {
  private final String _name;
  private final List<ProfilerDataSource> _backingSources;
  private final ProfilerAnalysisData _profilerAnalysisData;

  public MergedProfilerDataSource(String name, List<ProfilerDataSource> backingSources) {
    _name = name;
    // The list is kept as given. Stacks are read from it only in this constructor, while frame
    // group totals and groups are read from it each time a frame group source is built or asked
    // for its groups.
    _backingSources = backingSources;
    _profilerAnalysisData = new ProfilerAnalysisData();

    for (ProfilerDataSource backingSource : backingSources) {
      for (ProfilerStack profilerStack : backingSource.getProfilerStacks()) {
        _profilerAnalysisData.addProfilerStack(profilerStack);
      }
    }
  }


  @Override
  public String getName() {
    return _name;
  }

  @Override
  public ProfilerStack[] getProfilerStacks() {
    return _profilerAnalysisData.getProfilerStacks();
  }

  @Override
  public ProfilerStackGroup[] getStacksGroupedByName() {
    return _profilerAnalysisData.getStacksGroupedByName();
  }

  @Override
  public StackQuerySummary[] getStackQuerySummaries() {
    return _profilerAnalysisData.getStackQuerySummaries();
  }

  @Override
  public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return _profilerAnalysisData.getAggregatedQuerySummaries();
  }

  @Override
  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sql) {
    return _profilerAnalysisData.getStackQuerySummariesNear(sql);
  }

  @Override
  public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    // Each call builds a new source, so its totals reflect what the backing sources report at that
    // moment.
    return new MergedProfilerFrameGroupSource();
  }

  @Override
  public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack profilerStack) {
    return _profilerAnalysisData.getProfilerFrameGroupSource(profilerStack);
  }

  private class MergedProfilerFrameGroupSource implements ProfilerFrameGroupSource {
    private final int _totalElapsedTime;
    private final int _frameCount;
    private final int _stackCount;
    /**
     * Caches the merged groups. Because the reference is weak, the collection can be reclaimed,
     * after which getFrameGroups rebuilds it from the backing sources.
     */
    private WeakReference<Collection<ProfilerFrameGroup>> _profilerFrameGroups;

    public MergedProfilerFrameGroupSource() {
      // Totals are fixed at construction. For example, backing sources reporting elapsed times of
      // 120 and 80 give 200, and frame and stack counts are summed the same way.
      _totalElapsedTime = computeTotalElapsedTime();
      _frameCount = computeFrameCount();
      _stackCount = computeStackCount();
    }

    private int computeTotalElapsedTime() {
      int totalElapsedTime = 0;
      for (ProfilerDataSource backingSource : _backingSources) {
        // Each compute method asks every backing source for its frame group source again; no
        // source object is shared between the three sums.
        ProfilerFrameGroupSource pfgSource = backingSource.getProfilerFrameGroupSource();
        totalElapsedTime += pfgSource.getTotalElapsedTime();
      }
      return totalElapsedTime;
    }

    private int computeFrameCount() {
      int frameCount = 0;
      for (ProfilerDataSource backingSource : _backingSources) {
        ProfilerFrameGroupSource pfgSource = backingSource.getProfilerFrameGroupSource();
        frameCount += pfgSource.getFrameCount();
      }
      return frameCount;
    }

    private int computeStackCount() {
      int stackCount = 0;
      for (ProfilerDataSource backingSource : _backingSources) {
        ProfilerFrameGroupSource pfgSource = backingSource.getProfilerFrameGroupSource();
        stackCount += pfgSource.getStackCount();
      }
      return stackCount;
    }

    @Override
    public boolean shouldShowPropertiesAndCounters() {
      return false;  // properties and counters are not shown for merged sources
    }

    @Override
    public int getTotalElapsedTime() {
      return _totalElapsedTime;
    }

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
      // Is null both before the first call and after the cached collection has been reclaimed, and
      // either case leads to a rebuild.
      Collection<ProfilerFrameGroup> profilerFrameGroups = _profilerFrameGroups == null ?
          null : _profilerFrameGroups.get();
      if (profilerFrameGroups == null) {
        Map<ProfilerTag, ProfilerFrameGroup> frameGroupByTag = new HashMap<ProfilerTag, ProfilerFrameGroup>();

        for (ProfilerDataSource backingSource : _backingSources) {
          ProfilerFrameGroup[] profilerFrameGroupsInSource =
              backingSource.getProfilerFrameGroupSource().getFrameGroups();
          for (ProfilerFrameGroup profilerFrameGroup : profilerFrameGroupsInSource) {
            ProfilerFrameGroup pfg = frameGroupByTag.get(profilerFrameGroup.getProfilerTag());
            if (pfg == null) {
              // A fresh group is created for each tag, so backing groups are added into it instead
              // of into a backing source's own group object.
              pfg = new ProfilerFrameGroup(profilerFrameGroup.getProfilerTag());
              frameGroupByTag.put(profilerFrameGroup.getProfilerTag(), pfg);
            }
            // For example, source A with tags X and Y plus source B with tag X give two groups: X
            // holds both X groups, and Y holds only A's.
            pfg.addFrameGroup(profilerFrameGroup);
          }
        }

        profilerFrameGroups = frameGroupByTag.values();
        _profilerFrameGroups = new WeakReference<Collection<ProfilerFrameGroup>>(profilerFrameGroups);
      }
      // Returns a new array on each call, but while the cache holds, the array contains the same
      // group objects as before.
      return profilerFrameGroups.toArray(new ProfilerFrameGroup[profilerFrameGroups.size()]);
    }
  }

  @Override
  public Blob getProfilerData() {
    // A merged source holds no blob of its own, so this getter and the setter below always throw.
    throw new IllegalStateException("Should not be called");
  }

  @Override
  public void setProfilerData(Blob value) {
    throw new IllegalStateException("Should not be called");
  }

  @Override
  public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId) {
    // Creates a new provider for each report id; the backing sources are not involved.
    return new DatabaseDbmsReportZipProvider(reportId);
  }
}
