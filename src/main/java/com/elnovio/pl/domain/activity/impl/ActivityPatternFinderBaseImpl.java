/*
 * Answers activity-pattern lookups from the activity-pattern cache held by PLDependencies, not
 * from database queries. Lookups that return many patterns wrap the cache's list in a
 * ListQueryProcessor, so callers get the same result interface as query-backed finders. The
 * single-pattern lookups return the pattern itself, and the find-by-code methods wrap that
 * zero-or-one result in a list processor.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityPatternFinderBase;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.ActivityPattern;

import gw.api.activity.PublicActivityPatternFinder;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.List;

import typekey.ActivityCategory;
import typekey.ActivityType;

public class ActivityPatternFinderBaseImpl<T extends ActivityPattern> implements ActivityPatternFinderBase<T>, PublicActivityPatternFinder
{
  /**
   * Registers a default instance as the activity-pattern finder and returns it.
   */
  public static ActivityPatternFinderBase init()
  {
    return init(new ActivityPatternFinderBaseImpl());
  }

  public static ActivityPatternFinderBase init(ActivityPatternFinderBase impl)
  {
    PLDependencies.setActivityPatternFinder(impl);
    return impl;
  }

  public IQueryBeanResult<T> findAllInstances()
  {
    List allActivityPatterns = PLDependencies.getActivityPatternCache().findActivityPatterns();
    return new ListQueryProcessor<T>(allActivityPatterns, ActivityPattern.TYPE.get());
  }

  public IQueryBeanResult<T> findActivityPatternsByTypeAndCode(ActivityType type, String code)
  {
    T activityPattern = getActivityPattern(type, code);
    // Wraps zero or one pattern so a missing or type-mismatched pattern gives an empty result
    // rather than null.
    return new ListQueryProcessor<T>(
        (activityPattern == null ? Collections.<T>emptyList() : Collections.singletonList(activityPattern)),
        ActivityPattern.TYPE.get());
  }

  public T getActivityPattern(ActivityType type, String code)
  {
    T activityPattern = (T)PLDependencies.getActivityPatternCache().findActivityPatternByCode(code);
    // The type acts as an extra filter on the code lookup: a null type accepts any pattern found,
    // while a pattern whose type differs is treated as not found. For example, a code that names a
    // pattern of another type returns null here.
    if (activityPattern != null && type != null && !type.equals(activityPattern.getType()))
    {
      return null;
    }
    return activityPattern;
  }

  public IQueryBeanResult<T> findActivityPatternsByCode(String code)
  {
    T activityPattern = getActivityPatternByCode(code);
    return new ListQueryProcessor<T>(
        (activityPattern == null ? Collections.<T>emptyList() : Collections.singletonList(activityPattern)),
        ActivityPattern.TYPE.get());
  }

  public T getActivityPatternByCode( String code )
  {
    // Unlike getActivityPattern, no type check is applied to the cached pattern.
    return (T)PLDependencies.getActivityPatternCache().findActivityPatternByCode(code);
  }

  public Key getActivityPatternIdByCode( String code )
  {
    return PLDependencies.getActivityPatternCache().getActivityPatternIdByCode(code);
  }

  public IQueryBeanResult<T> findActivityPatternsByType(ActivityType type)
  {
    List activityPatterns = PLDependencies.getActivityPatternCache().findActivityPatternByType(type);
    return new ListQueryProcessor<T>(activityPatterns, ActivityPattern.TYPE.get());
  }

  public T getActivityPatternByType( ActivityType type )
  {
    List activityPatterns = PLDependencies.getActivityPatternCache().findActivityPatternByType(type);
    // Takes the first pattern the cache lists for the type, or null when the cache returns null or
    // an empty list.
    return (activityPatterns == null || activityPatterns.size() == 0 ? null : (T) activityPatterns.get(0));
  }

  public IQueryBeanResult findByCategory(final ActivityCategory category) {
    List activityPatterns = PLDependencies.getActivityPatternCache().findActivityPatternByCategory(category);       
    return new ListQueryProcessor<ActivityPattern>(activityPatterns, ActivityPattern.TYPE.get());
  }
  
}
