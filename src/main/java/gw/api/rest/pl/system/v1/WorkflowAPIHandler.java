package gw.api.rest.pl.system.v1;

import com.elnovio.api.rest.systemtools.WorkflowAPIHandlerDelegate;

import entity.Workflow;

import gw.api.rest.RequestContext;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;
import java.util.stream.Stream;

import jsonschema.gw.pl.system.workflow.v1_0.BulkworkflowActionInput;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowExecutionPage;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowExecutionPageRow;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowExecutionStatisticsPage;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowLogsPage;
import jsonschema.gw.pl.system.workflow.v1_0.WorkflowType;

import manifold.internal.runtime.Bootstrap;

import typekey.WorkflowTriggerKey;

/**
 * Thin REST handler where every endpoint passes its arguments unchanged to a single delegate,
 * which holds all the workflow behaviour.
 */
public class WorkflowAPIHandler implements IGosuClassObject {

  /**
   * The delegate is bound to the Workflow entity through the query configuration class declared at
   * the bottom of this file. That class is a non-static inner class, so each handler instance
   * builds its own configuration tied to it.
   */
  WorkflowAPIHandlerDelegate _workflowAPIHandlerDelegate = new WorkflowAPIHandlerDelegate(new WorkflowQueryPropertyConfigs() );

  static {
    // Runs once when the class loads, before any instance of this handler is created or used.
    Bootstrap.init();
  }

  /**
   * Function to return the set of workflow type descriptors for the supported workflows in the appserver
   *
   * @param workflowType - Workflow name to filter the results with
   * @return Stream of WorkflowType
   */
  public Stream<WorkflowType> getWorkflowTypes(String workflowType) {
    // The workflowType name is handed to the delegate as the filter for the returned types.
    return _workflowAPIHandlerDelegate.getAvailableWorkflowTypes(workflowType);
  }

  /**
   * Function to return the execution details of a workflow
   *
   * @param workflowId     - Workflow Identifier to access the workflow
   * @param requestContext - REST RequestContext object
   * @return - workflow execution row (including execution details)
   */
  public WorkflowExecutionPageRow getWorkflowExecutionDetails(String workflowId, RequestContext requestContext) {
    // The request context is passed along with the id so the delegate can shape the returned row
    // for this request.
    return _workflowAPIHandlerDelegate.getWorkflowExecutionDetails(workflowId, requestContext);
  }

  /**
   * Function to return the active Workflow executions for the workflow type
   *
   * @param workflowType   - Workflow name to filter the results with
   * @param filter         - List of filter fields and the filter values
   * @param sort           - List of sort fields with the direction of the sorting
   * @param requestContext - REST RequestContext object
   * @return page of workflow executions
   */

  public WorkflowExecutionPage getActiveExecutionsForWorkflowType(String workflowType, List<String> filter, List<String> sort, RequestContext requestContext) {
    // Active executions and execution history take the same four arguments but call different
    // delegate methods.
    return _workflowAPIHandlerDelegate.getExecutionsForActiveWorkflowType(workflowType, filter, sort, requestContext);
  }

  /**
   * Function to return the Workflow execution history for the workflow type
   *
   * @param workflowType   - Workflow name to filter the results with
   * @param filter         - List of filter fields and the filter values
   * @param sort           - List of sort fields with the direction of the sorting
   * @param requestContext - REST RequestContext object
   * @return page of workflow executions
   */

  public WorkflowExecutionPage getExecutionHistoryForWorkflowType(String workflowType, List<String> filter, List<String> sort, RequestContext requestContext) {
    return _workflowAPIHandlerDelegate.getExecutionHistoryForWorkflowType(workflowType, filter, sort, requestContext);
  }

  /**
   * Function to complete a workflow
   *
   * @param workflowId     - Workflow identifier to identify the workflow instance
   * @param waitTimeout    - Max time to wait for the workflow operation to complete
   * @param requestContext - REST RequestContext object
   * @return Details for the workflow
   */
  public WorkflowExecutionPageRow completeWorkflow(String workflowId, Integer waitTimeout, RequestContext requestContext) {
    // Complete, suspend and resume share one shape of id, optional wait timeout and context, and
    // each returns the resulting row.
    return _workflowAPIHandlerDelegate.completeWorkflow(workflowId, waitTimeout, requestContext);
  }

  /**
   * Function to suspend a workflow
   *
   * @param workflowId     - Workflow identifier to identify the workflow instance
   * @param waitTimeout    - Max time to wait for the workflow operation to complete
   * @param requestContext - REST RequestContext object
   * @return Details for the workflow
   */
  public WorkflowExecutionPageRow suspendWorkflow(String workflowId, Integer waitTimeout, RequestContext requestContext) {
    return _workflowAPIHandlerDelegate.suspendWorkflow(workflowId, waitTimeout, requestContext);
  }

  /**
   * Function to resume a Workflow
   *
   * @param workflowId     - Workflow identifier to identify the workflow instance
   * @param waitTimeout    - Max time to wait for the workflow operation to complete
   * @param requestContext - REST RequestContext object
   * @return Details for the workflow
   */
  public WorkflowExecutionPageRow resumeWorkflow(String workflowId, Integer waitTimeout, RequestContext requestContext) {
    return _workflowAPIHandlerDelegate.resumeWorkflow(workflowId, waitTimeout, requestContext);
  }

  /**
   * Function to retrieve all block triggers registered for a workflow
   *
   * @param workflowId - Workflow identifier to identify the workflow instance
   * @return Stream of trigger strings
   */
  public Stream<String> getAvailableTriggersForWorkflow(String workflowId) {
    // Returns trigger names as strings, while invokeTriggerOnWorkflow takes a typed
    // WorkflowTriggerKey.
    return _workflowAPIHandlerDelegate.getAvailableTriggersForWorkflow(workflowId);
  }

  /**
   * Function to retrieve the set of associated Log output from the Workflow run
   *
   * @param workflowId     - Identifier for the specified workflow instance
   * @param requestContext - REST RequestContext object
   */
  public WorkflowLogsPage getWorkflowExecutionLogs(String workflowId, RequestContext requestContext) {
    return _workflowAPIHandlerDelegate.getWorkflowExecutionLogs(workflowId, requestContext);
  }

  /**
   * Function to invoke a Trigger Event to the Workflow.
   * Effectively causes the specified trigger in the workflow to be activated.
   *
   * @param workflowId  - Workflow identifier to identify the workflow instance
   * @param triggerKey  - Trigger to invoke on the workflow
   * @param waitTimeout - Max time to wait for the workflow operation to complete
   */
  public WorkflowExecutionPageRow invokeTriggerOnWorkflow(String workflowId, WorkflowTriggerKey triggerKey, Integer waitTimeout, RequestContext requestContext) {
    // The trigger key is typed, so only values defined in the WorkflowTriggerKey typelist can be
    // passed.
    return _workflowAPIHandlerDelegate.invokeTriggerOnWorkflow(workflowId, triggerKey, waitTimeout, requestContext);
  }

  /**
   * Bulk operation to resume all the workflow instances qualified by the input filter
   *
   * @param filter                - List of filter expressions qualifying the workflows
   * @param includeErrorWorkflows - boolean to optionally include error Workflows
   * @param waitTimeout           - Max time to wait for the workflow operation to complete
   * @return Stream of workflow execution items processed by the action
   */
  public Stream<WorkflowExecutionPageRow> resumeWorkflows(List<String> filter, Boolean includeErrorWorkflows, Integer waitTimeout, RequestContext requestContext) {
    // This variant selects workflows from filter query strings plus an error-workflow flag.
    // bulkResumeWorkflows below selects them from a request body instead, and the two reach
    // different delegate overloads of the same name.
    return _workflowAPIHandlerDelegate.bulkResumeWorkflows(filter, includeErrorWorkflows, waitTimeout, requestContext);
  }

    /**
   * Resumes execution of one or more workflows.
   *
   */
  public Stream<WorkflowExecutionPageRow> bulkResumeWorkflows(Integer waitTimeout, BulkworkflowActionInput body, RequestContext requestContext) {
    // The delegate overload is chosen by the BulkworkflowActionInput body argument, not by the
    // filter list used in resumeWorkflows.
    return _workflowAPIHandlerDelegate.bulkResumeWorkflows(waitTimeout, body, requestContext);
  }

  /**
   * Suspends one or more workflows.
   *
   */

  public Stream<WorkflowExecutionPageRow> bulkSuspendWorkflows(Integer waitTimeout, BulkworkflowActionInput body, RequestContext requestContext) {
    // Suspend, complete and trigger in bulk all take the workflow selection from the same body
    // type.
    return _workflowAPIHandlerDelegate.bulkSuspendWorkflows(waitTimeout, body, requestContext);
  }

  /**
   * Completes one or more workflows.
   *
   */

  public Stream<WorkflowExecutionPageRow> bulkCompleteWorkflows(Integer waitTimeout, BulkworkflowActionInput body, RequestContext requestContext) {
    return _workflowAPIHandlerDelegate.bulkCompleteWorkflows(waitTimeout, body, requestContext);
  }

  /**
   * Invokes a block trigger on one or more workflows.
   *
   */
  public Stream<WorkflowExecutionPageRow> invokeTriggerOnWorkflows(WorkflowTriggerKey triggerKey, Integer waitTimeout, BulkworkflowActionInput body, RequestContext requestContext) {
    // The single triggerKey is applied to every workflow selected by the body.
    return _workflowAPIHandlerDelegate.invokeTriggerOnWorkflows(triggerKey, waitTimeout, body, requestContext);
  }

  /**
   * Function to return the Workflow execution statistics for the workflow type
   *
   * @param workflowType   - Workflow name to filter the results with
   * @param filter         - List of filter fields and the filter values
   * @param sort           - List of sort fields with the direction of the sorting
   * @param requestContext - REST RequestContext object
   * @return page of workflow execution statistics
   */

  public WorkflowExecutionStatisticsPage getExecutionStatisticsForWorkflowType(String workflowType, List<String> filter, List<String> sort, RequestContext requestContext) {
    // Statistics take the same filter and sort arguments as the execution listings.
    return _workflowAPIHandlerDelegate.getExecutionStatisticsForWorkflowType(workflowType, filter, sort, requestContext);
  }

  /**
   * Times out the specified workflow branch
   *
   * @param timeoutBranch  - name of the branch to time out
   * @param waitTimeout    - Max time to wait for the workflow operation to complete
   * @return Details for the workflow
   */

  public WorkflowExecutionPageRow timeoutBranch(String workflowId, String timeoutBranch, Integer waitTimeout, RequestContext requestContext) {
    // The workflowId selects the instance, and timeoutBranch names the branch on that instance to
    // time out.
    return _workflowAPIHandlerDelegate.timeoutBranch(workflowId, timeoutBranch, waitTimeout, requestContext);
  }

  /**
   * Time out a particular branch on many workflows.
   *
   */
  public Stream<WorkflowExecutionPageRow> bulkTimeoutBranchOnWorkflows(Integer waitTimeout, String timeoutBranch, BulkworkflowActionInput body, RequestContext requestContext) {
    // Here waitTimeout comes before timeoutBranch, the reverse of timeoutBranch(...). The delegate
    // takes this same order, so keep both in step.
    return _workflowAPIHandlerDelegate.bulkTimeoutBranchOnWorkflows(waitTimeout, timeoutBranch, body, requestContext);
  }

  /**
   * Reports the Gosu runtime type of this object, as IGosuClassObject requires.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  /**
   * Query property configuration for the Workflow entity
   */
  public class WorkflowQueryPropertyConfigs implements WorkflowAPIHandlerDelegate.WorkflowAPIQueryPropertyConfigs<Workflow> { }
}
