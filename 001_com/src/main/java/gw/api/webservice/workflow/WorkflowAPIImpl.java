package gw.api.webservice.workflow;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.webservices.SOAPServiceUtil;
import com.elnovio.pl.system.webservices.XMLBadIdentifierException;
import com.elnovio.pl.system.webservices.XMLRequiredFieldException;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowFinder;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;

import gw.api.database.IQueryBeanResult;
import gw.api.webservice.exception.EntityStateException;
import gw.api.webservice.exception.SOAPException;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Iterator;

@PublishInGosu
/**
 * Interface to interact with workflows from script.
 */
public class WorkflowAPIImpl {

	/**
	 * Complete the specified workflow.
	 * @param workflowID Public ID of the workflow to complete
	 * @throws SOAPException Thrown if complete fails
	 * @throws XMLBadIdentifierException Thrown, if failed to get workflow with given publicID
	 * @throws XMLRequiredFieldException Thrown, if given workflowID is null
	 */
  @Scriptable(ScriptabilityModifier.ALL)
  public void complete(String workflowID) throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    // A workflow that is completed, suspended or in error cannot be completed. Any other state is
    // logged and completed, with both changes in one commit.
    if (!WorkflowState.TC_COMPLETED.get().equals(wf.getState()) &&
        !WorkflowState.TC_SUSPENDED.get().equals(wf.getState()) &&
        !WorkflowState.TC_ERROR.get().equals(wf.getState())) {
      EntityBundle bundle = new EntityBundleImpl();
      // Edits must go to the copy returned by the bundle. Changes made to the loaded instance are
      // not part of the commit.
      wf = bundle.add(wf);
      wf.logUser(PLDependencies.getCommonDependencies().getCurrentUser(),
          PLDisplayKeys.Java_Admin_Workflow_Manage_Log_Completed, null);
      wf.complete();
      bundle.commit();

      logTraceMsg("Workflow \"" + workflowID + "\" successfully completed");
    } else {
      // The message names the current state and the requested target state.
      throw new EntityStateException(PLDisplayKeys.Java_Workflow_InvalidStateChangeRequested.localize(wf.getState(), WorkflowState.TC_COMPLETED.get()));
    }
  }

  /**
   * Suspend the given workflow.
   * @param workflowID Public ID of the workflow to suspend.
   * @throws SOAPException Thrown if given workflow is in a state where
   * it cannot be suspended, such as completed.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void suspend(String workflowID) throws SOAPException {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    // This is the same state guard as complete, so suspending an already suspended workflow throws
    // instead of doing nothing.
    if (!WorkflowState.TC_COMPLETED.get().equals(wf.getState()) &&
        !WorkflowState.TC_SUSPENDED.get().equals(wf.getState()) &&
        !WorkflowState.TC_ERROR.get().equals(wf.getState())) {
      EntityBundle bundle = new EntityBundleImpl();
      wf = bundle.add(wf);
      wf.suspend();

      bundle.commit();

      logTraceMsg("Workflow \"" + workflowID + "\" successfully suspended");
    } else {
      throw new EntityStateException(PLDisplayKeys.Java_Workflow_InvalidStateChangeRequested.localize(wf.getState(), WorkflowState.TC_SUSPENDED.get()));
    }
  }

  /**
   * Resume the given workflow
   * @param workflowID Public ID of the workflow to resume.
   * @throws SOAPException Thrown if workflow cannot be resumed.
   * @throws XMLBadIdentifierException Thrown, if failed to get workflow with given publicID
   * @throws XMLRequiredFieldException Thrown, if given workflowID is null
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void resumeWorkflow(String workflowID) throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException
  {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    resumeWorkflow(wf);
  }

  /**
   * Resume all workflows (that can be resumed) in the application
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void resumeAllWorkflows() {
    WorkflowFinder wfFinder = PLDependencies.getWorkflowFinder();
    // Only error and suspended workflows are fetched. These are the states resumeWorkflow accepts
    // among those it distinguishes.
    IQueryBeanResult errorWorkflows = wfFinder.findWorkflowsInStates(new WorkflowState[]{WorkflowState.TC_ERROR.get(),
        WorkflowState.TC_SUSPENDED.get()});
    Iterator it = errorWorkflows.iterator();
    while (it.hasNext()) {
      Workflow wf = (Workflow) it.next();
      // Each resume commits in its own bundle. A skipped workflow does not undo earlier resumes,
      // and any other exception stops the loop with earlier resumes already committed.
      try {
        resumeWorkflow(wf);
      } catch (EntityStateException ex) {
        // Workflows that can't be resumed are silently skipped.
      }
    }
  }

  /**
   * Invoke a trigger in the specified workflow.
   * @param workflowID Public ID of the workflow
   * @param triggerKey Trigger to invoke on the workflow.
   * @throws SOAPException Thrown, if trigger cannot be invoked on the given workflow.
   * @throws XMLBadIdentifierException Thrown, if failed to get workflow with given publicID
   * @throws XMLRequiredFieldException Thrown, if given triggerKey is null
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void invokeTrigger(String workflowID, WorkflowTriggerKey triggerKey)
      throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    // The trigger key is checked before the lookup, so a null key is reported even when the ID is
    // also bad.
    SOAPServiceUtil.require(triggerKey, "triggerKey");
    Workflow wf = loadByPublicIdOrThrow(workflowID);

    EntityBundle bundle = new EntityBundleImpl();

    // Availability is checked before the workflow joins the bundle. An unavailable trigger throws
    // and nothing is committed.
    if (!wf.isTriggerAvailable(triggerKey)) {
      throw new SOAPException(PLDisplayKeys.Java_Workflow_Trigger_Unavaliable.localize());
    }
    wf = bundle.add(wf);
    wf.invokeTrigger(triggerKey);
    // The log entry is added after the trigger but before the commit, so both are saved together.
    wf.logUser(PLDependencies.getCommonDependencies().getCurrentUser(),
                PLDisplayKeys.Java_Admin_Workflow_Manage_Log_Trigger, null);
    bundle.commit();
    logTraceMsg("Workflow \"" + workflowID + "\" successfully triggered by: " + triggerKey);
  }

  /**
   * Check if the given trigger can be invoked on the specified workflow.
   * @param workflowID Public ID of the workflow
   * @param triggerKey Trigger to check if it can be invoked
   * @return boolean value to determine whether the trigger is available or not
   * @throws SOAPException Thrown, if failed to check if trigger is available.
   * @throws XMLBadIdentifierException Thrown, if failed to get workflow with given publicID
   * @throws XMLRequiredFieldException Thrown, if given triggerKey is null
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isTriggerAvailable(String workflowID, WorkflowTriggerKey triggerKey)
      throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    SOAPServiceUtil.require(triggerKey, "triggerKey");
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    return wf.isTriggerAvailable(triggerKey);
  }

  /**
   * Logs the message at trace level to the SERVER_WORKFLOW category.
   * @param msg Message to be logged
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void logTraceMsg(String msg) {
    if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled()) {
      PLLoggerCategory.SERVER_WORKFLOW.trace(msg);
    }
  }

  /**
   * Resume is refused only for completed and active workflows. Suspended, error and any other
   * state are resumed.
   */
  private void resumeWorkflow(Workflow wf) throws EntityStateException {
    if (!WorkflowState.TC_COMPLETED.get().equals(wf.getState()) &&
      !WorkflowState.TC_ACTIVE.get().equals(wf.getState())) {
    EntityBundle bundle = new EntityBundleImpl();
    Workflow editableWf = bundle.add(wf);
    editableWf.resume();
    bundle.commit();

    // The public ID comes from the original instance, which identifies the same workflow as the
    // bundle copy.
    logTraceMsg("Resumed Workflow \"" + wf.getPublicID() + "\"");
    } else {
      throw new EntityStateException(PLDisplayKeys.Java_Workflow_InvalidStateChangeRequested.localize(wf.getState(), WorkflowState.TC_ACTIVE.get()));
    }

  }

  private Workflow loadByPublicIdOrThrow(String workflowID) throws XMLBadIdentifierException, XMLRequiredFieldException {
    // A null ID or an unknown public ID surfaces as the declared XMLRequiredFieldException or
    // XMLBadIdentifierException.
    Workflow wf = (Workflow) SOAPServiceUtil.loadByPublicIdOrThrow(Workflow.TYPE.get(), workflowID);
    return wf;
  }
}
