/*
 * Handles a group found in violation by passing it to InternalRuleSetCaller with the names
 * "Exception" and "ExceptionRules", leaving any decision to those rules.
 */
package com.elnovio.pl.domain.escalation.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import entity.Group;
import gw.plugin.exception.IGroupExceptionPlugin;
import gw.rules.InternalRuleSetCaller;

/**
 * Activated only when configuration exists, and then offered as the IGroupExceptionPlugin service.
 */
@Component(
    configurationPolicy = ConfigurationPolicy.require,
    provide = {IGroupExceptionPlugin.class}
)
public class RulesBasedGroupExceptionPlugin implements IGroupExceptionPlugin {

  public void process(Group violatingGroup) {
    InternalRuleSetCaller.invoke("Exception", violatingGroup, "ExceptionRules");
  }

}
