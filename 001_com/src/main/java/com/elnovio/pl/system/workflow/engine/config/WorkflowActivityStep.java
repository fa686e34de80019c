/*
 * Runs a step that creates each configured activity in order and then waits for them.
 * findApplicableBranch honours triggers and timeouts first. It then holds the step while any
 * workflow activity is still open, and after that falls back to the auto step's first applicable
 * go. verify checks the activities and registers their names as script symbols before the
 * inherited checks run.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.util.ArgCheck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Auto-mode workflow step which creates one or more activities
 * 
 */
public class WorkflowActivityStep extends WorkflowAutoStep {

  protected List<WorkflowActivity> _activities = new ArrayList<WorkflowActivity>();

  public WorkflowActivityStep() {
    super();
  }

  public WorkflowActivityStep(String stepNumber) {
    super(stepNumber);
  }

	/**
	 * Links the activity back to this step, which AbstractWorkflowActivity.verify asserts and its
	 * getParent returns.
	 */
	public void addChild(Object obj) {
		if (obj instanceof WorkflowActivity) {
			_activities.add((WorkflowActivity) obj);
			((WorkflowActivity) obj).setStep(this);
		} else
			super.addChild(obj);
	}

  public void generateAllActivities(Workflow workflow) {    
    super.generateAllActivities(workflow);
    int i = 0;
    for (WorkflowActivity workflowActivity : _activities) {
      workflowActivity.newActivity(workflow);
      // The counter is 1-based: three activities log 1, 2 and 3.
      workflow.logAction(PLDisplayKeys.Java_Workflow_Log_Generated_Activity, ++i);
    }
  }


  public WorkflowBranch findApplicableBranch(Workflow workflow) {
    ArgCheck.nonNull(workflow, "workflow");

    WorkflowBranch branch = findApplicableTriggerBranch(workflow);
    if (branch == null)
      branch = findApplicableTimeoutBranch(workflow);

    if (branch != null)
      return branch;
    else {
      
      // wait while any activity is still open
      for (ActivityBase activity : workflow.getActivities()) {
        // Only complete, skipped or canceled counts as finished; any other status returns null so
        // the step keeps waiting.
        if (!ActivityStatus.TC_COMPLETE.get().equals(activity.getStatus()) && 
            !ActivityStatus.TC_SKIPPED.get().equals(activity.getStatus()) &&
            !ActivityStatus.TC_CANCELED.get().equals(activity.getStatus()))
          return null;
      }
      

      return super.findApplicableBranch(workflow);
    }
  }

	public WorkflowScriptContext getScriptContext(Workflow workflow) {
		return new WorkflowActivityScriptContext(workflow);
	}

	public void verify(WorkflowProcessVerificationContext errorContext) {
		verify(errorContext, new WorkflowActivityScriptContext(_workflowProcess));
	}

	protected void verify(
			WorkflowProcessVerificationContext errorContext,
			WorkflowScriptContext scriptContext) 
	{
		// The cast relies on callers passing a WorkflowActivityScriptContext, as
		// verify(errorContext) does.
		WorkflowActivityScriptContext context = (WorkflowActivityScriptContext) scriptContext;
		
		if (_activities.isEmpty())	    
			errorContext.addError(this, PLDisplayKeys.Java_Workflow_Activity_AtLeastOne.localize());
		else 
		{
			HashSet<String> activitynames = new HashSet<String> ();
			for (WorkflowActivity activity : _activities) 
			{
				activity.verify(errorContext, _workflowProcess);
				String activityName = activity.getName();
				if (!StringUtils.isBlank(activityName)) {
					// Names get no value, only a symbol, so conditions naming an activity can be
					// type-checked; this happens before super.verify receives the same context.
					context.addOtherActivity(activityName, null); // free-floating symbol						
					if (!activitynames.add(activityName)) 
                      errorContext.addError(this, PLDisplayKeys.Java_Workflow_Activity_Duplicate.localize(activityName));
				}
			}
		}
		super.verify(errorContext, scriptContext);
	}
	
	public List<WorkflowActivity> getActivities() {
		return _activities;
	}
}
