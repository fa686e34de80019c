/*
 * Holds the in-memory indexes of every ActivityPattern that initCache loads: a full list, a map by
 * code and multimaps by category and by type. Each loaded pattern is first added to the shared
 * read-only bundle, and that bundle copy is what all four structures store. The getters hand out
 * the live structures themselves.
 */
package com.elnovio.pl.domain.activity.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;

import entity.ActivityPattern;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typekey.ActivityCategory;
import typekey.ActivityType;

/**
 * Utility class that stores the current state of the cache
 */
public class ActivityPatternCacheStateBase <T extends ActivityPattern> {
  private List<T> _cachedActivityPatterns;
  /**
   * HashMap put overwrites, so if two patterns share a code the last one loaded wins here while
   * the list keeps both.
   */
  private Map<String, T> _cachedActivityPatternsByCode;
  /**
   * ArrayListMultimap keeps duplicates and insertion order per key, so each list per category or
   * type follows query order.
   */
  private Multimap<ActivityCategory, T> _cachedActivityPatternsByCategory;
  private Multimap<ActivityType, T> _cachedActivityPatternsByType;

  public ActivityPatternCacheStateBase() {
    _cachedActivityPatterns = new ArrayList();
    _cachedActivityPatternsByCode = new HashMap();
    _cachedActivityPatternsByCategory = ArrayListMultimap.create();
    _cachedActivityPatternsByType = ArrayListMultimap.create();
  }

  public List<T> getCachedActivityPatterns() {
    return _cachedActivityPatterns;
  }

  public Map<String, T> getCachedActivityPatternsByCode() {
    return _cachedActivityPatternsByCode;
  }

  public Multimap<ActivityType, T> getCachedActivityPatternsByType() {
    return _cachedActivityPatternsByType;
  }

  public Multimap<ActivityCategory, T> getCachedActivityPatternsByCategory() {
    return _cachedActivityPatternsByCategory;
  }

  /**
   * Initializes the cache from the database.
   */
  public void initCache() {
    // Selects every ActivityPattern row with no filter.
    Query<T> query = Queries.createQuery(ActivityPattern.TYPE.get());
    IQueryBeanResult<T> processor = query.select();
    for (T activityPattern : processor) {
      cache(activityPattern);
    }
  }

  /**
   * Adds an ActivityPattern to the different caches.
   *
   * @param activityPattern the pattern to cache.
   */
  protected void cache(T activityPattern) {
    // The bean returned by add is the one indexed, keeping all structures on the same bundle
    // instance.
    activityPattern = ReadOnlyBundle.getSharedInstance().add(activityPattern);

    _cachedActivityPatterns.add(activityPattern);

    String code = activityPattern.getCode();
    _cachedActivityPatternsByCode.put(code, activityPattern);

    ActivityCategory cat = activityPattern.getCategory();
    // Patterns with no category are listed and indexed by code but left out of the category index;
    // type below is treated the same way.
    if (cat != null)
      _cachedActivityPatternsByCategory.put(cat, activityPattern);

    ActivityType type = activityPattern.getType();
    if (type != null)
      _cachedActivityPatternsByType.put(type, activityPattern);
  }
}
