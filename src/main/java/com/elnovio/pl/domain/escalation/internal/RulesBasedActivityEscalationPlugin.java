/*
 * Escalates an activity by passing it to InternalRuleSetCaller with the names "Exception" and
 * "EscalationRules", so any escalation behaviour comes from those rules rather than from Java
 * code.
 */
package com.elnovio.pl.domain.escalation.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import entity.Activity;
import gw.plugin.exception.IActivityEscalationPlugin;
import gw.rules.InternalRuleSetCaller;

/**
 * Offered as the IActivityEscalationPlugin service, and only activated once a configuration for
 * the component is present.
 */
@Component(
    configurationPolicy = ConfigurationPolicy.require,
    provide = {IActivityEscalationPlugin.class}
)
public class RulesBasedActivityEscalationPlugin implements IActivityEscalationPlugin {

  public void escalate( Activity activity ) {
    InternalRuleSetCaller.invoke("Exception", activity, "EscalationRules");
  }
}
