package com.elnovio.pl.domain.activity;

import entity.ActivityPattern;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import typekey.ActivityType;

/**
 * Entity finder for ActivityPattern.
 */
public interface ActivityPatternFinderBase <T extends ActivityPattern> {

  /**
   * @return all ActivityPatterns
   */
  public IQueryBeanResult findAllInstances();

  /**
   * @param type the type of pattern that is being looked up
   * @param code the app specific code of the pattern that is being looked up
   *
   * @return list of patterns of the given type, filtered by code
   */
  public IQueryBeanResult<T> findActivityPatternsByTypeAndCode( ActivityType type, String code );

  /**
   * @param type the type of pattern that is being looked up
   * @param code the app specific code of the pattern that is being looked up
   *
   * @return the given type of pattern, filtered by code
   */
  public T getActivityPattern(ActivityType type, String code);

  /**
   * @param code the app specific code of the pattern that is being looked up
   *
   * @return a list of activity patterns with the given code.
   */
  public IQueryBeanResult<T> findActivityPatternsByCode(String code);

  /**
   * @param code the app specific code of the pattern that is being looked up
   *
   * @return the pattern with the given code
   */
  public T getActivityPatternByCode(String code);

  /**
   * @param code the app specific code of the pattern that is being looked up
   *
   * @return the id of the pattern with the given code
   */
  public Key getActivityPatternIdByCode(String code);

  /**
   * @param type the type of pattern that is being looked up
   *
   * @return list of patterns of the given type
   */
  public IQueryBeanResult<T> findActivityPatternsByType(ActivityType type);

  /**
   * @param type the type of pattern that is being looked up
   *
   * @return the given type of pattern
   */
  public T getActivityPatternByType(ActivityType type);
}
