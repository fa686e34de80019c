/*
 * Holds one outgoing branch of an auto step with an optional condition. A null or empty condition
 * makes the branch always applicable. Otherwise only a value equal to Boolean.TRUE counts, so a
 * null or non-boolean result means not applicable.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.lang.parser.ScriptabilityModifiers;

import org.apache.commons.lang.StringUtils;

public class WorkflowGo extends WorkflowBranch {

  private GosuExpression _if;

  public WorkflowGo() {
  }

  public WorkflowGo(String stepNumber) {
    super(stepNumber);
  }

  public void setIf(String anIf) {
    _if = StringUtils.isEmpty(anIf) ? null : new GosuExpression(anIf, ScriptabilityModifiers.SCRIPTABLE_WORKFLOW);
  }

  public boolean isApplicable(WorkflowScriptContext scriptContext) {
    if (_if == null) {
      return true;
    }

    Object ifValue = _if.getValue(scriptContext.getSymbols());
    boolean ret = Boolean.TRUE.equals(ifValue);
    return ret;
  }

  public void verify(WorkflowProcessVerificationContext context, WorkflowScriptContext scriptContext,
                     WorkflowProcess process) {
    // The condition is checked against the same script context that the inherited branch checks
    // receive.
    checkCondition(this, scriptContext, _if, context,
        PLDisplayKeys.Java_WorkflowScript_Exppression_ElementName_GoIfCondition);
    super.verify(context, scriptContext, process);
  }

  public GosuExpression getIf() {
    return _if;
  }
}
