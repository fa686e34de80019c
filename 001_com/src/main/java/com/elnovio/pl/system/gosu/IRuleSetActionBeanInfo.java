/*
 * Bean info for rule set actions, adding the rule set types an action applies to and the bean
 * context class it requires.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.domain.rule.tl.RuleSetType;

import java.beans.BeanInfo;

public interface IRuleSetActionBeanInfo extends BeanInfo
{
  public RuleSetType[] getApplicableTypes();
  public Class getRequiredBeanContext();
}
