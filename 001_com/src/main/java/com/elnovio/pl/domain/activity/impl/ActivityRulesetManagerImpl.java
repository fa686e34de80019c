/*
 * Routes activity lifecycle events to named rule sets. Presetup and postsetup run before and after
 * an activity's mandatory fields are set, and complete runs the closed rules. init registers one
 * instance in the dependency holder.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.rules.InternalRuleSetCaller;

public class ActivityRulesetManagerImpl implements ActivityRulesetManager {
  ActivityRulesetManagerImpl() {}

  public static void init() {
    PLDependencies.setActivityRulesetManager(new ActivityRulesetManagerImpl());
  }

  public void preSetup(ActivityBase activity) {
	InternalRuleSetCaller.invoke( "Presetup", activity, "Presetup");
  }

  public void postSetup(ActivityBase activity) {
	InternalRuleSetCaller.invoke("Postsetup", activity, "Postsetup");
  }

  public void complete(ActivityBase activity) {
	InternalRuleSetCaller.invoke("Closed", activity, "Closed");
  }

}
