/*
 * A step that creates a list of activity definitions on entry and then waits for them.
 * generateAllActivities creates them in declared order after the base generation.
 * findApplicableBranch lets trigger and timeout branches fire at any time. Go branches are
 * considered only once every activity on the workflow is finished. Verification registers activity
 * names in the script context before the base checks run.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.Activity;
import entity.Workflow;

import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import typekey.ActivityStatus;

public class WorkflowActivityStep extends WorkflowAutoStep
{
  protected List<WorkflowActivity> _activities = new ArrayList<WorkflowActivity>();

  public WorkflowActivityStep()
  {
  }

  public WorkflowActivityStep( String id )
  {
    super( id );
  }

  @Override
  public void addChild( Object obj )
  {
    if( obj instanceof WorkflowActivity )
    {
      // The back-reference satisfies the assertion in the activity's verify and makes its
      // getParent return this step.
      _activities.add( (WorkflowActivity)obj );
      ((WorkflowActivity)obj).setStep( this );
    }
    else
    {
      super.addChild( obj );
    }
  }

  @Override
  public void generateAllActivities( Workflow workflow )
  {
    // The base generation runs first. Each activity is then created in declared order and logged
    // with a 1-based count, so three activities log 1, 2 and 3.
    super.generateAllActivities( workflow );

    int i = 0;
    for( final WorkflowActivity workflowActivity : _activities )
    {
      workflowActivity.newActivity( workflow );
      ++i;
      Integer arg = i;
      InternalMethods.asWorkflowInternal(workflow).logActionDebug(new DisplayKey("Java.Workflow.Log.Generated.Activity"), arg );
    }
  }

  @Override
  public WorkflowBranch findApplicableBranch( Workflow workflow )
  {
    ArgCheck.nonNull( workflow, "workflow" );

    // A trigger branch takes precedence over a timeout branch, and either one wins regardless of
    // activity status.
    WorkflowBranch branch = findApplicableTriggerBranch( workflow );
    if( branch == null )
    {
      branch = findApplicableTimeoutBranch( workflow );
    }

    if( branch != null )
    {
      return branch;
    }

    // Only if all activities are completed, canceled, or skipped do we check for Goes
    for( Activity activity : workflow.getActivities() )
    {
      if( !ActivityStatus.TC_COMPLETE.get().equals( activity.getStatus() ) &&
              !ActivityStatus.TC_SKIPPED.get().equals( activity.getStatus() ) &&
              !ActivityStatus.TC_CANCELED.get().equals( activity.getStatus() ) )
      {
        return null;
      }
    }

    // The go branches are then evaluated in order by WorkflowAutoStep.
    return super.findApplicableBranch( workflow );
  }

  @Override
  public WorkflowScriptContext getScriptContext( Workflow workflow )
  {
    // The run-time context exposes every existing activity by its logical name.
    return new WorkflowActivityScriptContext( workflow );
  }

  @Override
  public void verify( WorkflowProcessVerificationContext errorContext )
  {
    verify( errorContext, new WorkflowActivityScriptContext( _workflowProcess ) );
  }

  @Override
  protected void verify( WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext )
  {
    WorkflowActivityScriptContext context = (WorkflowActivityScriptContext)scriptContext;

    if( _activities.isEmpty() )
    {
      errorContext.addError( this, gw.api.locale.DisplayKey.get("Java.Workflow.Activity.AtLeastOne") );
    }
    else
    {
      HashSet<String> activitynames = new HashSet<String>();
      for( WorkflowActivity activity : _activities )
      {
        activity.verify( errorContext, _workflowProcess );
        String activityName = activity.getName();
        // Each non-blank name is registered with a null activity before super.verify runs, so
        // conditions that name activities find matching symbols during verification.
        if( !StringUtils.isBlank( activityName ) )
        {
          context.addOtherActivity( activityName, null );
          // Blank names are not checked for duplicates; each repeated non-blank name adds one
          // error.
          if( !activitynames.add( activityName ) )
          {
            errorContext.addError( this, gw.api.locale.DisplayKey.get("Java.Workflow.Activity.Duplicate", activityName ) );
          }
        }
      }
    }

    super.verify( errorContext, scriptContext );
  }

  public List<WorkflowActivity> getActivities()
  {
    return _activities;
  }
}
