/*
 * Handles a user found in violation by passing it to InternalRuleSetCaller with the names
 * "Exception" and "ExceptionRules", the same pair the group plugin uses.
 */
package com.elnovio.pl.domain.escalation.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import entity.User;
import gw.plugin.exception.IUserExceptionPlugin;
import gw.rules.InternalRuleSetCaller;

/**
 * Activated only when configuration exists, and then offered as the IUserExceptionPlugin service.
 */
@Component(
    configurationPolicy = ConfigurationPolicy.require,
    provide = {IUserExceptionPlugin.class}
)
public class RulesBasedUserExceptionPlugin implements IUserExceptionPlugin {

  public void process(User violatingUser) {
    InternalRuleSetCaller.invoke("Exception", violatingUser, "ExceptionRules");
  }

}
