/*
 * Holds one availability condition for a trigger as a Gosu expression. The trigger calls
 * isAvailable at run time and verify during configuration checks, with errors reported against the
 * owning trigger.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.lang.parser.ScriptabilityModifiers;
import gw.xml.parser2.XMLNodeConvertibleBase;

import org.apache.commons.lang.StringUtils;

public class WorkflowTriggerAvailable extends XMLNodeConvertibleBase {

  private GosuExpression _test;
  private WorkflowTrigger _trigger;

  /**
   * Delegates evaluation of the test against the context to WorkflowScript.expressionIsTrue.
   */
  public boolean isAvailable( WorkflowScriptContext context ) {
    return WorkflowScript.expressionIsTrue( context, _test );
  }

  /**
   * setTrigger must have been called first. An absent or empty test is reported once, and the
   * condition check is then skipped.
   */
  public void verify( WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext, WorkflowProcess process ) {
    assert _trigger != null;
    assert process != null;

    if ( _test == null || StringUtils.isEmpty( _test.getExpressionString() ) ) {
      errorContext.addError( _trigger, PLDisplayKeys.Java_WorkflowTriggerAvailable_Empty.localize() );
      return;
    }

    WorkflowScript.checkCondition( _trigger, scriptContext, _test, errorContext,
        PLDisplayKeys.Java_WorkflowScript_Exppression_ElementName_TriggerAvailable );
  }

  public GosuExpression getTest() {
    return _test;
  }

  /**
   * Every call compiles a new expression and replaces the previous test.
   */
  public void setTest( String condition ) {
    _test = new GosuExpression( condition, ScriptabilityModifiers.SCRIPTABLE_WORKFLOW );
  }

  public WorkflowTrigger getTrigger() {
    return _trigger;
  }

  public void setTrigger( WorkflowTrigger trigger ) {
    _trigger = trigger;
  }
}
