/*
 * Publishes the global cache's size limit, its timing settings and its hit statistics as
 * management attributes. The maximum cache space is divided by 1024 on read and multiplied by 1024
 * on write, to match the KB unit given in the bean info. The stale and reaping times are
 * configuration parameter values. The statistics are all taken from the last element of the
 * snapshot array that the cache returns. Only MaxCacheSpace and StaleTimeMinutes can be set; any
 * other name passed to setAttribute raises AttributeNotFoundException.
 */
package com.elnovio.pl.system.management;

import com.elnovio.commons.util.StaticInt;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import com.elnovio.pl.system.cache2.CacheStatisticsSnapshot;
import com.elnovio.pl.system.cache2.GlobalCacheImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;

import java.util.ArrayList;
import java.util.List;

public class GlobalCacheMBean extends AbstractMBean {

  public static final String CACHE_MBEAN_NAME = "com.elnovio.pl.system.cache:";
  /**
   * The full bean name is the shared cache domain prefix followed by type=global.
   */
  public static final String CENTIPEDE_GLOBAL_CACHE_NAME = CACHE_MBEAN_NAME + "type=global";

  public static final String CACHE_SPACE = "MaxCacheSpace";
  public static final String CACHE_STALE_TIME_MINUTES = "StaleTimeMinutes";
  public static final String CACHE_REAPING_TIME_MINUTES = "ReapingTimeMinutes";
  public static final String CACHE_HIT_PERCENTAGE = "HitPercentage";
  public static final String CACHE_REQUESTS = "TotalRequests";
  public static final String CACHE_CURRENT_USAGE = "CurrentUsage";
  /**
   * Statistics are read from this cache. The size attribute is read and written through
   * PLDependencies.getGlobalCache() instead.
   */
  private final GlobalCacheImpl _centipede;

  public GlobalCacheMBean(GlobalCacheImpl globalCache) {
    _centipede = globalCache;
    init();
  }

  public String getBeanName() {
    return CENTIPEDE_GLOBAL_CACHE_NAME;
  }

  protected GWMBeanInfo constructMBeanInfo() {
    List<AttributeInfo> attributeList = new ArrayList<AttributeInfo>(6);
    attributeList.add(new AttributeInfo(CACHE_SPACE, "Size of the cache in KB", Long.class, true, true));
    attributeList.add(new AttributeInfo(CACHE_STALE_TIME_MINUTES, "Time in minutes since last write before cached items are considered stale and eligible for reaping", Integer.class, true, true));
    attributeList.add(new AttributeInfo(CACHE_REAPING_TIME_MINUTES, "Time in minutes since last read before cached items are considered eligible for reaping", Integer.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_HIT_PERCENTAGE, "Hit percentage", Double.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_REQUESTS, "Total number of requests", Long.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_CURRENT_USAGE, "Current number of objects in the cache", Integer.class, true, false));
    return new GWMBeanInfo(GlobalCacheMBean.class.getName(), "Elnovio Cache Monitor", attributeList);
  }

  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    if (attributeName.equals(CACHE_REAPING_TIME_MINUTES)) {
      return PLConfigParameters.GlobalCacheReapingTimeMinutes.getValue();
    }
    if (attributeName.equals(CACHE_SPACE)) {
      // Long division truncates the value. For example, 1,000,000 / 1024 is reported as 976.
      return ((GlobalCacheImpl) PLDependencies.getGlobalCache()).getMaxCacheSpace() / 1024L;
    }
    if (attributeName.equals(CACHE_STALE_TIME_MINUTES)) {
      return PLConfigParameters.GlobalCacheStaleTimeMinutes.getValue();
    }
    if (attributeName.equals(CACHE_HIT_PERCENTAGE)) {
      CacheStatisticsSnapshot[] statses = _centipede.getCacheStatistics();
      // Only the last snapshot in the array is read, and the other two statistics attributes below
      // read the same element.
      CacheStatisticsSnapshot stats = statses[statses.length - 1];
      // With no hits and no misses, 0.0 is returned instead of dividing zero by zero. The result
      // is a fraction from 0 to 1, not a percentage: 3 hits and 1 miss give 0.75.
      if (stats.getNumHits() == 0 && stats.getNumMisses() == 0) {
        return new Double(0);
      }
      return new Double((double) stats.getNumHits() / (stats.getNumHits() + stats.getNumMisses()));
    }
    if (attributeName.equals(CACHE_CURRENT_USAGE)) {
      CacheStatisticsSnapshot[] statses = _centipede.getCacheStatistics();
      CacheStatisticsSnapshot stats = statses[statses.length - 1];
      return StaticInt.get(stats.getNumInCache());
    }
    if (attributeName.equals(CACHE_REQUESTS)) {
      CacheStatisticsSnapshot[] statses = _centipede.getCacheStatistics();
      CacheStatisticsSnapshot stats = statses[statses.length - 1];
      // Total requests is the sum of hits and misses, for example 3 + 1 = 4.
      return new Long(stats.getNumHits() + stats.getNumMisses());
    }

    throw new AttributeNotFoundException(attributeName);
  }

  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    try {
      if (attribute.getName().equals(CACHE_SPACE)) {
        // The value is cast to Long and read as KB, so 2048 sets a maximum space of 2,097,152
        // through the cache.
        Long value = (Long) attribute.getValue();
        ((GlobalCacheImpl) PLDependencies.getGlobalCache()).setMaxCacheSpace(value * 1024L);
      } else if (attribute.getName().equals(CACHE_STALE_TIME_MINUTES)) {
        ParameterKey param = PLConfigParameters.GlobalCacheStaleTimeMinutes;
        // The stale time is written to the configuration parameter, which is the same parameter
        // getAttribute reads back.
        ServerDependencies.getSystemConfiguration().setParameterValue(param, attribute.getValue());
      } else {
        throw new AttributeNotFoundException(attribute.getName());
      }
    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException from either setter is rethrown as
      // InvalidAttributeValueException, naming both the value and the attribute.
      throw new InvalidAttributeValueException(attribute.getValue() + " isn't a legal value for attribute " + attribute.getName());
    }
  }

}
