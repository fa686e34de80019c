/*
 * A step whose only way onward is its ordered list of go branches. At run time, the first go whose
 * condition holds is chosen. Verification requires at least one go, an if on every go except the
 * last, and no if on the last, which acts as the default.
 */
package com.elnovio.pl.system.workflow.engine.config;

import entity.Workflow;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

public class WorkflowAutoStep extends WorkflowStep
{
  protected List<WorkflowGo> gos = new ArrayList<WorkflowGo>();

  public WorkflowAutoStep()
  {
  }

  public WorkflowAutoStep( String id )
  {
    super( id );
  }

  @Override
  public void addChild( Object obj )
  {
    if( obj instanceof WorkflowGo )
    {
      gos.add( (WorkflowGo)obj );
      ((WorkflowGo)obj).setParent( this );
      // The go is also added to the inherited branches list, so general branch handling on the
      // step sees it too.
      branches.add( (WorkflowBranch)obj );
    }
    else
    {
      super.addChild( obj );
    }
  }

  @Override
  protected void verify( WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext )
  {
    super.verify( errorContext, scriptContext );

    if( gos.isEmpty() )
    {
      errorContext.addError( this, DisplayKey.get("Java.Workflow.AutoStep.AtLeastOne") );
    }

    for( int i = 0; i < gos.size(); i++ )
    {
      WorkflowGo go = gos.get( i );
      // With three gos, if conditions on the first two and none on the third pass; an if on the
      // third adds the Last error.
      if( i == gos.size() - 1 && go.getIf() != null )
      {
        errorContext.addError( this, DisplayKey.get("Java.Workflow.AutoStep.Last") );
      }
      else if( i < gos.size() - 1 && go.getIf() == null )
      {
        errorContext.addError( this, DisplayKey.get("Java.Workflow.AutoStep.IfRequired") );
      }
    }
  }

  @Override
  public WorkflowBranch findApplicableBranch( Workflow workflow )
  {
    WorkflowScriptContext scriptContext = getScriptContext( workflow );

    // Gos are tried in declaration order and the first applicable one wins; null is returned only
    // if none applies.
    for( WorkflowGo workflowGo : gos )
    {
      if( workflowGo.isApplicable( scriptContext ) )
      {
        return workflowGo;
      }
    }

    return null;
  }
}
