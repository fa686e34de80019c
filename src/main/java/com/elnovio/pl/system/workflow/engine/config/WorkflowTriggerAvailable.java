/*
 * Holds one availability condition for a trigger as a Gosu test expression, and isAvailable
 * evaluates it through WorkflowScript.expressionIsTrue. verify reports errors against the owning
 * trigger, so setTrigger must be called first; WorkflowTrigger.addChild does this.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.XMLNodeConvertibleBase;

import org.apache.commons.lang.StringUtils;

public class WorkflowTriggerAvailable extends XMLNodeConvertibleBase {
  private GosuExpression _test;
  private WorkflowTrigger _trigger;

  public boolean isAvailable(WorkflowScriptContext context) {
    return WorkflowScript.expressionIsTrue(context, _test);
  }

  public void verify(WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext, WorkflowProcess process) {
    assert _trigger != null;
    assert process != null;
    // A missing or empty test is reported as empty and not checked further; otherwise
    // checkCondition validates the expression.
    if(_test==null ||  StringUtils.isEmpty(_test.getExpressionString())){
      errorContext.addError(_trigger, gw.api.locale.DisplayKey.get("Java.WorkflowTriggerAvailable.Empty"));
    } else {
      WorkflowScript.checkCondition(_trigger, scriptContext, _test, errorContext, new DisplayKey("Java.WorkflowScript.Exppression.ElementName.TriggerAvailable"));
    }
  }

  public GosuExpression getTest() {
    return _test;
  }

  public void setTest(String condition) {
    _test = new GosuExpression(condition);
  }

  public WorkflowTrigger getTrigger() {
    return _trigger;
  }

  public void setTrigger(WorkflowTrigger trigger) {
    _trigger = trigger;
  }
}
