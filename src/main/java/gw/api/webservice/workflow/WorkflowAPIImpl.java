/*
 * Thin SOAP facade over WorkflowUtils. Each per-workflow method resolves the workflow by public ID
 * through SOAPServiceUtil, which raises its XML identifier or required-field exceptions on a bad
 * or missing ID, and then delegates. Workflow state errors from complete, suspend and resume are
 * rethrown as EntityStateException, and an unavailable trigger as a plain SOAPException, each
 * keeping the original message.
 */
package gw.api.webservice.workflow;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.webservices.SOAPServiceUtil;
import com.elnovio.pl.system.webservices.XMLBadIdentifierException;
import com.elnovio.pl.system.webservices.XMLRequiredFieldException;

import entity.Workflow;

import gw.api.system.workflow.TriggerUnavailableException;
import gw.api.system.workflow.WorkflowStateException;
import gw.api.system.workflow.WorkflowUtils;
import gw.api.webservice.exception.EntityStateException;
import gw.api.webservice.exception.SOAPException;

import typekey.WorkflowTriggerKey;

public class WorkflowAPIImpl {

  public void complete(String workflowID) throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    try {
      WorkflowUtils.completeWorkflow(wf);
    } catch (WorkflowStateException wfe) {
      throw new EntityStateException(wfe.getMessage());
    }
  }

  public void suspend(String workflowID) throws SOAPException {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    try {
      WorkflowUtils.suspendWorkflow(wf);
    } catch (WorkflowStateException wfe) {
      throw new EntityStateException(wfe.getMessage());
    }
  }
  public void resumeWorkflow(String workflowID) throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    try {
      WorkflowUtils.resumeWorkflow(wf);
    } catch (WorkflowStateException wfe) {
      throw new EntityStateException(wfe.getMessage());
    }
  }
  /**
   * Acts on all workflows at once, so it takes no ID and does no lookup or exception translation.
   */
  public void resumeAllWorkflows() {
    WorkflowUtils.resumeAllWorkflows();
  }
  /**
   * The trigger key is checked before the workflow is loaded, so a missing key is reported even
   * when the ID is also bad.
   */
  public void invokeTrigger(String workflowID, WorkflowTriggerKey triggerKey) throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    SOAPServiceUtil.require(triggerKey, "triggerKey");
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    try {
      WorkflowUtils.invokeTrigger(wf, triggerKey);
    } catch (TriggerUnavailableException tue) {
      throw new SOAPException(tue.getMessage());
    }
  }
  /**
   * Only queries the workflow and invokes nothing, so a caller can test a trigger before
   * invokeTrigger would fail with TriggerUnavailableException.
   */
  public boolean isTriggerAvailable(String workflowID, WorkflowTriggerKey triggerKey) throws SOAPException, XMLBadIdentifierException, XMLRequiredFieldException {
    SOAPServiceUtil.require(triggerKey, "triggerKey");
    Workflow wf = loadByPublicIdOrThrow(workflowID);
    return wf.isTriggerAvailable(triggerKey);
  }
  @Deprecated
  public void logTraceMsg(String msg) {
    // The trace-enabled check keeps the message from reaching the logger when trace output is off.
    if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled()) {
      PLLoggerCategory.SERVER_WORKFLOW.trace(msg);
    }
  }
  /**
   * Workflow.TYPE.get() selects the entity type the public ID is looked up in, and the loader's
   * result is cast to Workflow.
   */
  private Workflow loadByPublicIdOrThrow(String workflowID) throws XMLBadIdentifierException, XMLRequiredFieldException {
    @SuppressWarnings(value = {"unchecked"})
    Workflow wf = (Workflow) SOAPServiceUtil.loadByPublicIdOrThrow(Workflow.TYPE.get(), workflowID);
    return wf;
  }
}
