/*
 * Looks up stored ProfilerConfig rows by subtype and entry point, and creates a disabled one when
 * none exists. The exact-match lookup returns at most one row, the list method matches an optional
 * entry-point prefix, and the create path re-reads under a static lock and again after a
 * duplicate-key commit failure, so that concurrent callers end up sharing one row instead of
 * failing.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;

import entity.ProfilerConfig;

import gw.pl.persistence.core.Bundle;
import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class ProfilerConfiguration
{
  /**
   * Shared by every caller in this JVM and used only around creation. It cannot stop another
   * process using the same database from inserting the same row, which is why the duplicate-key
   * path exists.
   */
  private static final ReentrantLock lock = new ReentrantLock();

  /**
   * Exact match on both subtype and entry point, returning the single row or null when there is
   * none.
   */
  static ProfilerConfig getProfilerConfig( typekey.ProfilerConfig type, String entryPoint )
  {
    Query q = new QueryImpl<>( ProfilerConfig.TYPE.get() );
    q.getPrimaryTableObject().getRestriction().compareEquals( ProfilerConfig.SUBTYPE_PROP.get(), type, true );
    q.getPrimaryTableObject().getRestriction().compareEquals( ProfilerConfig.ENTRYPOINT_PROP.get(), entryPoint, true );
    return (ProfilerConfig)q.getProcessor().getAtMostOneRow();
  }

  public static List<ProfilerConfig> getProfilerConfigs( typekey.ProfilerConfig type, String entryPointNameStartsWith )
  {
    Query q = new QueryImpl<>( ProfilerConfig.TYPE.get() );
    q.getPrimaryTableObject().getRestriction().compareEquals( ProfilerConfig.SUBTYPE_PROP.get(), type, true );
    // A null or empty prefix skips the restriction, so every config of that subtype is returned.
    if ( !StringUtils.isEmpty( entryPointNameStartsWith ) )
    {
      q.getPrimaryTableObject().getRestriction().compareStartsWith( ProfilerConfig.ENTRYPOINT_PROP.get(), entryPointNameStartsWith, false, true );
    }
    // Rows are copied into a fresh list in the order the query iterator yields them.
    Iterator iterator = q.getProcessor().iterator();

    List<ProfilerConfig> profilerConfigs = new ArrayList<>();
    while(iterator.hasNext())
    {
      profilerConfigs.add((ProfilerConfig)iterator.next());
    }

    return profilerConfigs;
  }

  public static ProfilerConfig getProfilerConfigOrCreateAllOffProfilerConfig( typekey.ProfilerConfig type, String entryPoint )
  {
    // The first read takes no lock, so the common case of an existing row never waits on other
    // callers.
    ProfilerConfig profilerConfig = getProfilerConfig( type, entryPoint );
    if ( profilerConfig == null )
    {
      try
      {
        lock.lock();
        // Re-read under the lock, because another thread may have created the row between the
        // unlocked read and acquiring the lock.
        profilerConfig = getProfilerConfig( type, entryPoint );
        if ( profilerConfig == null )
        {
          // A new bundle owned by this method, used only to create and commit the row.
          Bundle bundle = new EntityBundleImpl();
          profilerConfig = (ProfilerConfig)bundle.newBeanInstance( type.getEntityIntrinsicType() );

          profilerConfig.setEntryPoint( entryPoint );
          // Every flag starts false, so a newly created config leaves profiling off for this entry
          // point until the stored row is changed.
          profilerConfig.setProfilerEnabled( false );
          profilerConfig.setHiResClock( false );
          profilerConfig.setStackTraceTracking( false );
          profilerConfig.setQueryOptimizerTracing( false );
          profilerConfig.setExtendedQueryTracing( false );

          try
          {
            bundle.commit();
          }
          catch( RuntimeException e )
            {
            // Walks the cause chain; only a duplicate-key exception anywhere in it is treated as
            // another writer having created the row first.
            DBDuplicateKeyException cause = ExceptionUtil.findExceptionOfTypeInCausalityChain( DBDuplicateKeyException.class, e );
            if( cause == null )
            {
              // Not caused by a duplicate-key, re-throw
              throw e;
            }
            else
            {
              // Caused by duplicate-key, re-fetch and proceed
              profilerConfig = getProfilerConfig( type, entryPoint );
              // If the re-read still finds nothing, the original exception is rethrown instead of
              // returning null.
              if (profilerConfig != null)
                return profilerConfig;
              else
                throw e;
            }
          }
        }
      }
      finally
      {
        // Released on every path, including the early return and both rethrows.
        lock.unlock();
      }
    }

    return profilerConfig;
  }

}
