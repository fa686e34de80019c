/*
 * Collects profiler stacks for analysis and derives several views of them. These are stacks sorted
 * by start time, groups by stack name, query summaries per stack name, and query summaries merged
 * across stacks by fingerprint. They also include similarity scores against a given SQL text and
 * frame-group aggregates. Most views are cached behind weak references and rebuilt once collected,
 * while the sorted array is kept strongly. Each cache reflects the stacks present when it was
 * built and is not reset by later adds, so all stacks should be added before any view is
 * requested.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.commons.profiler.ProfilerStackHelper;
import com.elnovio.commons.util.BasicStringDistanceCalculator;

import gw.api.profiler.AggregatedQuerySummary;
import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackAggregate;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.lang.Blob;
import gw.util.fingerprint.FP64;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import org.apache.commons.lang.StringUtils;

public class ProfilerAnalysisData implements ProfilerDataSource {

  /**
   * A shared result for an empty search string, so no array is allocated per call.
   */
  private static final GloballyAggregatedQuerySummary[] EMPTY_GLOBALLYAGGREGATED_QUERY_SUMMARY_ARRAY = new GloballyAggregatedQuerySummary[0];

  /**
   * The linked set drops a stack added twice and keeps the order of first insertion for iteration.
   */
  private final Set<ProfilerStack> _profilerStacks = new LinkedHashSet<ProfilerStack>();
  /**
   * Built once on the first getProfilerStacks call; the same array instance is returned on every
   * later call.
   */
  private ProfilerStack[] _profilerStacksArray;
  private WeakReference<StackQuerySummary[]> _stackQuerySummaries;
  private WeakReference<GloballyAggregatedQuerySummary[]> _aggregatedQuerySummaries;
  private WeakReference<ProfilerStackAggregate> _profilerStackAggregate;
  /**
   * Entries vanish once a stack is no longer strongly reachable elsewhere, following WeakHashMap
   * rules.
   */
  private final Map<ProfilerStack, ProfilerStackAggregate> _profilerStackToAggregate = new WeakHashMap<ProfilerStack, ProfilerStackAggregate>();
  private WeakReference<ProfilerStackGroup[]> _profilerStackSummaries;

  /**
   * Unsupported here; every call throws IllegalStateException.
   */
  public String getName() {
    throw new IllegalStateException("This method should not be called directly");
  }

  /**
   * Only the direct spawned stacks are added; stacks spawned by those are added only if passed in
   * themselves.
   */
  public void addProfilerStack(ProfilerStack profilerStack) {
    _profilerStacks.add(profilerStack);
    for(ProfilerStack spawedProfilerStack : profilerStack.getSpawnedStacks()) {
      _profilerStacks.add(spawedProfilerStack);
    }
  }

  public void addProfilerStacks(List<ProfilerStack> profilerStacks) {
    for(ProfilerStack profilerStack : profilerStacks) {
      addProfilerStack(profilerStack);
    }
  }


  public ProfilerStack[] getProfilerStacks() {
    if(_profilerStacksArray == null) {
      _profilerStacksArray = _profilerStacks.toArray(new ProfilerStack[_profilerStacks.size()]);
      // Sorted ascending by start time, earliest first.
      Arrays.sort(_profilerStacksArray, new StartTimeComparator());
    }
    return _profilerStacksArray;
  }

  /**
   * Stacks sharing a name feed one ProfilerStackGroup; the array order follows the HashMap, not
   * start time.
   */
  public ProfilerStackGroup[] getStacksGroupedByName() {

    ProfilerStackGroup[] stackSummaries = _profilerStackSummaries == null ? null : _profilerStackSummaries.get();

    if(stackSummaries == null) {
      Map<String, ProfilerStackGroup> nameToSummaryMap = new HashMap<String, ProfilerStackGroup>();
      for(ProfilerStack stack : _profilerStacks) {
        String stackName = stack.getStackName();
        ProfilerStackGroup summary = nameToSummaryMap.get(stackName);
        if(summary == null) {
          summary = new ProfilerStackGroup();
          nameToSummaryMap.put(stackName, summary);
        }
        summary.processStack(stack);
      }
      Collection<ProfilerStackGroup> summaries = nameToSummaryMap.values();
      stackSummaries = summaries.toArray(new ProfilerStackGroup[summaries.size()]);
      _profilerStackSummaries = new WeakReference<ProfilerStackGroup[]>(stackSummaries);
    }

    return stackSummaries;
  }

  /**
   * Builds a summary per stack from every frame visited, then merges the summaries of stacks with
   * the same name, so the result has one entry per distinct stack name.
   */
  public StackQuerySummary[] getStackQuerySummaries() {
    StackQuerySummary[] stackQuerySummaries = _stackQuerySummaries == null ? null : _stackQuerySummaries.get();
    if(stackQuerySummaries == null) {
      Map<String, StackQuerySummary> stackNameToStackQuerySummaries = new HashMap<String, StackQuerySummary>();
      for(final ProfilerStack profilerStack : _profilerStacks) {
        final StackQuerySummary stackQuerySummary = new StackQuerySummary(profilerStack.getStackName());

        ProfilerStackHelper.visitChildren(profilerStack, new ProfilerStackHelper.ProfilerFrameVisitor() {
          public ProfilerStackHelper.VisitState visit(ProfilerFrame frame) {
            stackQuerySummary.processFrame(frame);
            // Returning CONTINUE keeps the walk going over all child frames.
            return ProfilerStackHelper.VisitState.CONTINUE;
          }
        });
        StackQuerySummary existingSummary = stackNameToStackQuerySummaries.get(stackQuerySummary.getStackName());
        if(existingSummary != null) {
          existingSummary.mergeSummary(stackQuerySummary);
        } else {
          stackNameToStackQuerySummaries.put(stackQuerySummary.getStackName(), stackQuerySummary);
        }
      }
      stackQuerySummaries = stackNameToStackQuerySummaries.values().toArray(new StackQuerySummary[stackNameToStackQuerySummaries.size()]);
      _stackQuerySummaries = new WeakReference<StackQuerySummary[]>(stackQuerySummaries);
    }

    return stackQuerySummaries;
  }

  /**
   * Reuses getStackQuerySummaries, then merges each stack's per-query summaries by fingerprint.
   * The first occurrence of a fingerprint seeds a GloballyAggregatedQuerySummary and later ones
   * merge into it. For example, a query found under two stack names yields one global entry linked
   * to both stack summaries.
   */
  public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    GloballyAggregatedQuerySummary[] globallyAggregatedQuerySummaries = _aggregatedQuerySummaries == null ? null : _aggregatedQuerySummaries.get();
    if(globallyAggregatedQuerySummaries == null) {
      Map<FP64, GloballyAggregatedQuerySummary> queryToSummaryMap = new HashMap<FP64, GloballyAggregatedQuerySummary>();
      StackQuerySummary[] summaries = getStackQuerySummaries();
      for(int i = 0; i < summaries.length; i++) {
        StackQuerySummary stackQuerySummary = summaries[i];
        AggregatedQuerySummary[] aggregatedQuerySummaries = stackQuerySummary.getAggregatedQuerySummaries();
        for(int j = 0; j < aggregatedQuerySummaries.length; j++) {
          AggregatedQuerySummary aqs = aggregatedQuerySummaries[j];
          FP64 queryFP = aqs.getQueryFP();
          GloballyAggregatedQuerySummary gaqs = queryToSummaryMap.get(queryFP);
          if(gaqs == null) {
            gaqs = new GloballyAggregatedQuerySummary(aqs);
            queryToSummaryMap.put(queryFP, gaqs);
          } else {
            gaqs.mergeSummary(aqs);
          }
          gaqs.addToStackQuerySummaries(stackQuerySummary);
        }
      }
      globallyAggregatedQuerySummaries = queryToSummaryMap.values().toArray(new GloballyAggregatedQuerySummary[queryToSummaryMap.size()]);
      _aggregatedQuerySummaries = new WeakReference<GloballyAggregatedQuerySummary[]>(globallyAggregatedQuerySummaries);
    }
    return globallyAggregatedQuerySummaries;
  }

  /**
   * Scores are written onto the cached summary objects themselves, so a later call with other SQL
   * overwrites the scores that earlier callers see. Every summary is returned, unsorted.
   */
  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sql) {
    if(!StringUtils.isEmpty(sql)) {
      GloballyAggregatedQuerySummary[] summaries = getAggregatedQuerySummaries();
      // Both texts are split on whitespace, parentheses, hyphens and commas before their distance
      // is measured.
      BasicStringDistanceCalculator distCalculator = new BasicStringDistanceCalculator(new StringTokenizer(sql, " \t\n\r\f()-,"));
      for(int i = 0; i < summaries.length; i++) {
        GloballyAggregatedQuerySummary summary = summaries[i];
        double score = distCalculator.getDistanceFrom(new StringTokenizer(summary.getQueryString(), " \t\n\r\f()-,"));
        summary.setScore(score);
      }
      return summaries;
    }

    return EMPTY_GLOBALLYAGGREGATED_QUERY_SUMMARY_ARRAY;
  }

  /**
   * Groups all stacks into one aggregate, cached weakly like the other views.
   */
  public ProfilerStackAggregate getProfilerFrameGroupSource() {

    ProfilerStackAggregate profilerStackAggregate = _profilerStackAggregate == null ? null : _profilerStackAggregate.get();
    if(profilerStackAggregate == null) {
      profilerStackAggregate = ProfilerStackAggregate.groupStacks(_profilerStacks);
      _profilerStackAggregate = new WeakReference<ProfilerStackAggregate>(profilerStackAggregate);
    }

    return profilerStackAggregate;
  }

  /**
   * A null stack yields null; otherwise each stack's aggregate is built once and reused while that
   * stack stays reachable.
   */
  public ProfilerStackAggregate getProfilerFrameGroupSource(ProfilerStack profilerStack) {
    if(profilerStack != null) {

      ProfilerStackAggregate profilerStackAggregate = _profilerStackToAggregate.get(profilerStack);
      if(profilerStackAggregate == null) {
        profilerStackAggregate = ProfilerStackAggregate.groupStack(profilerStack);
        _profilerStackToAggregate.put(profilerStack, profilerStackAggregate);
      }
      return profilerStackAggregate;
    }
    return null;
  }

  /**
   * Profiler data is not stored on this object, so the getter and setter both throw.
   */
  public Blob getProfilerData() {
    throw new IllegalStateException("Should not be called");
  }

  public void setProfilerData(Blob value) {
    throw new IllegalStateException("Should not be called");
  }

  class StartTimeComparator implements Comparator<ProfilerStack> {
    public int compare(ProfilerStack stackA, ProfilerStack stackB) {
      // Long.signum keeps the sign of the long difference instead of casting it to int. A cast
      // would wrap a gap of 3,000,000,000 to -1,294,967,296 and reverse the order.
      return Long.signum(stackA.getStartTime() - stackB.getStartTime());
    }
  }


  /**
   * Each call returns a new provider for the given report id.
   */
  public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId) {
    return new DatabaseDbmsReportZipProvider(reportId);
  }

}
