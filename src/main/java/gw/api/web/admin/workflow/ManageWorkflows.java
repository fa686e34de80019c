package gw.api.web.admin.workflow;

import com.google.common.base.Objects;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTrigger;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Workflow;
import entity.WorkflowSearchCriteria;
import entity.WorkflowWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pcf.api.Location;

import typekey.ManageWorkflowActionType;
import typekey.WorkflowState;
import typekey.WorkflowTriggerKey;

/**
 Allows admin screen to interrogate the workflows given a search and/or workflowID.
 It determines the context and the actions allowed given this context.
 It keeps track of changes that can be pushed back.
 It processes actions selected from the UI and processing accordingly.
 */
public class ManageWorkflows {
  /**
   * Cutoff for loading query results: a count below 20 is copied into an array, a count of 20 or
   * more stays a query.
   */
  private static final int EXTRACT = 20;
  
  private String _message = null;
  private String _actionType;
  private WorkflowTriggerKey _triggerKey;
  private WorkflowTimeout _forceBranch;
  private String _currentStep;
  private TypeKey _workflowType;
  private Integer _workflowVersion;
  private WorkflowTimeout[] _timeoutBranches = null;
  private WorkflowStep _step;
  private WorkflowTriggerKey[] _triggers = null;
  private Workflow[] _workflows = null;
  private Workflow _workflow;
  private int _count;
  private long _startedWait = -1;
  private IQueryBeanResult _workflowQuery;
  private boolean _waiting;
  private WorkflowWorkItem _activeWorkItem;
  private boolean _resumeAvailable = true;
  private boolean _suspendAvailable = true;

  public ManageWorkflows(String initialAction, Workflow[] workflows, IQueryBeanResult query, WorkflowSearchCriteria searchCriteria) {
    _actionType = null;
    _waiting = false;
    // this constructor does slightly different page initializing depending what data is passed to it
    if (query != null) {
      // A query takes precedence over a workflow array when both are passed.
      initFromQuery(query, searchCriteria);
    } else if (workflows != null) {
      initFromWorkflows(workflows);
    }
    // if a current step is avaible, then there are some workflow visible.  Setup the appropriate actions.
    if (_currentStep != null) {
      // A known current step means a single workflow type and step could be derived.
      initializeStep();
      if (_workflow != null) {
        _activeWorkItem = _workflow.getActiveWorkflowWorkItem();
        if (_activeWorkItem != null) {
          _message = DisplayKey.get("Java.Admin.Workflow.Manage.Active", _activeWorkItem.getStatus());
        }
      }
    } else if (_message == null) { // This repeats the test inside initFromWorkflows()
      _message = DisplayKey.get("Java.Admin.Workflow.Manage.MultipleSteps");
    }
  }
  
  public String getActionType() {
    return _actionType;
  }
  
  public boolean isResumeAvailable() {
    return _resumeAvailable;
  }
  
  public boolean isSuspendAvailable() {
    return _suspendAvailable;
  }
  
  public WorkflowWorkItem getActiveWorkItem() {
    return _activeWorkItem;
  }
  
  public int getCount() {
    return _count;
  }
  
  public void setActionType(String parm) {
    _actionType = parm;
  }
  
  public WorkflowTriggerKey getTriggerKey() {
    return _triggerKey;
  }
  
  public void setTriggerKey(WorkflowTriggerKey parm) {
    _triggerKey = parm;
  }
  
  public String getCurrentStep() {
    // Both these end up in the text box, BUT the step normally contains a direct reference to the
    // localized name, while the current step string might be the key when the localizedName isn't available
    // Also, _step ends up NULL if no single step can be found unambiguously.
    return _step == null
        ? _currentStep
        : _step.getLocalizedName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }
  
  public TypeKey getWorkflowType() {
    return _workflowType;
  }
  
  public boolean isWaiting() {
    return _waiting;
  }
  
  public void setWaiting(boolean b) {
    _waiting = b;
  }
  
  /**
   * Reading the message clears it, so each message is shown once and a second call returns null.
   */
  public String getMessage() {
    String rtn = _message;
    _message = null;
    return rtn;
  }
  
  public void setMessage(String s) {
    _message = s;
  }
  
  public WorkflowTimeout getForceBranch() {
    return _forceBranch;
  }
  
  public void setForceBranch(WorkflowTimeout parm) {
    _forceBranch = parm;
  }
  
  public Workflow getWorkflow() {
    return _workflow;
  }
  
  public WorkflowTriggerKey[] getTriggers() {
    // Computed once and cached; with no step the cached result is an empty array.
    if (_triggers == null) {
      List<WorkflowTriggerKey> rtn = new ArrayList<WorkflowTriggerKey>();
      if (_step != null) {
        List<WorkflowTrigger> triggers = _step.getTriggers();
        for (WorkflowTrigger trigger : triggers) {
          rtn.add(trigger.getKey());
        }
      }
      _triggers = rtn.toArray(new WorkflowTriggerKey[rtn.size()]);
    }
    return _triggers;
  }
  
  public WorkflowTimeout[] getTimeoutBranches() {
    if (_step == null) {
      // With no step a fresh empty array is stored and returned on every call.
      return _timeoutBranches = new WorkflowTimeout[0];
    } else if (_timeoutBranches == null) {
      List<WorkflowTimeout> timeouts = _step.getTimeouts();
      _timeoutBranches = timeouts.toArray(new WorkflowTimeout[timeouts.size()]);
    }
    return _timeoutBranches;
  }
  
  // Executes the selected action, using the given PCF Location.
  public void execute(Location loc) {
    com.elnovio.pl.web.navigation.Location location = PCFTypeUtil.getLocationWidget(loc);
    // Clears any earlier message so only this action's outcome is shown.
    _message = null;
    // Wait doesn't operate on the set of workflows.  It is attached to the _workflow field instead.
    if (ManageWorkflowActionType.TC_WAIT.getCode().equals(_actionType)) {
      if (_workflow != null) {
        // Wait only sets flags; performWaitAndReturnPercent does the waiting, and -1 marks the
        // start time as not yet recorded.
        _waiting = true;
        _startedWait = -1;
        if (_activeWorkItem != null) {
          _message = DisplayKey.get("Java.Admin.Workflow.Manage.Active", _activeWorkItem.getStatus());
        }
      } else {
        _message = DisplayKey.get("Java.Admin.Workflow.Manage.WaitOnlyIfSingle");
      }
      return;
    }
    int cnt = 0;
    // The passed array wins; the query is iterated only when no array was kept, which is the case
    // at or above the cutoff or when the searched state was uniform.
    if (_workflows != null) { // Use the set of workflows passed to the screen?
      for (Workflow workflow : _workflows) {
        if (executeOne(workflow, location)) {
          cnt++;
        }
      }
    } else { // ... or use the set of workflow returned by the query.
      for (Iterator iterator = _workflowQuery.iterator(); iterator.hasNext(); ) {
        Workflow workflow = (Workflow) iterator.next();
        if (executeOne(workflow, location)) {
          cnt++;
        }
      }
    }
    // Set before refresh, which adds the Active message only while _message is null, so this count
    // survives.
    _message = DisplayKey.get("Java.Admin.Workflow.Manage.Executed", _actionType, cnt);
    // All changed workflows are committed together after the loop.
    location.commitChanges();
    refresh();
  }
  
  public boolean refresh() {
    _actionType = null;
    _triggers = null;
    _timeoutBranches = null;
    // The workflows visible after an action is taken is reloaded.  This makes sure the errors are displayed.
    if (_workflows != null && _workflows.length > 0) {
      Workflow[] workflows = refreshWorkflows();
      initFromWorkflows(workflows);
    }
    if (_currentStep != null) {
      initializeStep();
      if (_workflow != null) {
        _activeWorkItem = _workflow.getActiveWorkflowWorkItem();
        if (_activeWorkItem != null && _message == null) {
          _message = DisplayKey.get("Java.Admin.Workflow.Manage.Active", _activeWorkItem.getStatus());
        }
      }
      return true;
    }
    return false;
  }
  
  private Workflow[] refreshWorkflows() {
    Workflow[] workflows = new Workflow[_workflows.length];
    Bundle bundle = new EntityBundleImpl();
    // Each workflow is loaded by ID into a new bundle, keeping the original order.
    for (int i = 0; i != _workflows.length; i++) {
      workflows[i] = (Workflow) bundle.loadBean(_workflows[i].getID());
    }
    return workflows;
  }
  
  // The wait screen is updated with the percentage of the wait time elapsed.
  public int performWaitAndReturnPercent(long waitTime, long preRefresh, long freq) {
    // Returns 100 to end the wait, -1 for a negative waitTime, otherwise the percent elapsed; the
    // first call records the start and sleeps preRefresh, later calls sleep freq.
    if (_workflow == null) {
      // terminate wait if no workflow associated.
      return 100;
    } else if (_startedWait == -1) {
      // keep track of time elapsed waiting.
      _startedWait = PLDependencies.getSystemClock().getDateTime().getTime();
      if (preRefresh > 0) {
        waitFor(preRefresh);
      }
    } else if (freq > 0) {
      waitFor(freq);
    }
    // show the user what the work item is currently doing.
    _activeWorkItem = _workflow.getActiveWorkflowWorkItem();
    if (_activeWorkItem == null) {
      // terminate wait if has completed.
      return 100;
    } else {
      _message = DisplayKey.get("Java.Admin.Workflow.Manage.Active", _activeWorkItem.getStatus());
    }
    if (waitTime == 0) {
      return 100;
    } else if (waitTime < 0) {
      return -1;
    }
    long wait = PLDependencies.getSystemClock().getDateTime().getTime() - _startedWait;
    // Multiplied in long before the cast; 2500 ms elapsed of a 10000 ms waitTime gives 25, and the
    // value can exceed 100.
    return (int) (wait * 100 / waitTime);
  }
  
  private void waitFor(long time) {
    try {
      // An interrupt only ends the sleep early; the wait continues on the next call.
      Thread.sleep(time);
    } catch (InterruptedException e) {
      //ignore
    }
  }
  
  // Applies the selected action to one workflow.  Note the workflow has to be loaded into the bundle
  // before it is changed.  Returns whether the workflow was processed.
  private boolean executeOne(Workflow workflow, com.elnovio.pl.web.navigation.Location location) {
    // A missing trigger key, missing timeout branch or unknown action throws and stops the whole
    // execute loop, not just this workflow.
    if (ManageWorkflowActionType.TC_INVOKETRIGGER.getCode().equals(_actionType)) {
      if (_triggerKey == null) {
        throw new UserDisplayableException(DisplayKey.get("Java.Admin.Workflow.Manage.NoTrigger"));
      } else if (workflow.isTriggerAvailable(_triggerKey)) {
        // The returned bundle copy is the one changed, so the assignment must come before any
        // update.
        workflow = (Workflow) location.addBeanToBundle(workflow);
        InternalMethods.asWorkflowInternal(workflow).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(),
            new com.elnovio.pl.system.locale.DisplayKey("Java.Admin.Workflow.Manage.Log.Trigger"), null);
        workflow.invokeTrigger(_triggerKey, false);
        return true;
      }
    } else if (ManageWorkflowActionType.TC_SUSPEND.getCode().equals(_actionType)) {
      if (isActive(workflow)) {
        workflow = (Workflow) location.addBeanToBundle(workflow);
        InternalMethods.asWorkflowInternal(workflow).suspend();
        return true;
      }
    } else if (ManageWorkflowActionType.TC_RESUME.getCode().equals(_actionType)) {
      if (isResumable(workflow)) {
        workflow = (Workflow) location.addBeanToBundle(workflow);
        InternalMethods.asWorkflowInternal(workflow).resume();
        return true;
      }
    } else if (ManageWorkflowActionType.TC_SETTIMEOUT.getCode().equals(_actionType)) {
      if (_forceBranch == null) {
        throw new UserDisplayableException(DisplayKey.get("Java.Admin.Workflow.Manage.NoTimeout"));
      } else if (isActive(workflow)) {
        workflow = (Workflow) location.addBeanToBundle(workflow);
        // The forced branch is set before resume so the resumed workflow takes it.
        InternalMethods.asWorkflowInternal(workflow).setForceTimeoutBranch(_forceBranch.getId());
        InternalMethods.asWorkflowInternal(workflow).logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(),
            new com.elnovio.pl.system.locale.DisplayKey("Java.Admin.Workflow.Manage.Log.Timeout"), null);
        InternalMethods.asWorkflowInternal(workflow).resume();
        return true;
      }
    } else {
      throw new UserDisplayableException(DisplayKey.get("Java.Admin.Workflow.Manage.NoAction"));
    }
    return false; // A workflow that wasn't processed because the action is choosen that  doesn't make sense for that workflow.
  }
  
  private boolean isActive(Workflow workflow) {
    return WorkflowState.TC_ACTIVE.equals(workflow.getState());
  }
  
  private boolean isResumable(Workflow workflow) {
    WorkflowState status = workflow.getState();
    // Active workflows also count as resumable.
    return WorkflowState.TC_ACTIVE.equals(status) || WorkflowState.TC_SUSPENDED.equals(status) || WorkflowState.TC_ERROR.equals(status);
  }
  
  // There is a set of workflows passed to the admin tool.
  private void initFromWorkflows(Workflow[] workflows) {
    // The first workflow seeds type, version, step and state; each later one that differs
    // wildcards them to null, and _workflow stays set only for a single workflow.
    WorkflowState status = null;
    _workflows = workflows;
    // An empty array leaves the step unset and the status null.
    _count = workflows.length;
    _resumeAvailable = true;
    _suspendAvailable = true;
    for (int i = 0; i < workflows.length; i++) {
      Workflow workflow = workflows[i];
      if (i == 0) {
        status = workflow.getState();
        _workflowType = workflow.getSubtype();
        _workflowVersion = workflow.getProcessVersion();
        _currentStep = workflow.getCurrentStep();
        _workflow = workflow;
        // Flags only ever turn off, so one completed workflow disables resume for the whole set.
        setFlagsBasedOnState(workflow.getState());
      } else { // Test every workflow.
        _workflow = null;
        setFlagsBasedOnState(workflow.getState());
        if (status != null && !status.equals(workflow.getState())) {
          status = null;
          if (_workflowType == null) {
            // After a break the remaining workflows no longer update the flags.
            break; // Nothing further can be derived from any additional workflows if it is already wildcarded.
          }
        }
        if (_workflowType != null && (!_workflowType.equals(workflow.getSubtype())
                                      || !_workflowVersion.equals(workflow.getProcessVersion())
                                      || !_currentStep.equals(workflow.getCurrentStep()))) {
          _workflowType = null; // If these are all the same, then the process, version and current step can all be used.
          _currentStep = null;
          if (status == null) {
            break; // Nothing further can be derived from any additional workflows if everything is already wildcarded.
          }
        }
      }
    }
    // there can be a special message to the admin that will also prevent subsequent actions (such as terminate).
    setMessageBasedOnState(status);
  }
  
  private boolean setMessageBasedOnState(WorkflowState status) {
    // Returns true only for a uniform completed, error or suspended state; an existing message is
    // kept.
    boolean rtn = false;
    if (WorkflowState.TC_COMPLETED.equals(status)) {
      _resumeAvailable = false; // If they are all completed, resume doesn't make sense.
      _suspendAvailable = false;
      if (_message == null) { // There may already be a message set with current step is wildcarded.
        _message = DisplayKey.get("Java.Admin.Workflow.Manage.AllCompleted");
      }
      rtn = true;
    } else if (WorkflowState.TC_ERROR.equals(status)) {
      _suspendAvailable = false; // If they are all errored,, suspend doesn't make sense.
      if (_message == null) { // There may already be a message set with current step is wildcarded.
        _message = DisplayKey.get("Java.Admin.Workflow.Manage.AllError");
      }
      rtn = true;
    } else if (WorkflowState.TC_SUSPENDED.equals(status)) {
      _suspendAvailable = false; // If they are all suspended, suspend doesn't make sense.
      if (_message == null) { // There may already be a message set with current step is wildcarded.
        _message = DisplayKey.get("Java.Admin.Workflow.Manage.AllSuspended");
      }
      rtn = true;
    }
    if (rtn) {
      // With the step cleared, initializeStep is skipped and its MultipleSteps message cannot
      // replace the one set here.
      _workflowType = null; // We want these cleared so we don't later override the message set above.
      _currentStep = null;
    }
    return rtn;
  }
  
  private void setFlagsBasedOnState(WorkflowState status) {
    if (WorkflowState.TC_COMPLETED.equals(status)) {
      _resumeAvailable = false; // If they are all completed, resume doesn't make sense.
      _suspendAvailable = false;
    } else if (WorkflowState.TC_ERROR.equals(status)) {
      _suspendAvailable = false; // If they are all errored,, suspend doesn't make sense.
    } else if (WorkflowState.TC_SUSPENDED.equals(status)) {
      _suspendAvailable = false; // If they are all suspended, suspend doesn't make sense.
    }
  }
  
  // Compute the appropriate message if a query is all the user has to select the workflows.
  private void initFromQuery(IQueryBeanResult query, WorkflowSearchCriteria searchCriteria) {
    _count = query.getCount();
    // A single searched state decides the message without loading any workflow.
    if (setMessageBasedOnState(searchCriteria.getState())) {
      _workflowQuery = query;
    } else {
      // A count of 19 loads 19 workflows; 20 keeps the query.
      if (_count < EXTRACT) {// Few enough results to load them into a workflow array.
        Workflow[] workflows = new Workflow[_count];
        Iterator itr = query.iterator();
        // Assumes the iterator yields exactly _count items.
        for (int i = 0; i != _count; i++) {
          workflows[i] = (Workflow) itr.next();
        }
        initFromWorkflows(workflows);
      } else { // If beyond the cutoff, the current step cannot be computed.
        // Above the cutoff, type and step come from the search criteria, and the step is used only
        // when a type was searched.
        _workflowType = searchCriteria.getWorkflowtype();
        if (_workflowType != null) // If a workflow type is searched on, the searched current step is used as well.
        {
          _currentStep = searchCriteria.getCurrentStep();
        }
        _workflowQuery = query; // out of bounds.  Remember the query so it can be evaluated JIT.
      }
    }
  }
  
  // at this point we have a workflow type and a current step.  Find the Step entity that corresponds
  // to this pair.
  private void initializeStep() {
    boolean otherVersion = false;
    WorkflowStep candidate = null;
    // Only processes of the matching subtype are considered; with a known version the step of that
    // version is taken at once.
    for (WorkflowProcess process : PLDependencies.getWorkflowEngine().getAllProcesses()) {
      if (Objects.equal(process.getWorkflowSubtype(), _workflowType)) { // only consider candidate steps.
        try {
          // A lookup that throws leaves the candidate from the previous process in place.
          candidate = process.getStep(_currentStep);
        } catch (Exception e) {
          _step = null;
        }
        if (_workflowVersion != null) {
          if (_workflowVersion != process.getVersion()) {
            otherVersion = true;
            continue; // record the fact that we didn't find the step because this wasn't the workflow version.
          } else if (_workflowVersion == process.getVersion()) {
            _step = candidate;
            return;
          }
        }
      }
    }
    // Without a version the candidate is the one from the last matching process scanned.
    if (_workflowVersion == null && candidate != null) {// there is no way to establish the version so if we only have one good choice, then take it.
      _step = candidate;
      // The version of the choosen step is recorded so triggers calculated from this step can also be restricted to the associated process version.
      _workflowVersion = _step.getWorkflowProcess().getVersion();
      return;
    }
    // If no process of another version was seen, the step is given up, the MultipleSteps message
    // replaces any earlier one, and type and step are cleared.
    if (!otherVersion) { // this condition means we could still not figure out what step this applied to.
      _message = DisplayKey.get("Java.Admin.Workflow.Manage.MultipleSteps");
      // We want these cleared so we don't later override the message set above.
      _workflowType = null;
      _currentStep = null;
      _step = null;
    }
  }
}
