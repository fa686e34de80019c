/*
 * Declares lookups for activity patterns by type, by code, or by both, each offered as a query
 * result and as a single-pattern getter, plus a lookup of all instances.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.pl.domain.activity.tl.ActivityType;

import gw.api.database.IQueryBeanResult;

public interface ActivityPatternFinderBase {

  public IQueryBeanResult findAllInstances();

 public IQueryBeanResult findActivityPatternsByTypeAndCode(ActivityType type, String code);

 public ActivityPatternBase getActivityPattern(ActivityType type, String code);

 public IQueryBeanResult findActivityPatternsByCode(String code);

 public ActivityPatternBase getActivityPatternByCode(String code);

 public IQueryBeanResult findActivityPatternsByType(ActivityType type);

 public ActivityPatternBase getActivityPatternByType(ActivityType type);
}
