/*
 * Collects profiler frames into one ProfilerFrameGroup per tag and stores them as profiler data.
 * Subclasses call setProfilerConfig before maybeEnterProfiling, which starts profiling only when
 * that config is enabled. maybeExitProfiling then ends profiling and hands the finished stack to a
 * background executor. There, groupFrames folds the stack into the shared tag map, and every group
 * is written into the data source's blob. The tag map lives as long as the object, so each write
 * includes the groups from every stack gathered so far, plus any groups read at construction.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.commons.profiler.ProfilerStackHelper;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerFrameGroup;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.lang.Blob;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GroupFrameProfilerBase {
  private ProfilerConfig _profilerConfig;
  /**
   * Keyed by tag. An entry is created the first time a tag is seen and is never removed, so the
   * map only grows.
   */
  private final Map<ProfilerTag, ProfilerFrameGroup> _framesByTag = new HashMap<ProfilerTag, ProfilerFrameGroup>();

  protected GroupFrameProfilerBase() {}
  
  protected GroupFrameProfilerBase(BufferedReader reader) throws IOException {
    List<ProfilerFrameGroup> profilerFrameGroups = ProfilerFrameGroup.read(reader);
    for (ProfilerFrameGroup pfg : profilerFrameGroups) {
      // If two groups read from the reader have the same tag, the later one replaces the earlier
      // one in the map.
      _framesByTag.put(pfg.getProfilerTag(), pfg);
    }
  }

  protected final void setProfilerConfig(
      ProfilerConfigIntSubtype configSubtype, String entryPointName) {
    _profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(
        configSubtype, entryPointName);
  }
  
  protected final ProfilerConfig getProfilerConfig() {
    return _profilerConfig;
  }
  
  /**
   * Returns null without entering profiling when no config has been set or its enabled flag is not
   * Boolean.TRUE. In that case the entry point detail is still recorded through the commons
   * Profiler, and maybeExitProfiling clears it later.
   */
  protected final ProfilerFrame maybeEnterProfiling(ProfilerTag profilerTag, String entryPointDetail) {
    if (_profilerConfig != null &&
        _profilerConfig.isProfilerEnabled() == Boolean.TRUE) {
      return Profiler.enterProfiling(profilerTag, entryPointDetail, 
          _profilerConfig.isHiResClock(), 
          _profilerConfig.isStackTraceTracking(),
          _profilerConfig.isQueryOptimizerTracing(),
          _profilerConfig.isExtendedQueryTracing(),
          _profilerConfig.getDbmsCounterThresholdMs(),
          _profilerConfig.isDiffDbmsCounters());
    } else {
      com.elnovio.commons.profiler.Profiler.setEntryPointDetail(entryPointDetail);
      return null;
    }
  }

  public final void groupFrames(ProfilerStack stack) {
    ProfilerStackHelper.visitChildren(stack, new ProfilerStackHelper.ProfilerFrameVisitor() {
      @Override
      public ProfilerStackHelper.VisitState visit(ProfilerFrame frame) {
        ProfilerFrameGroup pfg = _framesByTag.get(frame.getTag());
        if (pfg == null) {
          pfg = new ProfilerFrameGroup(frame.getTag());
          _framesByTag.put(frame.getTag(), pfg);
        }
        // Every visited frame joins the group for its tag, and returning CONTINUE keeps the walk
        // going over the remaining frames.
        pfg.addFrame(frame, true);
        return ProfilerStackHelper.VisitState.CONTINUE;
      }
    });
  }

  public final void maybeExitProfiling(EntityBundle bundle, ProfilerDataSource instrumentation) {
    if (Profiler.isProfilerEnabledForThisThread()) {
      // Profiling is exited on the calling thread. Only grouping and storing are deferred to the
      // background executor, which receives the finished stack.
      final ProfilerStack stack = Profiler.exitProfiling();
      ProfilerBackground.getExecutor().execute(new Runnable() {
        @Override
        public void run() {
          groupFrames(stack);

          // This new bundle shadows the bundle parameter, so the instrumentation is added and
          // committed here rather than in the caller's bundle.
          EntityBundle bundle = new EntityBundleImpl();

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          PrintWriter writer = new PrintWriter(StreamUtil.getOutputStreamWriter(baos));
          try {
            write(writer);
          } finally {
            writer.close();
          }

          assert baos.size() > 0;

          // The blob is set on the bean that this bundle returns from add, not on the
          // instrumentation that was passed in, and only then is the bundle committed.
          ProfilerDataSource localInstrumentation = (ProfilerDataSource) bundle.add((KeyableBean) instrumentation);
          localInstrumentation.setProfilerData(new Blob(baos.toByteArray()));

          bundle.commit();
        }
      });
    } else {
      // With profiling off for this thread, the instrumentation only joins the caller's bundle
      // with no profiler data set, and the entry point detail recorded in maybeEnterProfiling is
      // cleared.
      bundle.add((KeyableBean) instrumentation);
      com.elnovio.commons.profiler.Profiler.unsetEntryPointDetail();
    }
  }

  public final void write(PrintWriter writer) {
    // Iterates in HashMap order, so the order of the groups in the output is not defined.
    for (ProfilerFrameGroup pfg : _framesByTag.values()) {
      pfg.write(writer);
    }
  }

  /**
   * Returns null for a tag that has not yet been read or grouped.
   */
  public ProfilerFrameGroup getFrame(ProfilerTag tag) {
    return _framesByTag.get(tag);
  }

  public int getNumTags() {
    return _framesByTag.size();
  }
}
