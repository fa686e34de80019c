package gw.api.system.workflow;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.WorkflowFinder;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;

import entity.Workflow;
import entity.WorkflowSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import typekey.WorkflowState;
import typekey.WorkflowTriggerKey;

/**
 * Each single-workflow change runs in its own new bundle and commits at once, so the bulk methods
 * keep every earlier success even if a later workflow fails.
 */
public class WorkflowUtils {

  /**
   * This method will transition the given {@link entity.Workflow} to the
   * {@link typekey.WorkflowState#TC_COMPLETED} state from another state by invoking complete() on its internal view
   * @param wf the {@link entity.Workflow} to complete
   * @return true if the {@code wf} param was completed successfully
   *
   * @throws WorkflowStateException if the workflow param {@code wf} was in an invalid state
   *                                it cannot be completed from the Suspended, Completed, or Error state
   */
  public static boolean completeWorkflow(Workflow wf) throws WorkflowStateException {
    // Completion is refused from Completed, Suspended and Error; any other state, such as Active,
    // passes this check.
    if (!WorkflowState.TC_COMPLETED.getValue().equals(wf.getState()) &&
        !WorkflowState.TC_SUSPENDED.getValue().equals(wf.getState()) &&
        !WorkflowState.TC_ERROR.getValue().equals(wf.getState())) {
      var bundle = new EntityBundleImpl();
      // Reassigned to the bundle's copy so the internal calls and the commit act on an editable
      // instance.
      wf = bundle.add(wf);
      // The log entry is written before complete() so both are saved by the same commit.
      InternalMethods.asWorkflowInternal(wf).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey("Java.Admin.Workflow.Manage.Log.Completed"), null);
      InternalMethods.asWorkflowInternal(wf).complete();
      bundle.commit();
      logTraceMsg("Workflow \"" + wf.getPublicID() + "\" successfully completed");
      return true;
    } else {
      throw new WorkflowStateException(wf.getState(), WorkflowState.TC_COMPLETED.getValue());
    }
  }

  /**
   * This method will transition the given {@link entity.Workflow} to the
   * {@link typekey.WorkflowState#TC_SUSPENDED} state from another state by invoking suspend() on its internal view
   * @param wf the {@link entity.Workflow} to suspend
   * @return true if the {@code wf} param was suspended successfully
   *
   * @throws WorkflowStateException if the workflow param {@code wf} was in an invalid state
   *                                it cannot be suspended from the Suspended, Completed, or Error state
   */
  public static boolean suspendWorkflow(Workflow wf) throws WorkflowStateException {
    if (!WorkflowState.TC_COMPLETED.getValue().equals(wf.getState()) &&
        !WorkflowState.TC_SUSPENDED.getValue().equals(wf.getState()) &&
        !WorkflowState.TC_ERROR.getValue().equals(wf.getState())) {
      var bundle = new EntityBundleImpl();
      wf = bundle.add(wf);
      InternalMethods.asWorkflowInternal(wf).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey("Java.Admin.Workflow.Manage.Log.Suspended"), null);
      InternalMethods.asWorkflowInternal(wf).suspend();
      bundle.commit();
      logTraceMsg("Workflow \"" + wf.getPublicID() + "\" successfully suspended");
      return true;
    } else {
      throw new WorkflowStateException(wf.getState(), WorkflowState.TC_SUSPENDED.getValue());
    }
  }

  /**
   * This method will identify all active workflows and transition them to
   * {@link typekey.WorkflowState#TC_SUSPENDED}
   *
   * @return List of Publics IDs for all the workflows suspended in the operation
   */
  public static List<String> suspendAllActiveWorkflowsWithoutThrowing() {
    List<String> workflowIds = new ArrayList<>();
    var statesToResume = new WorkflowState[]{WorkflowState.TC_ACTIVE.getValue()};
    IQueryBeanResult<Workflow> activeWorkflows = getWorkflowsOfTypes(statesToResume);

    for (var wf : activeWorkflows) {
      // Workflows that fail the state check are skipped and left out of the result; any other
      // exception ends the loop after earlier commits.
      if (suspendWorkflowWithoutThrowing(wf)) {
        workflowIds.add(wf.getPublicID());
      }
    }
    return workflowIds;
  }

  /**
   * This method will identify all active workflows and transition them to
   * {@link typekey.WorkflowState#TC_COMPLETED}
   *
   * @return List of Publics IDs for all the workflows completed in the operation
   */
  public static List<String> completeAllActiveWorkflowsWithoutThrowing() {
    List<String> workflowIds = new ArrayList<>();
    var statesToResume = new WorkflowState[]{WorkflowState.TC_ACTIVE.getValue()};
    IQueryBeanResult<Workflow> activeWorkflows = getWorkflowsOfTypes(statesToResume);

    for (var wf : activeWorkflows) {
      if (completeWorkflowWithoutThrowing(wf)) {
        workflowIds.add(wf.getPublicID());
      }
    }
    return workflowIds;
  }

  /**
   * Despite the parameter name, this returns workflows in whatever states are passed.
   */
  private static IQueryBeanResult<Workflow> getWorkflowsOfTypes(WorkflowState[] statesToResume) {
    WorkflowFinder wfFinder = PLDependencies.getWorkflowFinder();
    return wfFinder.findWorkflowsInStates(statesToResume);
  }

  /**
   * @return true if the {@code wf} param was completed successfully
   *          false if the {@code wf} param was in an invalid state. It cannot be completed from
   *          the Suspended, Completed, or Error state
   */
  public static boolean completeWorkflowWithoutThrowing(Workflow wf) {
    // Only the state exception is caught; exceptions from the bundle or commit still propagate.
    try {
      return completeWorkflow(wf);
    } catch (WorkflowStateException e) {
      // exception swallowed and false returned
      return false;
    }
  }

  /**
   * @return true if the {@code wf} param was suspended successfully
   *          false if the {@code wf} param was in an invalid state. It cannot be suspended from
   *          the Suspended, Completed, or Error state
   */
  public static boolean suspendWorkflowWithoutThrowing(Workflow wf) {
    try {
      return suspendWorkflow(wf);
    } catch (WorkflowStateException e) {
      // exception swallowed and false returned
      return false;
    }
  }

  /**
   * This method will identify all {@link entity.Workflow}s in the
   * {@link typekey.WorkflowState#TC_SUSPENDED} and {@link typekey.WorkflowState#TC_ERROR} and transition them to
   * {@link typekey.WorkflowState#TC_ACTIVE}
   *
   * @return a List of workflow Public IDs which were resumed in the operation or an empty list.
   */
  public static List<String> resumeAllWorkflows() {
    return resumeWorkflows(null, null, null, true);
  }

  /**
   * This method will identify all {@link entity.Workflow}s in the
   * {@link typekey.WorkflowState#TC_SUSPENDED} and {@link typekey.WorkflowState#TC_ERROR} matching the given parameters
   * and transition them to
   * {@link typekey.WorkflowState#TC_ACTIVE}
   * @param workflowType a {@link String} for the {@link typekey.Workflow} code which will be used to exclusively filter workflows for the given type
   * @param from a {@link Date} for the earliest start date of workflows to resume
   * @param until a {@link Date} for the latest start date of workflows to resume
   * @param includeErrorWorkflows a {@link Boolean} value to indicate if workflows in the error state should be resumed
   * @return a List of workflow Public IDs which were resumed in the operation or an empty list.
   */
  public static List<String> resumeWorkflows(String workflowType, Date from, Date until, Boolean includeErrorWorkflows) {
    List<String> workflowIds = new ArrayList<>();
    WorkflowFinder wfFinder = PLDependencies.getWorkflowFinder();
    WorkflowState[] statesToResume;
    // Null is treated as false, so only Suspended workflows are resumed unless true is passed.
    if (Boolean.TRUE.equals(includeErrorWorkflows)) {
      statesToResume = new WorkflowState[]{WorkflowState.TC_ERROR.getValue(), WorkflowState.TC_SUSPENDED.getValue()};
    } else {
      statesToResume = new WorkflowState[]{WorkflowState.TC_SUSPENDED.getValue()};
    }
    IQueryBeanResult<Workflow> errorWorkflows;
    // With no filters the plain state query is used; resumeAllWorkflows always takes this path.
    if(workflowType == null && from == null && until == null) {
      errorWorkflows = wfFinder.findWorkflowsInStates(statesToResume);
    } else {
      // This bundle only hosts the search criteria and is not committed here.
      var bundle = new EntityBundleImpl();
      WorkflowSearchCriteria criteria = new WorkflowSearchCriteria(bundle);
      if (from != null) {
        criteria.setStartDateFrom(from);
      }
      if (until != null) {
        criteria.setStartDateTo(until);
      }
      if (workflowType != null) {
        // Each non-null filter narrows the search; from and until bound the workflow start date.
        criteria.setWorkflowtype(typekey.Workflow.getTypeKey(workflowType));
      }
      errorWorkflows = wfFinder.findWorkflowByCriteriaInStates(criteria, statesToResume);
    }
    for (var wf : errorWorkflows) {
      if (resumeWorkflowWithoutThrowing(wf)) {
        workflowIds.add(wf.getPublicID());
      }
    }
    return workflowIds;
  }

  /**
   * This method will transition the given {@link entity.Workflow} to the
   * {@link typekey.WorkflowState#TC_ACTIVE} state from another state by invoking resume() on its internal view
   *
   * @param wf the {@link entity.Workflow} to resume
   * @return true if the {@code wf} param was resumed successfully
   *          false if the {@code wf} param was in an invalid state. It cannot be resumed from
   *          the Active or Complete state
   */
  public static boolean resumeWorkflowWithoutThrowing(Workflow wf) {
    try {
      return resumeWorkflow(wf);
    } catch (WorkflowStateException e) {
      // exception swallowed and false returned
      return false;
    }
  }

  /**
   * This method will transition the given {@link entity.Workflow} to the
   * {@link typekey.WorkflowState#TC_ACTIVE} state from another state by invoking resume() on its internal view
   *
   * @param wf the {@link entity.Workflow} to resume
   * @return true if the {@code wf} param was resumed successfully
   *
   * @throws WorkflowStateException if the workflow param {@code wf} was in an invalid state
   *                                it cannot be resumed from the Active or Complete state
   */
  public static boolean resumeWorkflow(Workflow wf) throws WorkflowStateException {
    // Resume is refused only from Completed and Active, so both Suspended and Error workflows
    // pass.
    if (!(WorkflowState.TC_COMPLETED.getValue().equals(wf.getState())) &&
        !(WorkflowState.TC_ACTIVE.getValue()).equals(wf.getState())) {
        var bundle = new EntityBundleImpl();
        Workflow editableWf = bundle.add(wf);
        InternalMethods.asWorkflowInternal(editableWf).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey("Java.Admin.Workflow.Manage.Log.Resume"), null);
        InternalMethods.asWorkflowInternal(editableWf).resume();
        bundle.commit();
      logTraceMsg("Resumed Workflow \"" + wf.getPublicID() + "\"");
      return true;
    } else {
      throw new WorkflowStateException(wf.getState(), WorkflowState.TC_ACTIVE.getValue());
    }
  }

  /**
   * This method will invoke the given trigger on a given {@link Workflow} object, but only after
   * first verifying it is a valid trigger that can be called on the given {@link Workflow} object
   *
   * @param wf the {@link Workflow} to invoke the trigger on
   * @param triggerKey the {@link WorkflowTriggerKey} to invoke
   *
   * @throws TriggerUnavailableException if the {@link WorkflowTriggerKey} is not valid for the given workflow
   */
  public static boolean invokeTrigger(Workflow wf, WorkflowTriggerKey triggerKey) throws TriggerUnavailableException {
    // Availability is checked on the caller's instance before it joins a bundle; an unavailable
    // trigger changes nothing.
    if (!wf.isTriggerAvailable(triggerKey)) {
      throw new TriggerUnavailableException(wf.getPublicID(), triggerKey);
    }

    var bundle = new EntityBundleImpl();
    wf = bundle.add(wf);
    // Here the trigger runs before the log entry is written; one commit saves both.
    wf.invokeTrigger(triggerKey);
    InternalMethods.asWorkflowInternal(wf).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey("Java.Admin.Workflow.Manage.Log.Trigger"), null);
    bundle.commit();
    logTraceMsg("Workflow \"" + wf.getPublicID() + "\" successfully triggered by: " + triggerKey);
    // Never returns false; failure is reported only by an exception.
    return true;
  }

  public static boolean timeoutBranch(Workflow wf, String timeoutBranch) throws InvalidBranchTimeoutException {
    // Matches on the localized display name, so the string must equal the name in the current
    // locale; the first match wins.
    var timeout = wf.getAvailableTimeouts().stream().filter(t -> t.localizeDisplayName().equals(timeoutBranch)).findFirst();
    // An unknown name throws, while a known name on a workflow that is not Active returns false
    // without changes.
    if (timeout.isPresent()) {
      if (WorkflowState.TC_ACTIVE.getValue().equals(wf.getState())) {
        // The forced branch is recorded before resume() so both are saved by the same commit.
        Transaction.runWithNewBundle(bundle -> {
          Workflow workflow = bundle.add(wf);
          InternalMethods.asWorkflowInternal(workflow).setForceTimeoutBranch(timeout.get().getId());
          InternalMethods.asWorkflowInternal(workflow).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey("Java.Admin.Workflow.Manage.Log.Timeout"), null);
          InternalMethods.asWorkflowInternal(workflow).resume();
          bundle.commit();
        });
        return true;
      }
      return false;
    }
    throw new InvalidBranchTimeoutException(timeoutBranch);
  }

  /**
   * This method will force the given timeout branch on the workflow and then resume it
   *
   * @return true if the operation was a success or false if the workflow is not active or the
   *          {@code timeoutBranch} string does not match an available timeout of the workflow
   */
  public static boolean timeoutBranchWithoutThrowing(Workflow wf, String timeoutBranch) {
    try {
      return timeoutBranch(wf, timeoutBranch);
    } catch (InvalidBranchTimeoutException e) {
      // An unknown branch name and an inactive workflow both end up as false, so callers cannot
      // tell them apart.
      return false;
    }
  }

  /**
   * Applies one display name to every Active workflow; workflows without that timeout are skipped
   * and left out of the result.
   */
  public static List<String> timeoutBranchOnAllWorkflows(String timeoutBranch) {
    List<String> workflowIds = new ArrayList<>();
    var statesToResume = new WorkflowState[]{WorkflowState.TC_ACTIVE.getValue()};
    IQueryBeanResult<Workflow> activeWorkflows = getWorkflowsOfTypes(statesToResume);

    for (var wf : activeWorkflows) {
      if (timeoutBranchWithoutThrowing(wf, timeoutBranch)) {
        workflowIds.add(wf.getPublicID());
      }
    }

    return workflowIds;
  }

  /**
   * This method will invoke the given trigger on a given {@link Workflow} object, but only after
   * first verifying it is a valid trigger that can be called on the given {@link Workflow} object
   *
   * @param wf the {@link Workflow} to invoke the trigger on
   * @param triggerKey the {@link WorkflowTriggerKey} to invoke
   *
   * @return true if the operation was a success or false if the trigger could not be invoked
   */
  public static boolean invokeTriggerWithoutThrowingTriggerUnavailable(Workflow wf, WorkflowTriggerKey triggerKey) {
    try {
      return invokeTrigger(wf, triggerKey);
    } catch (TriggerUnavailableException e) {
      // Only an unavailable trigger maps to false; other exceptions still propagate.
      return false;
    }
  }

  /**
   * This method will attempt to invoke the provided {@link WorkflowTriggerKey} on all {@link entity.Workflow}s in the
   * {@link typekey.WorkflowState#TC_ACTIVE} state
   * @param triggerKey a {@link WorkflowTriggerKey} to invoke. This requires the trigger to exist across all workflows
   * @return a List of workflow public ids on which the trigger was successfully applied or an empty list.
   */
  public static List<String> invokeTriggerOnAllWorkflows(WorkflowTriggerKey triggerKey) {
    List<String> workflowIds = new ArrayList<>();
    var statesToResume = new WorkflowState[]{WorkflowState.TC_ACTIVE.getValue()};
    IQueryBeanResult<Workflow> activeWorkflows = getWorkflowsOfTypes(statesToResume);

    for (var wf : activeWorkflows) {
      // Workflows without this trigger are skipped, so the result may be a subset or empty.
      if (invokeTriggerWithoutThrowingTriggerUnavailable(wf, triggerKey)) {
        workflowIds.add(wf.getPublicID());
      }
    }

    return workflowIds;
  }

  public static void logTraceMsg(String msg) {
    // Skips the trace call when trace is off; the caller has already built the message string.
    if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled()) {
      PLLoggerCategory.SERVER_WORKFLOW.trace(msg);
    }
  }

}
