package gw.api.system.workflow;

import gw.api.locale.DisplayKey;

import typekey.WorkflowState;

/**
 * Raised by the WorkflowUtils transitions; the constructor is package-private, so other packages
 * can only catch it.
 */
public class WorkflowStateException extends RuntimeException {

  private WorkflowState _fromState;
  private WorkflowState _toState;

  /**
   *  created when a state change is requested from an invalid state to a specified state.
   *
   * @param fromState - the original @Workflow state before the change was requested
   * @param toState - the requested @Workflow state that was not valid/reachable
   */
  WorkflowStateException(WorkflowState fromState, WorkflowState toState) {
    // Both states go into the message and are kept, so a caller can tell a repeated request, such
    // as Suspended to Suspended, from a blocked one.
    super(DisplayKey.get("Java.Workflow.InvalidStateChangeRequested",fromState,toState));
    this._fromState = fromState;
    this._toState = toState;
  }


  /**
   * get the state of the workflow when invoking the state change
   *
   * @return the state the workflow was in
   */
  public WorkflowState getFromState() {
    return _fromState;
  }


  /**
   * get the invalid state that was requested
   *
   * @return the invalid state requested be changed to
   */
  public WorkflowState getToState() {
    return _toState;
  }

}
