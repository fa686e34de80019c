/*
 * Holds a condition checked while a workflow step runs, plus an optional message. execute throws
 * WorkflowAssertionFailedError when the condition is not true, using the message or else
 * "expected" and the expression text. verify requires a non-blank condition and otherwise hands it
 * to the shared condition check, reporting errors on the owning step.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.lang.parser.ScriptabilityModifiers;
import gw.xml.parser2.XMLNodeConvertibleBase;

import org.apache.commons.lang.StringUtils;

public class WorkflowAssert extends XMLNodeConvertibleBase {

	private GosuExpression _condition;

	private WorkflowStep _step;
	private String message;

	public void execute(WorkflowScriptContext scriptContext)
	throws WorkflowAssertionFailedError 
	{
		if (!WorkflowScript.expressionIsTrue(scriptContext, _condition)) 
          throw new WorkflowAssertionFailedError("Assertion failed: "
                       + (!StringUtils.isBlank(message) ? message :
                          "expected " + _condition.getExpressionString()));
	}

	public void verify(WorkflowScriptContext scriptContext,
			WorkflowProcessVerificationContext errorContext) {
		// setStep must come first, because errors are attributed to the step.
		assert (_step != null);
		if (_condition == null || StringUtils.isBlank(_condition.getExpressionString()))
			errorContext.addError(_step, PLDisplayKeys.Java_WorkflowAssert_EmptyCondition.localize());
		else
			WorkflowScript.checkCondition(_step, scriptContext, _condition, errorContext,
					PLDisplayKeys.Java_WorkflowScript_Exppression_ElementName_AssertCondition);
	}

    public WorkflowStep getStep() {
        return _step;
    }
    
    public void setStep(WorkflowStep step) {
        _step = step;
    }

    public void setCondition(String condition) {
        // Any string, even an empty one, is wrapped, so verify detects emptiness from the
        // expression text, not from a null condition.
        _condition = new GosuExpression(condition, ScriptabilityModifiers.SCRIPTABLE_WORKFLOW);
    }
    
    public void setMessage(String message) {
      this.message = message;
  }

    public GosuExpression getCondition() {
        return _condition;
    }
    
    public String getMessage() {
      return  message;
  }
}
