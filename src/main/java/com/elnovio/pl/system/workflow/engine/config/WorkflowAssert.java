/*
 * Holds a Gosu condition that must hold for a workflow step, with an optional message for the
 * failure. execute evaluates the condition and throws WorkflowAssertionFailedError when it is not
 * true. verify reports an empty condition, or else delegates the expression check to
 * WorkflowScript against the step.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.XMLNodeConvertibleBase;

import org.apache.commons.lang.StringUtils;

public class WorkflowAssert extends XMLNodeConvertibleBase
{
  private GosuExpression _condition;
  private WorkflowStep _step;
  private String message;

  public void execute( WorkflowScriptContext scriptContext )
          throws WorkflowAssertionFailedError
  {
    if( !WorkflowScript.expressionIsTrue( scriptContext, _condition ) )
    {
      // Without a message the condition text is used, so the condition x > 0 gives "Assertion
      // failed: expected x > 0".
      throw new WorkflowAssertionFailedError( "Assertion failed: " +
                                              (!StringUtils.isBlank( message ) ? message :
                                               "expected " + _condition.getExpressionString()) );
    }
  }

  public void verify( WorkflowScriptContext scriptContext, WorkflowProcessVerificationContext errorContext )
  {
    assert _step != null;
    // A condition that was never set and one with a blank expression both give the same
    // empty-condition error.
    if( _condition == null || StringUtils.isBlank( _condition.getExpressionString() ) )
    {
      errorContext.addError( _step, gw.api.locale.DisplayKey.get("Java.WorkflowAssert.EmptyCondition") );
    }
    else
    {
      WorkflowScript.checkCondition( _step, scriptContext, _condition, errorContext,
              new DisplayKey("Java.WorkflowScript.Exppression.ElementName.AssertCondition"));
    }
  }

  public WorkflowStep getStep()
  {
    return _step;
  }

  public void setStep( WorkflowStep step )
  {
    _step = step;
  }

  public void setCondition( String condition )
  {
    // The string is always wrapped, even when empty, and verify reports that case.
    _condition = new GosuExpression(condition);
  }

  public void setMessage( String message )
  {
    this.message = message;
  }

  public GosuExpression getCondition()
  {
    return _condition;
  }

  public String getMessage()
  {
    return message;
  }
}
