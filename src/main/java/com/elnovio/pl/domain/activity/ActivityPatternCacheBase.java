package com.elnovio.pl.domain.activity;

import com.elnovio.pl.system.dependency.Startable;

import entity.ActivityPattern;

import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.ActivityCategory;
import typekey.ActivityType;

/**
 * Data Cache interface for ActivityPattern
 */
public interface ActivityPatternCacheBase <T extends ActivityPattern> extends Startable {
  /**
   * @return a list of all the ActivityPatterns in the application.
   */
  public List<T> findActivityPatterns();

  /**
   * Returns the activityPattern with the given short name parameter.
   *
   * @param shortName the name of the activityPattern that we're looking for.
   *
   * @return the activityPattern with the parameter for its short name.
   */
  public T findActivityPatternByCode(String shortName);

  /**
   * Uses the same short name as findActivityPatternByCode but returns only the key.
   */
  public Key getActivityPatternIdByCode( String shortName );

  /**
   * Returns every pattern of the given type, so the list may hold several entries or none.
   */
  public List<T> findActivityPatternByType(ActivityType type);

  /**
   * Returns every pattern in the given category, so the list may hold several entries or none.
   */
  public List<T> findActivityPatternByCategory(ActivityCategory category);
}
