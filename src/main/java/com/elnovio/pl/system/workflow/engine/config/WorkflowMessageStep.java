/*
 * Creates a message for the configured destination ID and event name when a workflow enters the
 * step, then runs the normal automatic-step entry. Branch selection holds the workflow in place
 * while it waits for a message reply, and otherwise uses the automatic-step branch logic.
 * Verification reports a missing event name or destination ID, and checks a set destination ID
 * against the destinations in the messaging configuration.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Workflow;

import gw.api.locale.DisplayKey;
import gw.pl.util.ArgCheck;

import org.apache.commons.lang.StringUtils;

/**
 * A workflow step that creates a message for the configured destination and event when entered.
 * It does not move on while the workflow is waiting for the message reply.
 */
public class WorkflowMessageStep extends WorkflowAutoStep {

  /**
   * Stays null until setDestID receives text that parses as an integer; verify reports a null
   * value as an undefined destination.
   */
  protected Integer _destID = null;
  protected String _eventName;

  public WorkflowMessageStep() {
    super();
  }

  public WorkflowMessageStep(String name) {
    super(name);
  }

  public void onEnter(Workflow workflow) {
    // The message is created through the workflow's internal view before the base entry logic
    // runs.
    InternalMethods.asWorkflowInternal(workflow).createMessage(getDestID(), getEventName());
    super.onEnter(workflow);
  }

  public WorkflowBranch findApplicableBranch(Workflow workflow) {
    ArgCheck.nonNull(workflow, "workflow");
    // Returning null means no branch applies, so the step does not move on while a reply is
    // pending.
    if (InternalMethods.asWorkflowInternal(workflow).waitingForMessageReply()) {
      return null;
    } else {
      return super.findApplicableBranch(workflow);
    }
  }

  protected void verify(WorkflowProcessVerificationContext errorContext, WorkflowScriptContext scriptContext) {
    super.verify(errorContext, scriptContext);

    if (StringUtils.isEmpty(_eventName)) {
      errorContext.addError(this, DisplayKey.get("Java.Workflow.MessageStep.EventName")); // eventName is undefined
    }

    // The configuration lookup runs only once an ID is set, so an unset ID yields only the
    // "undefined" error.
    if (_destID == null) {
      errorContext.addError(this, DisplayKey.get("Java.Workflow.MessageStep.DestinationId")); // source.destID is undefined
    } else {
      checkDestIdAgainstConfig(errorContext);
    }
  }

  public int getDestID() {
    return _destID;
  }

  /**
   * Text that does not parse, such as "abc", leaves _destID unchanged, and so null if it was never
   * set.
   */
  public void setDestID(String destID) {
    try {
      _destID = Integer.parseInt(destID);
    } catch (NumberFormatException e) {
      // Do nothing for now
    }
  }

  public String getEventName() {
    return _eventName;
  }

  public void setEventName(String eventName) {
    _eventName = eventName;
  }


  private void checkDestIdAgainstConfig (WorkflowProcessVerificationContext errorContext) {
    final DestinationConfig[] destConfig = PLDependencies.getMessagingConfiguration().getDestinations();
    boolean destFound = false;

    StringBuffer available = new StringBuffer();

    // Builds a comma-separated list of the IDs scanned before a match; when nothing matches it
    // holds every ID, e.g. destinations 10, 20 and 30 with _destID 5 give "10, 20, 30".
    for (int i = 0; i < destConfig.length; i++) {
      DestinationConfig config = destConfig[i];
      if (_destID == config.getDestID()) {
        destFound = true;
        break;
      }
      // The separator goes before every ID but the first, so the list has no leading comma.
      if (i > 0) {
        available.append(", ");
      }
      available.append(config.getDestID());
    }

    if (!destFound) {
      errorContext.addError(this, DisplayKey.get("Java.Workflow.MessageStep.DestinationNotFound", _destID, available)); //  source.destID " + source.destID + " was not found in Messaging.xml.  Expecting one of (" + available + ")
    }
  }
}
