package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityPatternCacheBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ActivityPattern;

import gw.api.system.IntegerParameterKey;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.EntityTypeReference;
import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import typekey.ActivityCategory;
import typekey.ActivityType;

/**
 * Class that represents a cache of all ActivityPattern beans.
 * If additional methods are added to the ActivityPatternCache
 * interface, be sure to refresh the cached status of any new properties.
 */
public class ActivityPatternCacheBaseImpl<T extends ActivityPattern, C extends ActivityPatternCacheStateBase<T>> extends RarelyChangingBeanDataCache<C> implements ActivityPatternCacheBase<T> {
  /**
   * Set by start and cleared by stop, so getCacheState can start the cache on first read and stop
   * only acts once per start.
   */
  private boolean _started = false;
  private static ActivityPatternCacheBaseImpl _instance = null;

  protected ActivityPatternCacheBaseImpl(EntityTypeReference beanClass, IntegerParameterKey refreshParameter) {
    super(beanClass, refreshParameter);
  }

  /**
   * Initialize the cache.
   */
  public static void init(IntegerParameterKey refreshSecs) {
    // Only the first call creates the instance, so the refresh parameter from later calls is
    // ignored, but every call re-registers the instance.
    if (_instance == null)
      _instance = new ActivityPatternCacheBaseImpl(ActivityPattern.TYPE, refreshSecs);

    PLDependencies.setActivityPatternCache(_instance);
  }

  @Override
  protected C createCacheState() throws Exception {
    // Loads every pattern from the database before the state is returned.
    ActivityPatternCacheStateBase<T> cache = new ActivityPatternCacheStateBase();
    cache.initCache();
    return (C) cache;
  }

  @Override
  protected C getCacheState() {
    // Starts the cache on first access, so finders work without an explicit start.
    if (!_started)
      start();
    return super.getCacheState();
  }

  @Override
  public void start() {
    _started = true;
    // This override declares no checked exceptions, so a failure from super.start is rethrown
    // unchecked.
    try {
      super.start();
    }
    catch (Exception e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  @Override
  public void stop() {
    if (_started) {
      _started = false;
      super.stop();
    }
  }

  /**
   * Search for all the APs.
   *
   * @return Clones of all cached ActivityPattern entities.
   *         Will not return null.
   */
  @Override
  public List<T> findActivityPatterns() {
    // Callers get clones, never the cached beans themselves.
    return cloneList(getCacheState().getCachedActivityPatterns());
  }

  /**
   * @param code The code used to uniquely identify an AP.
   * @return The AP, or null if the AP is not found or the code parameter is null.
   */
  @Override
  public T findActivityPatternByCode(String code) {
    // Unlike cloneList, each call clones into a new bundle instead of the shared read-only one.
    return cloneIfNotNull(getCacheState().getCachedActivityPatternsByCode().get(code), new EntityBundleImpl());
  }

  /**
   * @param code The code used to uniquely identify an AP.
   * @return The key for the AP, or null if the AP is not found or the code parameter is null.
   */
  @Override
  public Key getActivityPatternIdByCode(String code) {
    // Only the ID is read, so no clone is made.
    T pattern = getCacheState().getCachedActivityPatternsByCode().get(code);
    return pattern == null ? null : pattern.getID();
  }

  @Override
  public List<T> findActivityPatternByType(ActivityType type) {
    return cloneList(getCacheState().getCachedActivityPatternsByType().get(type));
  }

  @Override
  public List<T> findActivityPatternByCategory(ActivityCategory category) {
    return cloneList(getCacheState().getCachedActivityPatternsByCategory().get(category));
  }

  protected List<T> cloneList(Collection<T> input) {
    // A type or category with no cached patterns gives an empty list, never null.
    if (input == null)
      return Collections.emptyList();

    EntityBundleImpl bundle = ReadOnlyBundle.getSharedInstance();
    List<T> result = new ArrayList(input.size());
    for (T pattern : input) {
      result.add(cloneIfNotNull(pattern, bundle));
    }
    return result;
  }

  private T cloneIfNotNull(T pattern, Bundle bundle) {
    if (pattern == null)
      return null;

    // The clone, not the cached bean, is added to the target bundle, so the cached instance stays
    // in its own bundle.
    T patternClone = (T) InternalMethods.asKeyableBeanInternal(pattern).cloneBeanForBundleTransfer();

    patternClone = bundle.add(patternClone);
    return patternClone;
  }
}
