/*
 * Looks up stored profiler settings by subtype and entry point, and creates a default record with
 * every profiling switch off when none exists. A lookup runs a query whose single result may be
 * null. Creation runs under one class-wide lock and repeats the lookup inside it. A duplicate-key
 * failure on commit is taken to mean another creator won, and is resolved by reading the row
 * again.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;
import com.elnovio.util.ExceptionUtil;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class ProfilerConfiguration {

  /**
   * Serializes get-or-create within this JVM; creators in other processes are handled only by the
   * duplicate-key path on commit.
   */
  private final static ReentrantLock lock = new ReentrantLock();

  /**
   * Returns null when no row matches both the subtype and the exact entry point, and the callers
   * here test for that.
   */
  static ProfilerConfig getProfilerConfig(ProfilerConfigIntSubtype type, String entryPoint) {
    Query q = new QueryImpl(ProfilerConfig.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(ProfilerConfig.SUBTYPE_DYNPROP.get(type.getEntityIntrinsicType()), type, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(ProfilerConfig.ENTRYPOINT_PROP.get(), entryPoint, true);
    return (ProfilerConfig)q.getProcessor().getOnlyResult();
  }

  public static List<ProfilerConfig> getProfilerConfigs(ProfilerConfigIntSubtype type, String entryPointNameStartsWith) {
    Query q = new QueryImpl(ProfilerConfig.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(ProfilerConfig.SUBTYPE_DYNPROP.get(type.getEntityIntrinsicType()), type, true);
    // A null or empty prefix adds no entry-point filter, so every config of the subtype is
    // returned.
    if(!StringUtils.isEmpty(entryPointNameStartsWith)) {
      q.getPrimaryTableObject().getRestriction().compareStartsWith(ProfilerConfig.ENTRYPOINT_PROP.get(), entryPointNameStartsWith, false, true);
    }
    IQueryBeanResult processor = q.getProcessor();
    Iterator iterator = processor.iterator();
    List<ProfilerConfig> profilerConfigs = new ArrayList<ProfilerConfig>();
    while(iterator.hasNext()) {
      profilerConfigs.add((ProfilerConfig)iterator.next());
    }
    return profilerConfigs;
  }

  /**
   * The first lookup runs without the lock, so the common case of an existing row never waits on
   * other threads.
   */
  public static ProfilerConfig getProfilerConfigOrCreateAllOffProfilerConfig(ProfilerConfigIntSubtype type, String entryPoint) {
    ProfilerConfig profilerConfig = getProfilerConfig(type, entryPoint);

    if(profilerConfig == null) {
      try {
        lock.lock();
        // Someone may have created it for us, changing state from null to something else;
        profilerConfig = getProfilerConfig(type, entryPoint);
        if(profilerConfig == null) {

          // A new bundle is created so that the commit below covers only this bean.
          EntityBundle bundle = new EntityBundleImpl();
          profilerConfig = (ProfilerConfig)bundle.newBeanInstance(type.getEntityIntrinsicType());
          profilerConfig.setEntryPoint(entryPoint);
          profilerConfig.setProfilerEnabled(false);
          profilerConfig.setHiResClock(false);
          profilerConfig.setStackTraceTracking(false);
          profilerConfig.setQueryOptimizerTracing(false);
          profilerConfig.setExtendedQueryTracing(false);
          try {
            bundle.commit();
          } catch(RuntimeException e) {
            // If this is a duplicate key exception, assume some one else has created it
            // and proceed as expected.
            Throwable cause = ExceptionUtil.findExceptionCause(e);
            if(cause instanceof DBDuplicateKeyException) {
              profilerConfig = getProfilerConfig(type, entryPoint);
              // If the re-read still finds nothing, the original failure is rethrown rather than
              // returning null.
              if(profilerConfig == null) {
                throw e;
              }
            } else {
              throw e;
            }
          }
        }
      } finally {
        lock.unlock();
      }
    }

    return profilerConfig;
  }

}
