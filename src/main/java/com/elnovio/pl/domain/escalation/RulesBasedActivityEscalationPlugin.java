/*
 * Escalates an activity by invoking the rule set named by "Exception" and "EscalationRules" on it.
 * As a shared-bundle plugin, it works in the caller's bundle.
 */
package com.elnovio.pl.domain.escalation;

import gw.rules.InternalRuleSetCaller;

import entity.Activity;

import gw.plugin.SharedBundlePlugin;
import gw.plugin.exception.IActivityEscalationPlugin;

public class RulesBasedActivityEscalationPlugin implements IActivityEscalationPlugin, SharedBundlePlugin
{
  public void escalate(Activity activity)
  {
    InternalRuleSetCaller.invoke( "Exception", activity, "EscalationRules" );
  }
}
