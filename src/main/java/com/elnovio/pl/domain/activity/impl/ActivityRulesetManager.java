package com.elnovio.pl.domain.activity.impl;

import entity.Activity;

/**
 * This interface encapsulates PL rulesets that run each step of
 * the way the Activity lifecycle.
 */
public interface ActivityRulesetManager
{
    /**
     * Called in lifecycle order: preSetup, postSetup, then complete.
     */
    public void preSetup(Activity activity);
    public void postSetup(Activity activity);
    public void complete(Activity activity);
}
