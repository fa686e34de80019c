/*
 * Generates a workplan for a bean by running the rule set named Workplan against it, with debug
 * logging before and after. init registers the one shared instance with PLDependencies.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.activity.WorkplanGenerator;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Assert;

import gw.rules.InternalRuleSetCaller;

public class WorkplanGeneratorImpl implements WorkplanGenerator {
  private static WorkplanGeneratorImpl _instance = new WorkplanGeneratorImpl();

  public static void init() {
    PLDependencies.setWorkplanGenerator(_instance);
  }

  public void createWorkplan(KeyableBean srcBean) {
    // The check receives null when the bundle is writeable and the explanatory message only when
    // it is not, because the activities the rules create are stored in that bundle.
    Assert.check(srcBean.getBundle().isWriteable() ? null
        : "Workplan activities will be stored in the object's bundle, so it must be editable");
    PLLoggerCategory.RULES.debug("Generating workplan for " + srcBean.getIntrinsicType().getRelativeName() + ' ' + srcBean.getId());
    InternalRuleSetCaller.invoke("Workplan", srcBean, "Workplan");
    PLLoggerCategory.RULES.debug("Finished generating workplan for " + srcBean.getIntrinsicType().getRelativeName() + ' ' + srcBean.getId());
  }
}
