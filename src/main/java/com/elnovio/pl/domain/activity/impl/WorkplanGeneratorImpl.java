package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.WorkplanGenerator;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import gw.rules.InternalRuleSetCaller;

import entity.KeyableBean;

import gw.pl.util.Assert;

/**
 * Responsible for the generation of activity workplans.
 * A shared instance is registered with the system.
 */
public class WorkplanGeneratorImpl
        implements WorkplanGenerator
{

    /**
     * A static instance of this class.
     */
    private static WorkplanGeneratorImpl _instance =
            new WorkplanGeneratorImpl();

    /**
     * Registers the workplan generator with the system.
     */
    public static void init()
    {
        PLDependencies.setWorkplanGenerator(_instance);
    }

    /**
     * Runs the Workplan ruleset for the given bean.
     */
    @Override
    public void createWorkplan(KeyableBean bean)
    {
        // Assert.check gets null when the condition holds; a read-only bundle fails before any
        // rule runs, since workplan activities go into the bean's bundle.
        Assert.check(!bean.getBundle().isReadOnly() ? null :
                "Workplan activities will be stored in the object's bundle, so it must be editable");
        PLLoggerCategory.RULES.debug("Generating workplan for " + bean.getIntrinsicType().getRelativeName() + ' ' + bean.getID());
        // Rules run against the bean's own bundle; nothing here commits it.
        InternalRuleSetCaller.invoke("Workplan", bean, "Workplan");
        PLLoggerCategory.RULES.debug("Finished generating workplan for " + bean.getIntrinsicType().getRelativeName() + ' ' + bean.getID());
    }
}
