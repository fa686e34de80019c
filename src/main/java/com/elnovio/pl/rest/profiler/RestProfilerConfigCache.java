/*
 * Caches all RestProfilerConfig rows keyed by entry point, refreshed through the base cache class
 * according to the global cache stale time parameter. A single instance is created and started
 * lazily. getConfig reads the current map and answers null when the instance is missing, when the
 * lookup throws, or when no row matches.
 */
package com.elnovio.pl.rest.profiler;

import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.RestProfilerConfig;

import gw.api.database.Queries;
import gw.api.system.IntegerParameterKey;
import gw.api.system.PLConfigParameters;
import gw.util.concurrent.LocklessLazyVar;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RestProfilerConfigCache extends RarelyChangingBeanDataCache<Map<String, RestProfilerConfig>>
{
  private static LocklessLazyVar<RestProfilerConfigCache> _instance = new LocklessLazyVar<RestProfilerConfigCache>()
    {
      @Override
      protected RestProfilerConfigCache init()
      {
        try {
          // If construction or start throws, the error is logged and null is returned, which
          // getConfig treats as no config.
          RestProfilerConfigCache work = new RestProfilerConfigCache(PLConfigParameters.GlobalCacheStaleTimeMinutes);
          work.start();
          return work;
        }
        catch (Exception e) {
          PLLoggerCategory.REST_INSTRUMENTATION.error("Failed to start RestProfilerConfigCache", e);
          return null;
        }
      }
    };

  private RestProfilerConfigCache(IntegerParameterKey refreshParameter)
  {
    super(RestProfilerConfig.TYPE, refreshParameter);
  }

  @Override
  protected Map<String, RestProfilerConfig> createCacheState()
  {
    Map<String, RestProfilerConfig> rtn = new HashMap<>();
    for (RestProfilerConfig entry : Queries.createQuery(RestProfilerConfig.TYPE).select()) {
      // Rows that share an entry point overwrite each other, so only the last one returned by the
      // query is kept.
      rtn.put(entry.getEntryPoint(), entry);
    }
    return rtn;
  }

  public static RestProfilerConfig getConfig(@NotNull String entryPoint)
  {
    RestProfilerConfigCache instance = getInstance();

    // any failure reading the cache is logged and treated as no config
    if (instance != null) {
      try {
        return instance.getCacheState().get(entryPoint);
      }
      catch (Exception e) {
        PLLoggerCategory.REST_INSTRUMENTATION.error("On get config for " + entryPoint + " caught:", e);
        return null;
      }
    }

    return null;
  }

  public static RestProfilerConfigCache getInstance()
  {
    return _instance.get();
  }
}
