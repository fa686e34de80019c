/*
 * Sends a message to a configured destination when the step is entered. It then holds the step
 * until the workflow has no reply pending, and afterwards takes the first applicable go like any
 * auto step. verify requires both the destination ID and the event name, and checks the ID against
 * the destinations in the messaging configuration.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.util.ArgCheck;

import org.apache.commons.lang.StringUtils;

/**
 * Workflow step that sends a message to a specific destination id, and blocks
 * until that message is acknowledged by the recipient.
 * 
 */
public class WorkflowMessageStep extends WorkflowAutoStep {
	
  protected Integer _destID = null;
	protected String _eventName;
		
	public WorkflowMessageStep() {
	    super();
	}
	
	public WorkflowMessageStep(String stepNumber) {
	    super(stepNumber);
	}
	
	public void onEnter(Workflow workflow) 
	{
	    // The message is created before the inherited entry handling runs.
	    workflow.createMessage(getDestID(), getEventName());
	    super.onEnter(workflow);
	}
	
	/**
	 * Finds the applicable branch for this workflow step.
	 * 
	 * @return The branch, or null if none are currently applicable.
	 */
	public WorkflowBranch findApplicableBranch(Workflow workflow) {
		ArgCheck.nonNull(workflow, "workflow");
		
		// wait until all messages have been acknowledged/completed before continuing
		if (workflow.waitingForMessageReply())
			return null;
		else
			return super.findApplicableBranch(workflow);
	}
	
	protected void verify(
			WorkflowProcessVerificationContext errorContext, 
			WorkflowScriptContext scriptContext) 
	{
		super.verify(errorContext, scriptContext);
		if (StringUtils.isEmpty(_eventName))
		    errorContext.addError(this, PLDisplayKeys.Java_Workflow_MessageStep_EventName.localize());
	    if (_destID == null)
	        errorContext.addError(this, PLDisplayKeys.Java_Workflow_MessageStep_DestinationId.localize());
	    else
	    	checkDestIdAgainstConfig(errorContext);
	}
	
	public int getDestID() {
	    return _destID;
	}
	/**
	 * Text that does not parse as an integer leaves _destID as it was, null if never set, so
	 * verify then reports a missing destination.
	 */
	public void setDestID(String destID) {
	    try {
	        _destID = Integer.parseInt(destID);
	    }
	    catch (NumberFormatException nfe) {
	        // non-int ids
	    }
	}
	
	public String getEventName() {
	    return _eventName;
	}
	public void setEventName(String eventName) {
	    _eventName = eventName;
	}

    private void checkDestIdAgainstConfig(WorkflowProcessVerificationContext errorContext)
    {
      DestinationConfig[] destConfig = PLDependencies.getMessagingConfiguration().getDestinations();
      boolean destFound = false;
      StringBuffer available = new StringBuffer();

      // Builds a comma-separated list of known IDs for the error: IDs 1, 2, 3 and a configured 7
      // give "1, 2, 3". The loop stops at a match, and the list is then unused.
      for (int i = 0; i < destConfig.length; i++)
      {
        DestinationConfig config = destConfig[i];
        if (_destID.intValue() == config.getDestID())
        {
          destFound = true;
          break;
        }
        else if (i > 0)
        {
          available.append(", ");
        }
        available.append(config.getDestID());
      }

      if (!destFound)
        errorContext.addError(this,
            PLDisplayKeys.Java_Workflow_MessageStep_DestinationNotFound.localize(_destID, available));
    }

}
