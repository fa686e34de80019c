/*
 * Configures one activity for a workflow step from a pattern code, a logical name and an optional
 * Init script, and turns it into a live record at run time. newActivity resolves the pattern and
 * lets the subclass's isBlocking choose between a blocking activity and a notification. It then
 * sets the name and runs Init against a context whose Activity symbol is the new record. verify
 * checks the same settings at load time and expects setStep to have been called first.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.Workflow;

import gw.datatype.DataTypes;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractWorkflowActivity extends WorkflowElement
{
  private String _name;
  private String _pattern;
  private Init _init;
  private WorkflowStep _step;

  /**
   * Init is the only accepted child, and a second Init replaces the first; any other element
   * throws a RuntimeException.
   */
  @Override
  public void addChild(Object obj)
  {
    if (obj instanceof Init)
    {
      _init = (Init) obj;
      _init.setParent(this);
    }
    else
    {
      throw new RuntimeException("Unrecognized child element " + obj);
    }
  }

  public ActivityBase newActivity(Workflow workflow)
  {
    ActivityPatternBase pattern = getActivityPattern();
    ActivityBase activity;
    if (isBlocking())
    {
      activity = workflow.newActivity(pattern);
    }
    else
    {
      activity = workflow.newNotification(pattern);
    }
    activity.setLogicalName(getName());
    // Init runs after the logical name is set, so the script sees the named activity.
    if (_init != null)
    {
      WorkflowActivityScriptContext scriptContext = new WorkflowActivityScriptContext(workflow, activity);
      _init.execute(scriptContext);
    }
    return activity;
  }

  /**
   * An unknown code throws rather than returning null, so newActivity never creates an activity
   * without a pattern.
   */
  private ActivityPatternBase getActivityPattern()
  {
    ActivityPatternBase activityPattern = PLDependencies.getActivityPatternFinder().getActivityPatternByCode(_pattern);
    if (activityPattern == null)    {
      throw new RuntimeException("No activity pattern named \"" + _pattern + "\" found.");
    }
    return activityPattern;
  }

  public void verify(WorkflowProcessVerificationContext context, WorkflowProcess process)
  {
    assert (_step != null);
    // A blank pattern is a hard error, while a code with no match is only logged, and only when
    // the context asks for pattern validation.
    if (StringUtils.isBlank(_pattern))
    {
      context.addError(this, PLDisplayKeys.Java_Workflow_AbstractActivity_Null.localize());
    }
    else if(context.isValidatePatterns())
    {
      if (PLDependencies.getActivityPatternFinder().findActivityPatternsByCode(_pattern).isEmpty())
      {
        PLLoggerCategory.SERVER_WORKFLOW.error(PLDisplayKeys.Java_Workflow_AbstractActivity_NoPattern.localize(_pattern));
      }
    }

    // The limit is the length of the data type behind the activity's logical name property; a
    // blank name skips the check.
    int maxLength = DataTypes.get(ActivityBase.LOGICALNAME_PROP.get()).asConstrainedDataType().getLength(null,
            ActivityBase.LOGICALNAME_PROP.get());
    if (!StringUtils.isBlank(_name) && _name.length() > maxLength)
    {
      context.addError(this, PLDisplayKeys.Java_Workflow_AbstractActivity_NameLength.localize(maxLength));
    }

    // Init is verified with the process-only context, where Activity has no value because no
    // activity exists yet.
    if (_init != null)
      _init.verify(context, new WorkflowActivityScriptContext(process), process);
  }

  public abstract boolean isBlocking();

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getPattern()
  {
    return _pattern;
  }

  public void setPattern(String pattern)
  {
    _pattern = pattern;
  }

  public Init getInit()
  {
    return _init;
  }

  public void setInit(Init init)
  {
    _init = init;
  }

  @Override
  public WorkflowElement getParent()
  {
    return _step;
  }

  public void setStep(WorkflowStep step)
  {
    _step = step;
  }

  public static class Init extends WorkflowScript
  {
    @Override
    public String getDebugName()
    {
      return PLDisplayKeys.Java_Workflow_Script_Init_DisplayName.localize();
    }
  }

}
