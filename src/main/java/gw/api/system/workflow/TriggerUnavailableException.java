package gw.api.system.workflow;

import gw.api.locale.DisplayKey;

import typekey.WorkflowTriggerKey;

/**
 * Only code in this package can raise this, because the constructor is package-private;
 * WorkflowUtils.invokeTrigger does.
 */
public class TriggerUnavailableException extends RuntimeException {
  private String _workflowId;
  private WorkflowTriggerKey _triggerKey;

  /**
   * created when a trigger is requested that is not available on the given workflow.
   *
   * @param workflowId - the @Workflow ID representing the workflow for which the requested trigger is not valid
   * @param triggerKey - the triggerKey attempted to trigger
   */
  TriggerUnavailableException(String workflowId, WorkflowTriggerKey triggerKey) {
    // The message takes no arguments, so the workflow ID and trigger key reach a caller only
    // through the getters.
    super(DisplayKey.get("Java.Workflow.Trigger.Unavaliable"));
    this._workflowId = workflowId;
    this._triggerKey = triggerKey;
  }


  /**
   * get the workflowId the trigger was expected to be valid on
   *
   * @return String representation of the workflowId
   */
  public String getWorkflowId() {
    return _workflowId;
  }


  /**
   * get the triggerKey that was invalid
   *
   * @return the triggerKey
   */
  public WorkflowTriggerKey getTriggerKey() {
    return _triggerKey;
  }

}
