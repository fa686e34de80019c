package com.elnovio.pl.system.validation;

import entity.KeyableBean;
import entity.Validatable;

import gw.rules.ExecutionSession;
import gw.rules.InternalRuleSetCaller;

/**
 * Static utility methods for validation plugins
 * 
 */
public class ValidationPlugins {

  /**
   * Session attribute that marks a rule execution as running validation.
   */
  private static String RUNNING_VALIDATION_SESSION_ATTRIBUTE = "validation";

  private ValidationPlugins() {}

  /**
   * Execute the specified validation rule set for the given bean.  The method constructs an ExecutionSession
   * marked as running validation and invokes the rule set with it.
   *
   * @param bean          : bean to validate
   * @param ruleSetTypeName      : fully qualified typename of the validator to be invoked
   */
  public static void executeValidationRuleSet(Validatable bean, String ruleSetTypeName) {
    // A fresh session per call keeps the attribute out of other rule executions.
    ExecutionSession session = new ExecutionSession();
    session.setAttribute(RUNNING_VALIDATION_SESSION_ATTRIBUTE, true);

    // The bean must be a KeyableBean, or the cast throws ClassCastException.
    InternalRuleSetCaller.invoke(session, ruleSetTypeName, (KeyableBean)bean);
  }
}
