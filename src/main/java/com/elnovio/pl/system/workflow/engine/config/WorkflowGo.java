/*
 * An auto-step branch that is taken when its optional Gosu condition evaluates to true; a go
 * without a condition always applies.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.DisplayKey;

import org.apache.commons.lang.StringUtils;

public class WorkflowGo extends WorkflowBranch
{
  private GosuExpression _if;

  public WorkflowGo()
  {
  }

  public WorkflowGo( String id )
  {
    super( id );
  }

  public void setIf( String anIf )
  {
    // A null or empty string leaves no condition, which makes the go unconditional.
    _if = StringUtils.isEmpty( anIf ) ? null : new GosuExpression(anIf);
  }

  public boolean isApplicable( WorkflowScriptContext scriptContext )
  {
    if( _if == null )
    {
      return true;
    }

    Object ifValue = _if.getValue(scriptContext.getSymbols());

    // Only Boolean.TRUE counts; a null or non-boolean result means the go does not apply.
    return Boolean.TRUE.equals( ifValue );
  }

  @Override
  public void verify( WorkflowProcessVerificationContext context, WorkflowScriptContext scriptContext, WorkflowProcess process )
  {
    // The if condition is checked first, then the base branch checks, including the target step.
    checkCondition( this, scriptContext, _if, context,
            new DisplayKey("Java.WorkflowScript.Exppression.ElementName.GoIfCondition"));
    super.verify( context, scriptContext, process );
  }

  public GosuExpression getIf()
  {
    return _if;
  }
}
