package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import gw.rules.InternalRuleSetCaller;

import entity.Activity;

/**
 * Manages the Presetup, Postsetup and Closed activity
 * related rulesets.
 */
public class ActivityRulesetManagerImpl
        implements ActivityRulesetManager
{
    /**
     * Package-private; other code gets the instance through PLDependencies after init.
     */
    ActivityRulesetManagerImpl()
    {
    }

    /**
     * Initializes the ActivityRulesetManager instance
     */
    public static void init()
    {
        PLDependencies.setActivityRulesetManager(new ActivityRulesetManagerImpl());
    }

    /**
     * Executes the Presetup ruleset
     *
     * @param activity The Activity instance for which the ruleset is executed
     */
    @Override
    public void preSetup(Activity activity)
    {
        // Each call passes the ruleset name twice, so both arguments must change together.
        InternalRuleSetCaller.invoke("Presetup", activity, "Presetup");
    }

    /**
     * Executes the Postsetup ruleset
     *
     * @param activity The Activity instance for which the ruleset is executed
     */
    @Override
    public void postSetup(Activity activity)
    {
        InternalRuleSetCaller.invoke("Postsetup", activity, "Postsetup");
    }

    /**
     * Executes the Closed ruleset
     *
     * @param activity The Activity instance for which the ruleset is executed
     */
    @Override
    public void complete(Activity activity)
    {
        // The completion step runs the ruleset named "Closed", not "Complete".
        InternalRuleSetCaller.invoke("Closed", activity, "Closed");
    }
}
