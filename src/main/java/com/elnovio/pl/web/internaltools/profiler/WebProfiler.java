/*
 * Collects profiler stacks for one web session and serves them to profiler views as a
 * ProfilerDataSource. Static fields hold default settings written by setDefaultProfiler;
 * getDefaultProfiler copies them into a fresh instance, or returns the shared NULL instance when
 * profiling is off. profilingBlock wraps a unit of work: when enabled it opens a request frame
 * tagged with the starting location, runs the block, then in finally tags the ending location,
 * exits the frame and appends the resulting stack. The analysis getters all read one lazily built
 * ProfilerAnalysisData, which saveProfilerStack clears before each append.
 */
package com.elnovio.pl.web.internaltools.profiler;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.DatabaseDbmsReportZipProvider;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.util.StringUtil;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.ProfilerTag;
import gw.api.profiler.StackQuerySummary;
import gw.lang.Blob;
import gw.util.concurrent.LazyVar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WebProfiler implements ProfilerDataSource
{
  /**
   * Shared disabled instance; its non-null name means the null Clock is never used, and
   * isWebProfilerEnabled compares against it by identity.
   */
  public static final WebProfiler NULL = new WebProfiler("(profiler disabled)", false, false, false, false, false, 0, false, null);

  /**
   * The other static settings are written only while this is set to true, so disabling keeps the
   * previous values until a later enable overwrites them.
   */
  private static volatile boolean profilerEnabled = false;
  private static String name;
  private static boolean hiResTime = false;
  private static boolean stackTraceEnabled = false;
  private static boolean queryOptimizerTracingEnabled = false;
  private static boolean extendedQueryTracingEnabled = false;
  private static int dbmsCounterThresholdMs = 0;
  private static boolean diffDbmsCounters = false;

  /**
   * Each instance snapshots the settings at construction, so a later setDefaultProfiler call
   * leaves existing profilers unchanged.
   */
  private final String _name;
  private final boolean _profilerEnabled;
  private final boolean _hiResTime;
  private final boolean _stackTraceEnabled;
  private final boolean _queryOptimizerTracingEnabled;
  private final boolean _extendedQueryTracingEnabled;
  private final int     _dbmsCounterThresholdMs;
  private final boolean _diffDbmsCounters;

  /**
   * An ArrayList when enabled, otherwise the immutable Collections.emptyList.
   */
  private final List<ProfilerStack> _profilerStacks;

  public static WebProfiler getDefaultProfiler() {
    if (profilerEnabled) {
      // Each call returns a new instance with its own empty stack list.
      return new WebProfiler(name, hiResTime, stackTraceEnabled, queryOptimizerTracingEnabled, extendedQueryTracingEnabled, dbmsCounterThresholdMs, diffDbmsCounters);
    } else {
      return WebProfiler.NULL;
    }
  }

  public static void setDefaultProfiler(String name,
                                        boolean profilerEnabled,
                                        boolean hiResTime,
                                        boolean stackTraceEnabled,
                                        boolean queryOptimizerTraceEnabled,
                                        boolean extendedQueryTraceEnabled,
                                        int dbmsCounterThresholdMs,
                                        boolean diffDbmsCounters)
  {
    WebProfiler.profilerEnabled = profilerEnabled;
    // When disabling, the remaining settings are left as they were; getDefaultProfiler checks the
    // flag first and ignores them.
    if (profilerEnabled) {
      WebProfiler.name = name;
      WebProfiler.hiResTime = hiResTime;
      WebProfiler.stackTraceEnabled = stackTraceEnabled;
      WebProfiler.queryOptimizerTracingEnabled = queryOptimizerTraceEnabled;
      WebProfiler.extendedQueryTracingEnabled = extendedQueryTraceEnabled;
      WebProfiler.dbmsCounterThresholdMs = dbmsCounterThresholdMs;
      WebProfiler.diffDbmsCounters = diffDbmsCounters;
    }
  }

  public static boolean isWebProfilerEnabled() {
    // Identity check: only the NULL singleton counts as disabled, not an instance built with
    // profilerEnabled false.
    return PLDependencies.getWebController().getSession().getWebProfiler() != NULL;
  }

  /**
   * Built on first read from the stacks collected so far; all analysis getters share it.
   */
  private final LazyVar<ProfilerAnalysisData> _profilerAnalysisData = new LazyVar<ProfilerAnalysisData>() {
    protected ProfilerAnalysisData init() {
      ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();
      profilerAnalysisData.addProfilerStacks(_profilerStacks);
      return profilerAnalysisData;
    }
  };

  public WebProfiler(String name, boolean hiResTime, boolean stackTraceEnabled, boolean queryOptimizerTracingEnabled, boolean extendedQueryTracingEnabled, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // Always enabled; the clock reads the system clock and is consulted only when name is null.
    this(name, true, hiResTime, stackTraceEnabled, queryOptimizerTracingEnabled, extendedQueryTracingEnabled, dbmsCounterThresholdMs, diffDbmsCounters, new Clock() {
      public Date getCurrentTime() { return PLDependencies.getSystemClock().getDateTime(); }
    });
  }

  WebProfiler(String name, boolean profilerEnabled, boolean hiResTime, boolean stackTraceEnabled, boolean queryOptimizerTracingEnabled, boolean extendedQueryTracingEnabled, int dbmsCounterThresholdMs, boolean diffDbmsCounters, Clock clock) {
    if (name == null) {
      final Date now = clock.getCurrentTime();
      // A null name becomes the current time, in the pattern yyyy/MM/dd HH:mm:ss, followed by "
      // web profiler session".
      name = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now) + " web profiler session";
    }
    _name = name;
    _profilerEnabled = profilerEnabled;
    _hiResTime = hiResTime;
    _stackTraceEnabled = stackTraceEnabled;
    _queryOptimizerTracingEnabled = queryOptimizerTracingEnabled;
    _extendedQueryTracingEnabled = extendedQueryTracingEnabled;

    _dbmsCounterThresholdMs = dbmsCounterThresholdMs;
    _diffDbmsCounters = diffDbmsCounters;

    if (profilerEnabled) {
      _profilerStacks = new ArrayList<ProfilerStack>();
    } else {
      _profilerStacks = Collections.emptyList();
    }
  }

  public String getName() {
    return _name;
  }

  public boolean isProfilerEnabled() {
    return _profilerEnabled;
  }

  public boolean isHiResTime() {
    return _hiResTime;
  }

  public boolean isStackTraceEnabled() {
    return _stackTraceEnabled;
  }

  public boolean isQueryOptimizerTracingEnabled()
  {
    return _queryOptimizerTracingEnabled;
  }

  public boolean isExtendedQueryTracingEnabled() {
    return _extendedQueryTracingEnabled;
  }

  public boolean isDbmsCounterCapture() {
    // Capture is on only for a positive threshold, e.g. 0 gives false and 250 gives true.
    return _dbmsCounterThresholdMs > 0;
  }

  public int getDbmsCounterThresholdMs()
  {
    return _dbmsCounterThresholdMs;
  }

  public boolean isDiffDbmsCounters()
  {
    return _diffDbmsCounters;
  }

  public List<ProfilerStack> getProfilerStacksList() {
    return _profilerStacks;
  }

  /**
   * Callers need an enabled instance, because add on the disabled Collections.emptyList throws
   * UnsupportedOperationException. Clearing first makes the next analysis read rebuild from all
   * stacks, including this one.
   */
  public void saveProfilerStack(ProfilerStack stack) {
    _profilerAnalysisData.clear();
    _profilerStacks.add(stack);
  }

  public void profilingBlock(ProfilingBlock profilingBlock) throws IOException {
    // Read once, so entry and exit use the same decision even if a different value were reported
    // later.
    boolean profilingEnabledForBlock = isProfilerEnabled();
    final ProfilerFrame requestFrame = enterProfiling(profilingEnabledForBlock, locationId(profilingBlock));
    try {
      profilingBlock.run();
    } finally {
      // Runs even when the block throws, so the frame is exited and its stack saved. The location
      // is computed again here, after the block, so a wizard that advanced a step reports a
      // different ToLocation than FromLocation.
      exitProfiling(profilingEnabledForBlock, requestFrame, locationId(profilingBlock));
    }
  }

  private ProfilerAnalysisData getProfilerAnalysisData() {
    return _profilerAnalysisData.get();
  }

  public ProfilerStack[] getProfilerStacks() {
    return getProfilerAnalysisData().getProfilerStacks();
  }

  public ProfilerStackGroup[] getStacksGroupedByName() {
    return getProfilerAnalysisData().getStacksGroupedByName();
  }

  public StackQuerySummary[] getStackQuerySummaries() {
    return getProfilerAnalysisData().getStackQuerySummaries();
  }

  public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return getProfilerAnalysisData().getAggregatedQuerySummaries();
  }

  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sql) {
    return getProfilerAnalysisData().getStackQuerySummariesNear(sql);
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    return getProfilerAnalysisData().getProfilerFrameGroupSource();
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
    return getProfilerAnalysisData().getProfilerFrameGroupSource(stack);
  }

  private ProfilerFrame enterProfiling(boolean profilingEnabled, String fromLocationId) {
    ProfilerFrame requestFrame = null;
    if (profilingEnabled) {
      // Passes every per-instance setting to the global Profiler and returns the frame that
      // exitProfiling later tags.
      requestFrame = Profiler.enterProfiling(ProfilerTag.REQUEST_TAG, fromLocationId, _hiResTime, _stackTraceEnabled, _queryOptimizerTracingEnabled, _extendedQueryTracingEnabled, _dbmsCounterThresholdMs, _diffDbmsCounters);
      requestFrame.setPropertyValue("FromLocation", fromLocationId);
    } else {
      // When disabled, only the entry point detail is recorded, and the null frame is returned.
      Profiler.setEntryPointDetail(fromLocationId);
    }
    return requestFrame;
  }

  private String locationId(ProfilingBlock profilingBlock) {
    if (profilingBlock instanceof RemoteProfilingBlock) {
      return StringUtil.asStringOrNullString(((RemoteProfilingBlock) profilingBlock).getTopLocationId());
    } else {
      Location location = profilingBlock.getTopLocation();
      if (location == null) {
        // Placeholder used when the block has no top location.
        return "(no location)";
      } else
      if (location instanceof Wizard) {
        // Wizards append the current step, e.g. id "W1" at step "s2" gives "W1/s2".
        return location.getId() + "/" + ((Wizard) location).getCurrentStepId();
      } else {
        return location.getId();
      }
    }
  }

  private void exitProfiling(boolean profilingEnabled, ProfilerFrame requestFrame, String toLocationId) {
    if (profilingEnabled) {
      if (requestFrame != null) {
        // An empty or null location id leaves ToLocation unset, but the stack is still saved.
        if (!StringUtils.isEmpty(toLocationId)) {
          requestFrame.setPropertyValue("ToLocation", toLocationId);
        }
        saveProfilerStack(Profiler.exitProfiling());
      } else {
        Profiler.unsetEntryPointDetail();
      }
    }
  }

  public Blob getProfilerData() {
    // This source keeps stacks in memory, so both blob accessors throw unconditionally.
    throw new IllegalStateException("Should not be called");
  }

  public void setProfilerData(Blob value) {
    throw new IllegalStateException("Should not be called");
  }

  @Override
  public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId)
  {
    // Builds a new provider for each call, keyed by the given report id.
    return new DatabaseDbmsReportZipProvider(reportId);
  }
}
