/*
 * Declares lookups for activity patterns: a query of patterns in one category, a query of patterns
 * matching a code, and a single pattern fetched by code.
 */
package gw.api.activity;

import entity.ActivityPattern;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import typekey.ActivityCategory;

@PublishInGosu
public interface PublicActivityPatternFinder {
  IQueryBeanResult<ActivityPattern> findByCategory(ActivityCategory category);

  /**
   * Searches by code
   */
  public IQueryBeanResult<? extends ActivityPattern> findActivityPatternsByCode(String code);

  /**
   * Searches by code
   */
  public ActivityPattern getActivityPatternByCode(String code);
}
