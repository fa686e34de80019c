/*
 * Processes a user by invoking the rule set named by "Exception" and "ExceptionRules" on it, in
 * the caller's shared bundle.
 */
package com.elnovio.pl.domain.escalation;

import gw.rules.InternalRuleSetCaller;

import entity.User;

import gw.plugin.SharedBundlePlugin;
import gw.plugin.exception.IUserExceptionPlugin;

public class RulesBasedUserExceptionPlugin implements IUserExceptionPlugin, SharedBundlePlugin
{
  public void process(User user)
  {
    InternalRuleSetCaller.invoke( "Exception", user, "ExceptionRules" );
  }
}
