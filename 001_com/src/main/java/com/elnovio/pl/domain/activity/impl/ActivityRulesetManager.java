package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityBase;

/**
* Internal interface for the activity ruleset manager -- this interface deals
* with how activities should be initialized and completed.
*/
public interface ActivityRulesetManager {

  /**
   * This method should be called before the activity's mandatory
   * fields have been set.
   */
  public void preSetup(ActivityBase activity);

  /**
   * This method should be called after the activity's mandatory
   * fields have been set.
   */
  public void postSetup(ActivityBase activity);

  /**
   * This method should be called to complete an Activity.
   */
  public void complete(ActivityBase activity);
}
