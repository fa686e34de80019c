/*
 * Keeps one ProfilerFrameGroup per ProfilerTag, filled either from text written earlier or by
 * grouping the frames of finished profiler stacks. A subclass loads or sets a ProfilerConfig,
 * calls maybeEnterProfiling when its work starts and maybeExitProfiling when it ends. When
 * profiling ran, the exit hands the stack to a background executor, which groups its frames into
 * the shared map, writes all groups as text and stores the bytes on the instrumentation entity in
 * a new bundle. When it did not run, the exit only adds the entity to the caller's bundle and
 * clears the entry-point detail.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.util.io.CheckedPrintWriter;

import entity.KeyableBean;
import entity.ProfilerConfig;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerFrameGroup;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackAnalysis;
import gw.api.profiler.ProfilerTag;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GroupFrameProfilerBase
{
  /**
   * Written by groupFrames on the background executor thread and read by write, getFrame and
   * getNumTags.
   */
  private final Map<ProfilerTag, ProfilerFrameGroup> _framesByTag = new HashMap<>();
  private ProfilerConfig _profilerConfig;

  protected GroupFrameProfilerBase()
  {
  }

  /**
   * Restores groups from text produced by write; a later group with the same tag replaces an
   * earlier one.
   */
  protected GroupFrameProfilerBase( BufferedReader reader ) throws IOException
  {
    List<ProfilerFrameGroup> profilerFrameGroups = ProfilerFrameGroup.read( reader );
    for( ProfilerFrameGroup pfg : profilerFrameGroups )
    {
      _framesByTag.put( pfg.getProfilerTag(), pfg );
    }
  }

  protected final void loadProfilerConfig( typekey.ProfilerConfig configSubtype, String entryPointName )
  {
    // Creates an all-off config row if none is stored, so profiling for the entry point stays
    // disabled unless the stored row says otherwise.
    _profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig( configSubtype, entryPointName );
  }

  protected final void setProfilerConfig( ProfilerConfig config )
  {
    _profilerConfig = config;
  }

  protected final ProfilerConfig getProfilerConfig()
  {
    return _profilerConfig;
  }

  protected final ProfilerFrame maybeEnterProfiling( ProfilerTag profilerTag, String entryPointDetail )
  {
    // Profiling starts only when a config is present and its enabled flag is true. Otherwise only
    // the entry-point detail is recorded and null is returned, so callers must accept a null
    // frame.
    if ( _profilerConfig != null && _profilerConfig.isProfilerEnabled() == Boolean.TRUE )
    {
      return Profiler.enterProfiling(
              profilerTag,
              entryPointDetail,
              _profilerConfig.isHiResClock(),
              _profilerConfig.isStackTraceTracking(),
              _profilerConfig.isQueryOptimizerTracing(),
              _profilerConfig.isExtendedQueryTracing(),
              _profilerConfig.getDbmsCounterThresholdMs(),
              _profilerConfig.isDiffDbmsCounters() );
    }
    else
    {
      // Cleared again by unsetEntryPointDetail in the non-profiling branch of maybeExitProfiling.
      com.elnovio.commons.profiler.Profiler.setEntryPointDetail( entryPointDetail );
      return null;
    }
  }

  public final void groupFrames( ProfilerStack stack )
  {
    // Adds each child frame to the group for its tag, creating the group the first time that tag
    // is seen; CONT keeps the traversal going.
    ProfilerStackAnalysis.visitChildren( stack, new ProfilerStackAnalysis.ProfilerFrameVisitor() {
      public ProfilerStackAnalysis.VisitState visit( ProfilerFrame frame )
      {
        ProfilerFrameGroup pfg = _framesByTag.get( frame.getTag() );
        if( pfg == null )
        {
          pfg = new ProfilerFrameGroup( frame.getTag() );
          _framesByTag.put( frame.getTag(), pfg );
        }
        pfg.addFrame( frame, true );
        return ProfilerStackAnalysis.VisitState.CONT;
      }
    }
    );

    // Recurses into spawned stacks so their frames join the same per-tag groups.
    for ( ProfilerStack spawned : stack.getSpawnedStacks() )
    {
      groupFrames( spawned );
    }
  }

  public final void maybeExitProfiling( final Bundle bundle, final ProfilerDataSource instrumentation )
  {
    // Decided by the profiler's per-thread state rather than by the config, so it matches whether
    // enterProfiling actually ran on this thread.
    if( Profiler.isProfilerEnabledForThisThread() )
    {
      final ProfilerStack stack = Profiler.exitProfiling();

      if ( stack != null )
      {
        // Grouping, serialising and committing happen off the caller's thread. The caller's bundle
        // parameter is not used on this path; the inner bundle shadows it.
        ProfilerBackground.getExecutor().execute( new Runnable()
        {
          public void run()
          {
            groupFrames( stack );

            Bundle bundle = new EntityBundleImpl();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (CheckedPrintWriter writer = new CheckedPrintWriter( StreamUtil.getOutputStreamWriter( baos ) ))
            {
              write( writer );
            }
            catch( IOException e )
            {
              // Wrapped because Runnable.run cannot throw checked exceptions.
              throw new UncheckedIOException( e );
            }

            assert baos.size() > 0;

            // Adding the entity to the background bundle lets the profiler-data blob be set and
            // committed there, apart from the caller's transaction.
            ProfilerDataSource localInstrumentation = (ProfilerDataSource)bundle.add( (KeyableBean)instrumentation );

            InternalMethods.asProfilerDataSourceInternal( localInstrumentation ).setProfilerData( new Blob( baos.toByteArray() ) );
            bundle.commit();
          }
        } );
      }
    }
    else
    {
      bundle.add( (KeyableBean)instrumentation );
      com.elnovio.commons.profiler.Profiler.unsetEntryPointDetail();
    }
  }

  final public void write( CheckedPrintWriter writer )
  {
    // Groups are written in HashMap iteration order, which is not tied to insertion or tag order.
    for ( ProfilerFrameGroup pfg : _framesByTag.values() )
    {
      pfg.write( writer );
    }
  }

  public ProfilerFrameGroup getFrame( ProfilerTag tag )
  {
    return _framesByTag.get( tag );
  }

  public int getNumTags()
  {
    return _framesByTag.size();
  }

}
