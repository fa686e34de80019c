package gw.api.webservice.workflow;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.webservices.SOAPServiceUtil;
import com.elnovio.pl.system.webservices.XMLBadIdentifierException;
import com.elnovio.pl.system.webservices.XMLRequiredFieldException;
import com.elnovio.pl.system.workflow.WorkflowFinder;

import entity.Workflow;

import gw.api.database.IQueryBeanResult;
import gw.api.webservice.exception.EntityStateException;
import gw.api.webservice.exception.SOAPException;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;

import java.util.Iterator;

import typekey.WorkflowState;
import typekey.WorkflowTriggerKey;

/**
 * Web-service operations on workflows addressed by public ID. Each changing call loads the
 * workflow, checks its state, then changes it in a new bundle of its own and commits.
 */
@PublishInGosu
public class WorkflowAPIImpl {
  /**
   * Completes a workflow.
   *
   * @param workflowID The workflow to work on.
   * @throws SOAPException                  Base exception; something generic happened.
   * @throws XMLBadIdentifierException      A supplied identifier string could not be resolved to an object.
   * @throws XMLRequiredFieldException       The named parameter was null.
   */
  public void complete(String workflowID)
    throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    // Only completed, suspended and error workflows are rejected here. Any other state may be
    // completed.
    if (WorkflowState.TC_COMPLETED.get().equals(wf.getState()) ||
      WorkflowState.TC_SUSPENDED.get().equals(wf.getState()) ||
      WorkflowState.TC_ERROR.get().equals(wf.getState())) {
      throw new EntityStateException(gw.api.locale.DisplayKey.get("Java.Workflow.InvalidStateChangeRequested", wf.getState(), WorkflowState.TC_COMPLETED.get()));
    }
    Bundle bundle = new EntityBundleImpl();
    // Later calls must use the instance returned by add, because only changes on that instance are
    // committed with this bundle.
    wf = bundle.add(wf);
    // The user log entry is written into the same bundle before the state change, so both are
    // committed together or not at all.
    InternalMethods.asWorkflowInternal(wf).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey("Java.Admin.Workflow.Manage.Log.Completed"), null);
    InternalMethods.asWorkflowInternal(wf).complete();
    // Nothing is persisted before this commit, so an exception thrown by complete leaves the
    // workflow unchanged.
    bundle.commit();
    logTraceMsg("Workflow \"" + workflowID + "\" successfully completed");
  }

  /**
   * Suspends a workflow.
   *
   * @param workflowID The workflow to work on.
   * @throws SOAPException Base exception; something generic happened.
   */
  public void suspend(String workflowID) throws SOAPException {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    if (WorkflowState.TC_COMPLETED.get().equals(wf.getState()) ||
      WorkflowState.TC_SUSPENDED.get().equals(wf.getState()) ||
      WorkflowState.TC_ERROR.get().equals(wf.getState())) {
      throw new EntityStateException(gw.api.locale.DisplayKey.get("Java.Workflow.InvalidStateChangeRequested", wf.getState(), WorkflowState.TC_SUSPENDED.get()));
    }
    Bundle bundle = new EntityBundleImpl();
    wf = bundle.add(wf);
    // Unlike complete and invokeTrigger, suspending writes no user log entry.
    InternalMethods.asWorkflowInternal(wf).suspend();
    bundle.commit();
    logTraceMsg("Workflow \"" + workflowID + "\" successfully suspended");
  }

  /**
   * Resume a workflow. In particular, places a workflow that is in the Error state into the
   * Active state.
   *
   * @param workflowID The workflow to work on.
   * @throws SOAPException             Base exception; something generic happened.
   * @throws XMLBadIdentifierException  A supplied identifier string could not be resolved to an object.
   * @throws XMLRequiredFieldException  A supplied value is null or empty.
   */
  public void resumeWorkflow(String workflowID)
    throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    resumeWorkflow(wf);
  }

  /**
   * Resumes all workflows that are in the Error or Suspended states.  
   */
  public void resumeAllWorkflows() {
    WorkflowFinder wfFinder = PLDependencies.getWorkflowFinder();
    IQueryBeanResult errorWorkflows =
        wfFinder.findWorkflowsInStates(new WorkflowState[]{WorkflowState.TC_ERROR.get(), WorkflowState.TC_SUSPENDED.get()});
    // Each workflow is resumed and committed on its own. If a later one fails with an exception
    // other than EntityStateException, the loop stops but earlier resumes stay committed.
    for (Iterator it = errorWorkflows.iterator(); it.hasNext();) {
      Workflow wf = (Workflow) it.next();
      try {
        // The state is checked again per workflow, so one that was completed or made active after
        // the query is skipped instead of ending the loop.
        resumeWorkflow(wf);
      } catch (EntityStateException e) {
        // ignore if the workflow is no longer in a restartable state.
      }
    }
  }

  /**
   * Invokes a particular trigger.
   *
   * @param workflowID The workflow to work on.
   * @param triggerKey The key for the trigger to invoke.
   * @throws SOAPException                  Base exception; something generic happened.
   * @throws XMLBadIdentifierException      A supplied identifier string could not be resolved to an object.
   * @throws XMLRequiredFieldException       The named parameter was null.
   */
  public void invokeTrigger(String workflowID, WorkflowTriggerKey triggerKey)
    throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    SOAPServiceUtil.require(triggerKey, "triggerKey");
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    Bundle bundle = new EntityBundleImpl();
    // Availability is checked on the loaded instance before anything is added to the bundle, so an
    // unavailable trigger leaves no pending change.
    if (!wf.isTriggerAvailable(triggerKey)) {
      throw new SOAPException(gw.api.locale.DisplayKey.get( "Java.Workflow.Trigger.Unavaliable"));
    }
    wf = bundle.add(wf);
    wf.invokeTrigger(triggerKey);
    InternalMethods.asWorkflowInternal(wf).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey("Java.Admin.Workflow.Manage.Log.Trigger"), null);
    bundle.commit();
    logTraceMsg("Workflow \"" + workflowID + "\" successfully triggered by: " + triggerKey);
  }

  /**
   * Determines if a particular trigger is currently available.
   *
   * @param workflowID The workflow to work on.
   * @param triggerKey The key for the trigger to check.
   * @throws SOAPException                  Base exception; something generic happened.
   * @throws XMLBadIdentifierException      A supplied identifier string could not be resolved to an object.
   * @throws XMLRequiredFieldException       The named parameter was null.
   */
  public boolean isTriggerAvailable(String workflowID, WorkflowTriggerKey triggerKey)
    throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    SOAPServiceUtil.require(triggerKey, "triggerKey");
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    // Read-only; no bundle is created or committed.
    return wf.isTriggerAvailable(triggerKey);
  }

  /**
   * Log the message if trace level logging is enabled
   *
   * @param msg the message to log
   */
  public void logTraceMsg(String msg) {
    if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled()) {
      PLLoggerCategory.SERVER_WORKFLOW.trace(msg);
    }
  }

  /**
   * Allows any state except completed and active, such as error or suspended. The caller must
   * handle EntityStateException.
   */
  private void resumeWorkflow(Workflow wf) throws EntityStateException {
    if (WorkflowState.TC_COMPLETED.get().equals(wf.getState()) ||
      WorkflowState.TC_ACTIVE.get().equals(wf.getState())) {
      throw new EntityStateException(gw.api.locale.DisplayKey.get("Java.Workflow.InvalidStateChangeRequested", wf.getState(), WorkflowState.TC_ACTIVE.get()));
    }
    Bundle bundle = new EntityBundleImpl();
    Workflow editableWf = bundle.add(wf);
    InternalMethods.asWorkflowInternal(editableWf).resume();
    bundle.commit();
    // The public ID is read from the instance that was passed in, not from the bundle copy.
    logTraceMsg("Resumed Workflow \"" + wf.getPublicID() + "\"");
  }

  private Workflow loadByPublicIdOrThrow(String workflowID)
    throws XMLBadIdentifierException, XMLRequiredFieldException {
    Workflow wf = (Workflow) SOAPServiceUtil.loadByPublicIdOrThrow(Workflow.TYPE.get(), workflowID);
    return wf;
  }
}
