/*
 * Exposes the global cache as a management bean: its size limit, staleness and reaping times,
 * detailed-statistics switch and hit statistics, plus the standard attributes. Reads come from
 * configuration parameters, from the cache's size limit, or from the newest statistics snapshot of
 * the wrapped cache. Writes go to the cache's size limit or to the system configuration. Only the
 * size, stale time and detailed-statistics attributes are declared writable, and setAttribute
 * accepts only those three names.
 */
package com.elnovio.pl.system.management;

import com.google.common.collect.ImmutableList;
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

public class GlobalCacheMBean extends AbstractMBean
{

  public static final String CACHE_MBEAN_NAME          = "com.elnovio.pl.system.cache:";
  public static final String CENTIPEDE_GLOBAL_CACHE_NAME = CACHE_MBEAN_NAME + "type=global";
  public static final String CACHE_SPACE               = "MaxCacheSpace";
  public static final String CACHE_STALE_TIME_MINUTES  = "StaleTimeMinutes";
  public static final String CACHE_REAPING_TIME_MINUTES = "ReapingTimeMinutes";
  public static final String CACHE_HIT_PERCENTAGE      = "HitPercentage";
  public static final String CACHE_REQUESTS            = "TotalRequests";
  public static final String CACHE_CURRENT_USAGE       = "CurrentUsage";
  public static final String CACHE_COLLECT_DETAILED_STATS = "CollectDetailedStats";

  private final GlobalCacheImpl _centipede;

  public GlobalCacheMBean(GlobalCacheImpl globalCache) {
    // The cache must be stored before init builds the attribute description.
    _centipede = globalCache;
    init();
  }

  @Override
  public String getBeanName() {
    return CENTIPEDE_GLOBAL_CACHE_NAME;
  }

  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    final ImmutableList.Builder<AttributeInfo> attributes = ImmutableList.<AttributeInfo>builder()
            .addAll(STD_ATTRIBS.get())
            .add(new AttributeInfo(CACHE_SPACE, "Size of the cache in KB", Long.class, true, true))
            .add(new AttributeInfo(CACHE_STALE_TIME_MINUTES, "Time in minutes since last write before cached items are considered stale and eligible for reaping", Integer.class, true, true))
            .add(new AttributeInfo(CACHE_REAPING_TIME_MINUTES, "Time in minutes since last read before cached items are considered eligible for reaping", Integer.class, true, false))
            .add(new AttributeInfo(CACHE_HIT_PERCENTAGE, "Hit percentage", Double.class, true, false))
            .add(new AttributeInfo(CACHE_REQUESTS, "Total number of requests", Long.class, true, false))
            .add(new AttributeInfo(CACHE_CURRENT_USAGE, "Current number of objects in the cache", Integer.class, true, false))
            .add(new AttributeInfo(CACHE_COLLECT_DETAILED_STATS, "Collect detailed statistics", Boolean.class, true, true));

    return new GWMBeanInfo(GlobalCacheMBean.class.getName(), "Elnovio Cache Monitor", attributes.build());
  }

  @Override
  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    switch (attributeName) {
      case CACHE_REAPING_TIME_MINUTES:
        return PLConfigParameters.GlobalCacheReapingTimeMinutes.getValue();
      case CACHE_SPACE:
        // The limit is kept in bytes and reported in KB by integer division, so 1500 bytes reads
        // as 1.
        return ((GlobalCacheImpl) PLDependencies.getGlobalCache()).getMaxCacheSpace() / 1024L;
      case CACHE_STALE_TIME_MINUTES:
        return PLConfigParameters.GlobalCacheStaleTimeMinutes.getValue();
      case CACHE_HIT_PERCENTAGE: {
        CacheStatisticsSnapshot[] statsSnapshots = _centipede.getCacheStatistics();
        // Only the last snapshot in the array is used for the statistics.
        CacheStatisticsSnapshot stats = statsSnapshots[statsSnapshots.length - 1];
        // With no hits and no misses the ratio is reported as 0.0 instead of dividing by zero.
        if (stats.getNumHits() == 0 && stats.getNumMisses() == 0)
          return 0.0;
        else {
          // Yields a fraction between 0 and 1, not a value times 100; for example, 30 hits and 10
          // misses give 0.75.
          return (double) stats.getNumHits() / (double) (stats.getNumHits() + stats.getNumMisses());
        }
      }
    case CACHE_CURRENT_USAGE: {
        CacheStatisticsSnapshot[] statsSnapshots = _centipede.getCacheStatistics();
        CacheStatisticsSnapshot stats = statsSnapshots[statsSnapshots.length - 1];
        return StaticInt.get(stats.getNumInCache());
      }
    case CACHE_REQUESTS: {
        CacheStatisticsSnapshot[] statsSnapshots = _centipede.getCacheStatistics();
        CacheStatisticsSnapshot stats = statsSnapshots[statsSnapshots.length - 1];
        // The first operand is widened to long, so the sum is computed as a long.
        return (long) stats.getNumHits() + stats.getNumMisses();
      }
      case CACHE_COLLECT_DETAILED_STATS:
        return PLConfigParameters.GlobalCacheDetailedStats.getValue();
      default:
        // Standard attributes and unknown names are handled by AbstractMBean.
        return super.getAttribute(attributeName);
    }
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    try {
      // set the value
      switch (attribute.getName()) {
        case CACHE_SPACE:
          Object value = attribute.getValue();
          Long longValue = null;
          // A Long is used as it is. Any other non-null value is parsed from its string form, and
          // null leaves the limit unchanged.
          if (value instanceof Long) {
            longValue = (Long) value;
          } else if (value != null) {
            // A non-numeric string throws NumberFormatException, which is an
            // IllegalArgumentException and so becomes InvalidAttributeValueException below.
            longValue = Long.valueOf(value.toString());
          }
          // The value is given in KB and stored in bytes, so 2048 becomes 2097152.
          if (longValue != null) {
            ((GlobalCacheImpl) PLDependencies.getGlobalCache()).setMaxCacheSpace(longValue * 1024L);
          }
          break;
        case CACHE_STALE_TIME_MINUTES: {
          ParameterKey param = PLConfigParameters.GlobalCacheStaleTimeMinutes;
          // The raw value is handed to the system configuration; an IllegalArgumentException from
          // this call is reported as an invalid value.
          ServerDependencies.getSystemConfiguration().setParameterValue(param, attribute.getValue());
          break;
        }
        case CACHE_COLLECT_DETAILED_STATS: {
          ParameterKey param = PLConfigParameters.GlobalCacheDetailedStats;
          ServerDependencies.getSystemConfiguration().setParameterValue(param, attribute.getValue());
          break;
        }
        default:
          // all other attributes are read-only or unknown
          throw new AttributeNotFoundException(attribute.getName());
      }
    } catch (IllegalArgumentException e) {
      // The message names both the rejected value and the attribute.
      throw new InvalidAttributeValueException(attribute.getValue() + " isn't a legal value for attribute " + attribute.getName());
    }
  }

}
