/*
 * Processes a group by invoking the rule set named by "Exception" and "ExceptionRules" on it,
 * working in the caller's shared bundle.
 */
package com.elnovio.pl.domain.escalation;

import gw.rules.InternalRuleSetCaller;

import entity.Group;

import gw.plugin.SharedBundlePlugin;
import gw.plugin.exception.IGroupExceptionPlugin;

public class RulesBasedGroupExceptionPlugin implements IGroupExceptionPlugin, SharedBundlePlugin
{
  public void process(Group group)
  {
    InternalRuleSetCaller.invoke( "Exception", group, "ExceptionRules" );
  }
}
