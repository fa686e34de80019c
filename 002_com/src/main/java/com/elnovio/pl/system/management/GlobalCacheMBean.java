/*
 * Exposes the global cache as a management bean with seven named attributes. constructMBeanInfo
 * describes them, and getAttribute answers reads from configuration parameters or from the last
 * statistics snapshot of the wrapped cache. setAttribute writes the three settable attributes back
 * to the cache or to the system configuration. These three are exactly the ones declared with a
 * final true, and any other name gets AttributeNotFoundException.
 */
package com.elnovio.pl.system.management;

import com.elnovio.pl.system.cache2.CacheStatisticsSnapshot;
import com.elnovio.pl.system.cache2.GlobalCacheImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.pl.util.StaticInt;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;

import java.util.ArrayList;
import java.util.List;

/**
 * MBean that exposes the attributes for the global cache
 */
public class GlobalCacheMBean extends AbstractMBean {
  public final static String CACHE_MBEAN_NAME = "com.elnovio.pl.system.cache:";

  public final static String CENTIPEDE_GLOBAL_CACHE_NAME = CACHE_MBEAN_NAME + "type=global";

  public static final String CACHE_SPACE = "MaxCacheSpace";
  public static final String CACHE_STALE_TIME_MINUTES = "StaleTimeMinutes";
  public static final String CACHE_REAPING_TIME_MINUTES = "ReapingTimeMinutes";
  public static final String CACHE_HIT_PERCENTAGE = "HitPercentage";
  public static final String CACHE_REQUESTS = "TotalRequests";
  public static final String CACHE_CURRENT_USAGE = "CurrentUsage";
  public static final String CACHE_COLLECT_DETAILED_STATS = "CollectDetailedStats";

  private final GlobalCacheImpl _centipede;

  public GlobalCacheMBean(GlobalCacheImpl globalCache) {
    _centipede = globalCache;
    // _centipede is assigned before init() runs, so the field is already set for anything init()
    // calls.
    init();
  }

  @Override
  public String getBeanName() {
    return CENTIPEDE_GLOBAL_CACHE_NAME;
  }

  protected GWMBeanInfo constructMBeanInfo() {
    List<AttributeInfo> attributeList = new ArrayList<AttributeInfo>();
    // descriptive node of each attribute exposed with the MBean
    attributeList.add(new AttributeInfo(CACHE_SPACE, "Size of the cache in KB", Long.class, true, true));
    attributeList.add(new AttributeInfo(CACHE_STALE_TIME_MINUTES, "Time in minutes since last write before cached items are considered stale and eligible for reaping", Integer.class, true, true));
    // ReapingTimeMinutes is read-only here: getAttribute returns it, but setAttribute rejects its
    // name.
    attributeList.add(new AttributeInfo(CACHE_REAPING_TIME_MINUTES, "Time in minutes since last read before cached items are considered eligible for reaping", Integer.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_HIT_PERCENTAGE, "Hit percentage", Double.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_REQUESTS, "Total number of requests", Long.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_CURRENT_USAGE, "Current number of objects in the cache", Integer.class, true, false));
    attributeList.add(new AttributeInfo(CACHE_COLLECT_DETAILED_STATS, "Collect detailed statistics", Boolean.class, true, true));

    return new GWMBeanInfo(GlobalCacheMBean.class.getName(), "Elnovio Cache Monitor", attributeList);
  }

  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    switch (attributeName) {
      case CACHE_REAPING_TIME_MINUTES:
        return PLConfigParameters.GlobalCacheReapingTimeMinutes.getValue();
      case CACHE_SPACE:
        // The size is stored in bytes and reported in KB by integer division, e.g. 2,097,152 bytes
        // gives 2048; it is read from PLDependencies' global cache, not from _centipede.
        return ((GlobalCacheImpl) PLDependencies.getGlobalCache()).getMaxCacheSpace() / 1024L;  // value in KB
      case CACHE_STALE_TIME_MINUTES:
        return PLConfigParameters.GlobalCacheStaleTimeMinutes.getValue();
      case CACHE_HIT_PERCENTAGE:
        final CacheStatisticsSnapshot[] statsSnapshots = _centipede.getCacheStatistics();
        // Only the last snapshot in the array is used, here and for the two count attributes
        // below.
        final CacheStatisticsSnapshot stats = statsSnapshots[statsSnapshots.length - 1];
        if (stats.getNumHits() != 0 || stats.getNumMisses() != 0) {
          // Returns a ratio from 0 to 1, not 0 to 100: 30 hits and 10 misses give 30 / 40 = 0.75.
          // The cast to double keeps the division from truncating to 0.
          return (double) stats.getNumHits() / (stats.getNumHits() + stats.getNumMisses()); // hit current_count divided by total_count
        } else {
          // With no hits and no misses the division would be 0/0, which gives NaN, so 0.0 is
          // returned.
          return 0.0;
        }
      case CACHE_CURRENT_USAGE:
        final CacheStatisticsSnapshot[] statsSnapshotsCount = _centipede.getCacheStatistics();
        final CacheStatisticsSnapshot statsCount = statsSnapshotsCount[statsSnapshotsCount.length - 1];
        return StaticInt.get(statsCount.getNumInCache());
      case CACHE_REQUESTS:
        final CacheStatisticsSnapshot[] statsSnapshotsTotal = _centipede.getCacheStatistics();
        final CacheStatisticsSnapshot statsTotal = statsSnapshotsTotal[statsSnapshotsTotal.length - 1];
        // The cast widens the hit count before the addition, so the sum is computed in long.
        return (long) statsTotal.getNumHits() + statsTotal.getNumMisses();
      case CACHE_COLLECT_DETAILED_STATS:
        return PLConfigParameters.GlobalCacheDetailedStats.getValue();
      default:
        throw new AttributeNotFoundException(attributeName);
    }
  }

  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    try {
      if (attribute.getName().equals(CACHE_SPACE)) {
        Object value = attribute.getValue();
        Long longValue = null;
        if (value instanceof Long) {
          longValue = (Long) value;
        } else if (value != null) {
          // Any other non-null value is parsed from its string form. For example, "abc" throws
          // NumberFormatException, which is an IllegalArgumentException, so the catch below turns
          // it into InvalidAttributeValueException.
          longValue = Long.valueOf(value.toString());
        }
        // A null value leaves the size unchanged; otherwise KB is converted back to bytes, e.g.
        // 2048 becomes 2,097,152.
        if (longValue != null) {
          ((GlobalCacheImpl) PLDependencies.getGlobalCache()).setMaxCacheSpace(longValue * 1024L);
        }
      } else if (attribute.getName().equals(CACHE_STALE_TIME_MINUTES)) {
        ParameterKey param = PLConfigParameters.GlobalCacheStaleTimeMinutes;
        // The raw attribute value is handed to the system configuration, and an
        // IllegalArgumentException from it is also reported as an invalid value.
        ServerDependencies.getSystemConfiguration().setParameterValue(param, attribute.getValue());
      } else if (attribute.getName().equals(CACHE_COLLECT_DETAILED_STATS)) {
        ParameterKey param = PLConfigParameters.GlobalCacheDetailedStats;
        ServerDependencies.getSystemConfiguration().setParameterValue(param, attribute.getValue());
      } else {
        throw new AttributeNotFoundException(attribute.getName());
      }
    } catch (IllegalArgumentException e) {
      throw new InvalidAttributeValueException(attribute.getValue() + " isn't a legal value for attribute " + attribute.getName());
    }
  }
}
