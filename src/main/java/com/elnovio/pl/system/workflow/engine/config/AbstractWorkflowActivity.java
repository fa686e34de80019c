/*
 * Defines an activity inside a workflow step, loaded from configuration with a name, a pattern
 * code and an optional Init script. At run time newActivity looks up the pattern and creates
 * either a blocking activity or a notification on the workflow, depending on the subclass's
 * isBlocking. It then names the activity and runs the Init script against it. verify checks the
 * same configuration without creating anything. It relies on setStep having been called by the
 * owning step first.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Activity;
import entity.ActivityPattern;
import entity.Workflow;

import gw.api.locale.DisplayKey;
import gw.datatype.DataTypes;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractWorkflowActivity extends WorkflowElement
{
  private String _name;
  private String _pattern;
  private Init _init;
  private WorkflowStep _step;

  @Override
  public void addChild( Object obj )
  {
    // Only an Init child is accepted, and a later Init replaces an earlier one; any other element
    // fails with a RuntimeException.
    if( obj instanceof Init )
    {
        _init = (Init)obj;
        _init.setParent( this );
    }
    else
    {
      throw new RuntimeException( "Unrecognized child element " + obj );
    }
  }

  public Activity newActivity( Workflow workflow )
  {
    ActivityPattern pattern = getActivityPattern();
    Activity activity;
    // Both kinds are built from the same pattern; only the creation call on the workflow differs.
    if( isBlocking() )
    {
      activity = InternalMethods.asWorkflowInternal(workflow).newActivity( pattern );
    }
    else
    {
      activity = InternalMethods.asWorkflowInternal(workflow).newNotification( pattern );
    }
    // The logical name is set before the Init script runs, so the script already sees a named
    // activity.
    InternalMethods.asActivityInternal(activity).setLogicalName( getName() );
    if( _init != null )
    {
      WorkflowActivityScriptContext scriptContext = new WorkflowActivityScriptContext( workflow, activity );
      _init.execute( scriptContext );
    }

    return activity;
  }

  private ActivityPattern getActivityPattern()
  {
    // At creation time an unknown code is a hard failure, whereas verify only logs it.
    ActivityPattern activityPattern = PLDependencies.getActivityPatternFinder().getActivityPatternByCode( _pattern );
    if( activityPattern == null )
    {
      throw new RuntimeException( "No activity pattern named \"" + _pattern + "\" found." );
    }
    return activityPattern;
  }

  public void verify( WorkflowProcessVerificationContext context, WorkflowProcess process )
  {
    assert _step != null;
    // A blank pattern is a verification error, but an unknown code is only logged, and only when
    // the context asks for pattern validation.
    if( StringUtils.isBlank( _pattern ) )
    {
      context.addError( this, DisplayKey.get("Java.Workflow.AbstractActivity.Null") );
    }
    else if( context.isValidatePatterns() )
    {
      if( PLDependencies.getActivityPatternFinder().findActivityPatternsByCode( _pattern ).isEmpty() )
        PLLoggerCategory.SERVER_WORKFLOW.error( DisplayKey.get("Java.Workflow.AbstractActivity.NoPattern", _pattern) );
    }

    // The limit is the constrained length of the Activity logical-name field; a blank name skips
    // the check.
    int maxLength = DataTypes.get(Activity.LOGICALNAME_PROP.get()).asConstrainedDataType().getLength( null, Activity.LOGICALNAME_PROP.get() );

    if( !StringUtils.isBlank( _name ) && _name.length() > maxLength )
    {
      context.addError( this, DisplayKey.get("Java.Workflow.AbstractActivity.NameLength", maxLength) );
    }

    if( _init != null )
    {
      // The Init script is checked against a process-level context in which no concrete activity
      // is bound.
      _init.verify( context, new WorkflowActivityScriptContext( process), process );
    }
  }

  public abstract boolean isBlocking();

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getPattern()
  {
    return _pattern;
  }

  public void setPattern( String pattern )
  {
    _pattern = pattern;
  }

  public Init getInit()
  {
    return _init;
  }

  public void setInit( Init init )
  {
    _init = init;
  }

  @Override
  public WorkflowElement getParent()
  {
    return _step;
  }

  public void setStep( WorkflowStep step )
  {
    _step = step;
  }

  public static class Init extends WorkflowScript
  {
    @Override
    public String getDebugName()
    {
      return DisplayKey.get("Java.Workflow.Script.Init.DisplayName");
    }
  }
}
