/*
 * Pairs one activity category with its patterns for a menu; the array is stored and returned as
 * given, without copying.
 */
package gw.api.activity;

import entity.ActivityPattern;

import gw.lang.PublishInGosu;

import typekey.ActivityCategory;

@PublishInGosu
public class ActivityPatternMenuCategory {
  private ActivityPattern[] _patterns;
  private ActivityCategory _category;

  public ActivityPatternMenuCategory(ActivityPattern[] patterns, ActivityCategory category) {
    _patterns = patterns;
    _category = category;
  }

  public ActivityPattern[] getPatterns() {
    return _patterns;
  }

  public ActivityCategory getCategory() {
    return _category;
  }
}
