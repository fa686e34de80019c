/*
 * Serves activity-pattern lookups from the cache that PLDependencies currently holds, never
 * querying the database itself. Each find method wraps the cache's answer in a ListQueryProcessor
 * typed as ActivityPattern, so single-pattern lookups come back as a result of zero or one rows.
 * The static init methods register a finder in PLDependencies, and the get methods return a bare
 * pattern or null.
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

/**
 * Finder object for ActivityPatternBase.
 */
public class ActivityPatternFinderBaseImpl<T extends ActivityPattern> implements ActivityPatternFinderBase<T>,
 PublicActivityPatternFinder {
  /**
   * Registers the default finder.
   */
  public static ActivityPatternFinderBase init() {
    // Builds a default instance and registers it, returning the same object the dependency
    // registry now holds.
    return init(new ActivityPatternFinderBaseImpl());
  }

  /**
   * Registers the given finder.
   *
   * @param impl The finder implementation to register.
   */
  public static ActivityPatternFinderBase init(ActivityPatternFinderBase impl) {
    // Registration replaces whatever finder PLDependencies held before, so later lookups through
    // PLDependencies reach impl.
    PLDependencies.setActivityPatternFinder(impl);
    return impl;
  }

  @Override
  public IQueryBeanResult<T> findAllInstances() {
    return new ListQueryProcessor(PLDependencies.getActivityPatternCache().findActivityPatterns(),
     ActivityPattern.TYPE.get());
  }

  @Override
  public IQueryBeanResult findActivityPatternsByTypeAndCode(ActivityType type, String code) {
    // Reuses the type-checked lookup, so a pattern whose type differs yields an empty result
    // rather than a mismatched row.
    T activityPattern = getActivityPattern(type, code);
    return new ListQueryProcessor(activityPattern == null ? Collections.emptyList() : Collections.singletonList(activityPattern),
     ActivityPattern.TYPE.get());
  }

  @Override
  public T getActivityPattern(ActivityType type, String code) {
    T activityPattern = (T) PLDependencies.getActivityPatternCache().findActivityPatternByCode(code);
    // A null type skips the check and acts as a code-only lookup; for example, a pattern cached
    // under code X with type A, asked for with type B, returns null.
    if (activityPattern != null && type != null && !type.equals(activityPattern.getType())) {
      return null;
    }
    return activityPattern;
  }

  @Override
  public IQueryBeanResult<T> findActivityPatternsByCode(String code) {
    // Unlike the type-and-code variant, no type filter applies here.
    T activityPattern = getActivityPatternByCode(code);
    return new ListQueryProcessor(activityPattern == null ? Collections.emptyList() : Collections.singletonList(activityPattern),
     ActivityPattern.TYPE.get());
  }

  @Override
  public T getActivityPatternByCode(String code) {
    return (T) PLDependencies.getActivityPatternCache().findActivityPatternByCode(code);
  }

  @Override
  public Key getActivityPatternIdByCode(String code) {
    return PLDependencies.getActivityPatternCache().getActivityPatternIdByCode(code);
  }

  @Override
  public IQueryBeanResult<T> findActivityPatternsByType(ActivityType type) {
    // The cache's list is passed through as is, so its order and contents decide the result.
    List cached = PLDependencies.getActivityPatternCache().findActivityPatternByType(type);
    return new ListQueryProcessor(cached, ActivityPattern.TYPE.get());
  }

  @Override
  public T getActivityPatternByType(ActivityType type) {
    List patternByType = PLDependencies.getActivityPatternCache().findActivityPatternByType(type);
    // A null or empty list gives null; otherwise only the first pattern, in the cache's order, is
    // returned even when several share the type.
    return patternByType == null || patternByType.size() == 0 ? null : (T) patternByType.get(0);
  }

  @Override
  public IQueryBeanResult findByCategory(ActivityCategory category) {
    return new ListQueryProcessor(PLDependencies.getActivityPatternCache().findActivityPatternByCategory(category), ActivityPattern.TYPE.get());
  }
}
