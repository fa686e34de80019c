package gw.api.web.admin.workflow;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowSearchCriteriaBase;
import com.elnovio.pl.system.workflow.WorkflowWorkItem;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTrigger;
import com.elnovio.pl.system.workflow.tl.ManageWorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;

import gw.api.database.IQueryBeanResult;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Backs the page that manages selected workflows, given either as an array or as a query.
 * _workflow is non-null only when exactly one workflow is in view. _workflowType and _currentStep
 * are non-null only while every workflow shares type, version and step.
 */
public class ManageWorkflows {

  /**
   * Query results below this count are loaded and examined individually.
   */
  private static final int EXTRACT = 20;

  private String _message = null;
  private String _actionType;
  private WorkflowTriggerKey _triggerKey;
  private WorkflowTimeout _forceBranch;
  private String _currentStep;
  private SubtypeKey _workflowType;
  private Integer _workflowVersion;
  private WorkflowTimeout[] _timeoutBranches = null;
  private WorkflowStep _step;
  private WorkflowTriggerKey[] _triggers = null;
  private Workflow[] _workflows = null;
  private Workflow _workflow;
  private int _count;
  /**
   * -1 means no wait is in progress; the first poll records the start time.
   */
  private long _startedWait = -1;
  private IQueryBeanResult _workflowQuery;
  private boolean _waiting = false;
  private WorkflowWorkItem _activeWorkItem;
  private boolean _resumeAvailable = true;
  private boolean _suspendAvailable = true;

  @Scriptable(ScriptabilityModifier.UI)
  public ManageWorkflows(String initialAction, Workflow[] workflows, IQueryBeanResult query, WorkflowSearchCriteriaBase searchCriteria) {
    _actionType = null;
    // A query takes precedence over an explicit array.
    if (query != null) {
      initFromQuery(query, searchCriteria);
    } else if (workflows != null) {
      initFromWorkflows(workflows);
    }
    if (_currentStep != null) {
      initializeStep();
      if (_workflow != null) {
        _activeWorkItem = _workflow.getActiveWorkflowWorkItem();

        if (_activeWorkItem != null) {
          _message = PLDisplayKeys.Java_Admin_Workflow_Manage_Active.localize(_activeWorkItem.getStatus());
        }
      }
    } else if (_message == null) {
      _message = PLDisplayKeys.Java_Admin_Workflow_Manage_MultipleSteps.localize();
    }
  }


  /**
   * @return the action being requested.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public String getActionType() {
    return _actionType;
  }

  /**
   * @return true if resume is an available action for these workflows
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean isResumeAvailable() {
    return _resumeAvailable;
  }

  /**
   * @return true if suspend is an available action for these workflows
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean isSuspendAvailable() {
    return _suspendAvailable;
  }

  /**
   * @return the active work item of the single workflow being viewed, or null if there is none.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public WorkflowWorkItem getActiveWorkItem() {
    return _activeWorkItem;
  }

  /**
   * @return the count of workflows that can be acted upon.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public int getCount() {
    return _count;
  }

  /**
   * @param type the action being requested.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setActionType(String type) {
    _actionType = type;
  }

  /**
   * @return the key of the trigger to invoke.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public WorkflowTriggerKey getTriggerKey() {
    return _triggerKey;
  }

  /**
   * @param key sets the key of the trigger to invoke.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setTriggerKey(WorkflowTriggerKey key) {
    _triggerKey = key;
  }

  /**
   * @return the localized name of the current step
   */
  @Scriptable(ScriptabilityModifier.UI)
  public String getCurrentStep() {
    return _step == null ? _currentStep : _step.getLocalizedName(
            PLDependencies.getCommonDependencies().getLocale());
  }

  /**
   * @return the subtype of these workflows
   */
  @Scriptable(ScriptabilityModifier.UI)
  public SubtypeKey getWorkflowType() {
    return _workflowType;
  }

  /**
   * @return true if we are already waiting so that the screen will refresh as requested.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean isWaiting() {
    return _waiting;
  }

  /**
   * @param waiting waiting option from view indicates that we are already waiting so that the screen will refresh as requested.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setWaiting(boolean waiting) {
    _waiting = waiting;
  }

  /**
   * @return a message describing the most recent action; the message is cleared afterwards
   */
  @Scriptable(ScriptabilityModifier.UI)
  public String getMessage() {
    // Clearing on read shows each message once.
    String message = _message;
    _message = null;
    return message;
  }

  /**
   * @param message a message describing the most recent action
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setMessage(String message) {
    _message = message;
  }

  /**
   * @return the timeout branch to use when forcing a timeout.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public WorkflowTimeout getForceBranch() {
    return _forceBranch;
  }

  /**
   * @param branch the timeout branch to use when forcing a timeout.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setForceBranch(WorkflowTimeout branch) {
    _forceBranch = branch;
  }

  /**
   * @return the single workflow being viewed, or null if more than one workflow is selected
   * or the workflows come from a large query.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public Workflow getWorkflow() {
    return _workflow;
  }

  /**
   * @return a list of available triggers for the single workflow being viewed.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public WorkflowTriggerKey[] getTriggers() {
    // Built once and cached. With no step, the result is an empty array, never null.
    if (_triggers == null) {
      List<WorkflowTriggerKey> keys = new ArrayList<WorkflowTriggerKey>();
      if (_step != null) {
        List<WorkflowTrigger> triggers = _step.getTriggers();
        for (WorkflowTrigger trigger : triggers) {
          keys.add(trigger.getKey());
        }
      }
      _triggers = keys.toArray(new WorkflowTriggerKey[keys.size()]);
    }
    return _triggers;
  }

  /**
   * @return a list of timeout branches for the single workflow being viewed.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public WorkflowTimeout[] getTimeoutBranches() {
    if (_step == null) {
      // With no step, an empty array is returned, never null.
      return _timeoutBranches = new WorkflowTimeout[0];
    }
    if (_timeoutBranches == null) {
      List<WorkflowTimeout> timeouts = _step.getTimeouts();
      _timeoutBranches = timeouts.toArray(new WorkflowTimeout[timeouts.size()]);
    }
    return _timeoutBranches;
  }

  /**
   * Calling this method will, depending on the type of action requested, either attempt to INVOKE
   * the trigger, FORCE a timeout, RESUME or SUSPEND a workflow, or place the current view into a WAIT
   * state.
   *
   * @param location The active location from the page calling execute
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void execute(Location location) {
    _message = null;

    // Waiting changes only view state and returns before any workflow is touched or committed.
    if (ManageWorkflowActionType.TC_WAIT.get().getCode().equals(_actionType)) {
      if (_workflow != null) {
        _waiting = true;
        // Resetting makes the next performWaitAndReturnPercent call start a new wait and apply
        // preWait.
        _startedWait = -1;
        if (_activeWorkItem != null) {
          _message = PLDisplayKeys.Java_Admin_Workflow_Manage_Active.localize(_activeWorkItem.getStatus());
        }
      } else {
        _message = PLDisplayKeys.Java_Admin_Workflow_Manage_WaitOnlyIfSingle.localize();
      }
      return;
    }

    int cnt = 0;
    if (_workflows != null) {
      for (Workflow workflow : _workflows) {
        if (executeOne(workflow, location)) {
          cnt++;
        }
      }
    } else {
      for (Iterator itr = _workflowQuery.iterator(); itr.hasNext();) {
        Workflow workflow = (Workflow) itr.next();
        if (executeOne(workflow, location)) {
          cnt++;
        }
      }
    }

    // The count covers only workflows whose state allowed the action.
    _message = PLDisplayKeys.Java_Admin_Workflow_Manage_Executed.localize(_actionType, cnt);

    // Set all values according to new state of selected items
    location.commitChanges();
    // Runs after commitChanges, so the reload sees the new states.
    refresh();
  }

  /**
   * Reloads the selected workflows and reinitializes the view state.
   *
   * @return true, if the workflows share a current step
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean refresh() {
    _actionType = null;
    _triggers = null;
    _timeoutBranches = null;
    // Only an explicit array is reloaded; a query-based view keeps its earlier state.
    if (_workflows != null && _workflows.length > 0) {
      Workflow[] workflows = refreshWorkflows();
      initFromWorkflows(workflows);
    }

    if (_currentStep != null) {
      initializeStep();
      if (_workflow != null) {
        _activeWorkItem = _workflow.getActiveWorkflowWorkItem();

        if (_activeWorkItem != null && _message == null) {
          _message = PLDisplayKeys.Java_Admin_Workflow_Manage_Active.localize(_activeWorkItem.getStatus());
        }
      }
      return true;
    }

    return false;
  }

  private Workflow[] refreshWorkflows() {
    Workflow[] workflows = new Workflow[_workflows.length];
    // A new bundle makes loadBean read each workflow again by ID instead of reusing the held
    // instances. The order is kept.
    EntityBundle bundle = new EntityBundleImpl();
    for (int i = 0; i != _workflows.length; i++) {
      workflows[i] = (Workflow) bundle.loadBean(_workflows[i].getID());
    }
    return workflows;
  }

  /**
   * @param maxWait      maximum wait period, in milliseconds
   * @param preWait     time to pause before reloading the workflow - occurs only on the first pass of a wait
   * @param waitBetween time to pause before each later reload of the workflow
   * @return 100 if there is no single workflow, no active work item remains or maxWait is 0; -1 if maxWait is
   * negative; otherwise the elapsed wait as a percentage of maxWait.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public int performWaitAndReturnPercent(long maxWait, long preWait, long waitBetween) {
    if (_workflow == null) {
      return 100;
    }

    if (_startedWait == -1) {
      _startedWait = PLDependencies.getSystemClock().getDateTime().getTime();
      if (preWait > 0) {
        waitFor(preWait);
      }
    } else {
      if (waitBetween > 0) {
        waitFor(waitBetween);
      }
    }

    // We keep polling the workflow, to see if the active work item has been resolved.
    _activeWorkItem = _workflow.getActiveWorkflowWorkItem();

    // Returns 100% if all of the work is done
    if (_activeWorkItem == null) {
      return 100;
    }

    _message = PLDisplayKeys.Java_Admin_Workflow_Manage_Active.localize(_activeWorkItem.getStatus());

    // No maximum wait period
    if (maxWait == 0) {
      return 100;
    }

    // No known end to this wait
    if (maxWait < 0) {
      return -1;
    }

    // Report percentage complete
    long waited = PLDependencies.getSystemClock().getDateTime().getTime() - _startedWait;
    // Integer division truncates. For example, 3000 ms waited with a maxWait of 10000 gives 30.
    // Once the wait passes maxWait, the value exceeds 100.
    return (int) (waited * 100 / maxWait);
  }

  /**
   * An interrupt ends the pause early and is swallowed, so polling goes on.
   */
  private void waitFor(long preWait) {
    try {
      Thread.sleep(preWait);
    } catch (InterruptedException e) {
      // ignored
    }
  }

  /**
   * Returns true only when the action was applied. A missing trigger, a missing timeout branch or
   * an unknown action throws UserDisplayableException before any workflow is changed, because
   * these checks come first.
   */
  private boolean executeOne(Workflow workflow, Location location) {
    if (ManageWorkflowActionType.TC_INVOKETRIGGER.get().getCode().equals(_actionType)) {
      if (_triggerKey == null) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Admin_Workflow_Manage_NoTrigger.localize());
      }

      if (workflow.isTriggerAvailable(_triggerKey)) {
        // Changes are made on the copy added to the page's bundle, so that location.commitChanges
        // writes them.
        workflow = (Workflow) location.addBeanToBundle(workflow);
        workflow.logUser(PLDependencies.getCommonDependencies().getCurrentUser(),
                PLDisplayKeys.Java_Admin_Workflow_Manage_Log_Trigger, null);
        workflow.invokeTrigger(_triggerKey, false);
        return true;
      }
    } else if (ManageWorkflowActionType.TC_SUSPEND.get().getCode().equals(_actionType)) {
      if (isActive(workflow)) {
        workflow = (Workflow) location.addBeanToBundle(workflow);
        workflow.suspend();
        return true;
      }
    } else if (ManageWorkflowActionType.TC_RESUME.get().getCode().equals(_actionType)) {
      if (isResumable(workflow)) {
        workflow = (Workflow) location.addBeanToBundle(workflow);
        workflow.resume();
        return true;
      }
    } else if (ManageWorkflowActionType.TC_SETTIMEOUT.get().getCode().equals(_actionType)) {
      if (_forceBranch == null) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Admin_Workflow_Manage_NoTimeout.localize());
      }
      if (isActive(workflow)) {
        workflow = (Workflow) location.addBeanToBundle(workflow);
        // The branch is recorded before resume so the resumed workflow sees it. Only active
        // workflows can be forced.
        workflow.setForceTimeoutBranch(_forceBranch.getId());
        workflow.logUser(PLDependencies.getCommonDependencies().getCurrentUser(),
                PLDisplayKeys.Java_Admin_Workflow_Manage_Log_Timeout, null);
        workflow.resume();
        return true;
      }
    } else {
      throw new UserDisplayableException(PLDisplayKeys.Java_Admin_Workflow_Manage_NoAction.localize());
    }

    // The workflow is not in a state that allows the action
    return false;
  }

  private boolean isActive(Workflow workflow) {
    return WorkflowState.TC_ACTIVE.get().equals(workflow.getState());
  }

  private boolean isResumable(Workflow workflow) {
    // Resume accepts active, suspended and error states. Suspend and forced timeout accept only
    // active ones.
    WorkflowState state = workflow.getState();
    return WorkflowState.TC_ACTIVE.get().equals(state) ||
            WorkflowState.TC_SUSPENDED.get().equals(state) ||
            WorkflowState.TC_ERROR.get().equals(state);
  }

  /**
   * The first workflow sets the reference state, type, version and step. Any further workflow
   * clears _workflow. The action flags start true and then only go from true to false, once for each workflow
   * visited. An empty array sets _count to 0 and nothing else.
   */
  private void initFromWorkflows(Workflow[] workflows) {
    WorkflowState singleState = null;
    _workflows = workflows;
    _count = workflows.length;
    _resumeAvailable = true;
    _suspendAvailable = true;

    for (int i = 0; i < workflows.length; i++) {
      Workflow workflow = workflows[i];

      if (i == 0) {
        singleState = workflow.getState();
        _workflowType = workflow.getSubtype();
        _workflowVersion = workflow.getProcessVersion();
        _currentStep = workflow.getCurrentStep();
        _workflow = workflow;
        setFlagsBasedOnState(workflow.getState());
      } else {
        _workflow = null;
        setFlagsBasedOnState(workflow.getState());

        // The scan stops early once neither a common state nor a common type, version and step
        // remains, because no more outcomes can change.
        if (singleState != null && !singleState.equals(workflow.getState())) {
          singleState = null;
          // Stop once neither a common state nor a common type remains
          if (_workflowType == null) {
            break;
          }
        }

        // The workflow type, version and step must be the same for all selected workflows
        if (_workflowType != null) {
          if (!_workflowType.equals(workflow.getSubtype()) ||
                  !_workflowVersion.equals(workflow.getProcessVersion()) ||
                  !_currentStep.equals(workflow.getCurrentStep())) {
            _workflowType = null;
            _currentStep = null;
            // Stop once neither a common state nor a common type remains
            if (singleState == null) {
              break;
            }
          }
        }
      }
    }

    // A shared completed, error or suspended state replaces the step details with a summary
    // message.
    setMessageBasedOnState(singleState);
  }


  /**
   * Returns true only for completed, error or suspended; null or any other state returns false. On
   * true, type and step are cleared so no step actions are offered, and the message is set only if
   * none is pending.
   */
  private boolean setMessageBasedOnState(WorkflowState singleState) {
    boolean rtn = false;
    if (WorkflowState.TC_COMPLETED.get().equals(singleState)) {
      _resumeAvailable = false;
      _suspendAvailable = false;
      if (_message == null) {
        _message = PLDisplayKeys.Java_Admin_Workflow_Manage_AllCompleted.localize();
      }
      rtn = true;
    } else if (WorkflowState.TC_ERROR.get().equals(singleState)) {
      _suspendAvailable = false;
      if (_message == null) {
        _message = PLDisplayKeys.Java_Admin_Workflow_Manage_AllError.localize();
      }
      rtn = true;
    } else if (WorkflowState.TC_SUSPENDED.get().equals(singleState)) {
      _suspendAvailable = false;
      if (_message == null) {
        _message = PLDisplayKeys.Java_Admin_Workflow_Manage_AllSuspended.localize();
      }
      rtn = true;
    }

    if (rtn) {
      _workflowType = null;
      _currentStep = null;
    }

    return rtn;
  }

  private void setFlagsBasedOnState(WorkflowState singleState) {
    if (WorkflowState.TC_COMPLETED.get().equals(singleState)) {
      _resumeAvailable = false;
      _suspendAvailable = false;
    } else if (WorkflowState.TC_ERROR.get().equals(singleState)) {
      _suspendAvailable = false;
    } else if (WorkflowState.TC_SUSPENDED.get().equals(singleState)) {
      _suspendAvailable = false;
    }
  }

  /**
   * The state and count are set according to the underlying query and criteria. Some
   * relevant messages are also emitted.
   *
   * @param query
   * @param searchCriteria
   */
  private void initFromQuery(IQueryBeanResult query, WorkflowSearchCriteriaBase searchCriteria) {

    _count = query.getCount();
    // When the criteria fix a completed, error or suspended state, no rows are loaded; the query
    // is kept for execute.
    if (setMessageBasedOnState(searchCriteria.getState())) {
      // The count and message will be sufficient to describe the state of these workflows.
      _workflowQuery = query;
      return;
    }

    // Below EXTRACT, 20, rows are loaded and compared one by one. For example, 19 rows are
    // examined, while 20 or more are described by the search criteria alone.
    if (_count < EXTRACT) {
      // There are few enough workflows to explore further
      Workflow[] workflows = new Workflow[_count];
      Iterator itr = query.iterator();
      // Reads exactly _count rows, so the iterator must yield at least the number reported by
      // getCount.
      for (int i = 0; i != _count; i++) {
        workflows[i] = (Workflow) itr.next();
      }
      initFromWorkflows(workflows);
    } else {
      // There are a lot of workflows
      _workflowType = searchCriteria.getWorkflowtype();
      if (_workflowType != null) {
        _currentStep = searchCriteria.getCurrentStep();
      }
      _workflowQuery = query;
    }
  }

  /**
   * Looks up the current step in the processes of the workflow type, preferring the process
   * whose version matches the workflow version.
   */
  private void initializeStep() {
    // Scans the processes of _workflowType and stops at the one whose version equals
    // _workflowVersion. Without a version, the step of the last matching process is used, and its
    // process supplies the version.
    boolean otherVersion = false;
    WorkflowStep lastStep = null;

    // Loop through all workflow processes
    for (WorkflowProcess process : PLDependencies.getWorkflowEngine().getAllProcesses()) {
      // Ignore processes that do not match the one of interest
      if (!Objects.equal(process.getWorkflowSubtype(), _workflowType)) {
        continue;
      }

      // The step may not exist in this process
      try {
        // getStep may throw when this process lacks the step; the exception is caught and the scan
        // goes on.
        lastStep = process.getStep(_currentStep);
      } catch (Exception e) {
        _step = null;
      }

      if (_workflowVersion != null) {
        if (_workflowVersion.intValue() != process.getVersion()) {
          // Keep looking for the process with the matching version
          otherVersion = true;
        } else if (_workflowVersion.intValue() == process.getVersion()) {
          // The process version matches the workflow version
          _step = lastStep;
          return;
        }
      }
    }

    // Without a known version, use the step of the last matching process
    if (_workflowVersion == null && lastStep != null) {
      _step = lastStep;
      _workflowVersion = _step.getWorkflowProcess().getVersion();
      return;
    }

    // Unless another version of the process was seen, reset the step information and provide a warning
    if (!otherVersion) {
      _message = PLDisplayKeys.Java_Admin_Workflow_Manage_MultipleSteps.localize();
      _workflowType = null;
      _currentStep = null;
      _step = null;
    }

  }
}
