/*
 * Models one workflow step built from parsed configuration. addChild sorts each child element into
 * enter and exit scripts, asserts, notifications, events, triggers, timeouts or localizations;
 * triggers and timeouts also go into the shared branches list. Run-time methods take a Workflow
 * instance, wrap it in a fresh WorkflowScriptContext, and run the matching children against it.
 * Subclasses choose the next branch through findApplicableBranch and may use the timeout and
 * trigger lookups here. verify checks the configuration against the owning process, which must be
 * set through setWorkflowProcess first.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.LocalizedString;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Workflow;

import gw.datatype.DataTypes;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import typekey.WorkflowTriggerKey;

public abstract class WorkflowStep extends WorkflowElement implements ParentNode {
  protected String _id;
  protected String _desc;
  protected Enter _enter;
  protected Exit _exit;
  private LocalizedString _name;
  private List<WorkflowAssert> _asserts = new ArrayList<WorkflowAssert>();
  private List<WorkflowNotification> _notifications = new ArrayList<WorkflowNotification>();
  private List<WorkflowEvent> _events = new ArrayList<WorkflowEvent>();
  /**
   * Protected so subclasses can read or extend it; getBranch and the duplicate-id check in verify
   * scan only this list, in insertion order.
   */
  protected List<WorkflowBranch> branches = new ArrayList<WorkflowBranch>(); //This will contain branches of all kinds merged
  private List<WorkflowTimeout> _timeouts = new ArrayList<WorkflowTimeout>(); //timeouts and triggers are also added to the branches list
  private List<WorkflowTrigger> _triggers = new ArrayList<WorkflowTrigger>();
  private List<StepLocalization> _localizations = new ArrayList<StepLocalization>();
  /**
   * Reference back to the active process
   */
  protected WorkflowProcess _workflowProcess;

  public WorkflowStep() {
    super();
  }

  public WorkflowStep(String id) {
    super();
    _id = id;
  }

  /**
   * Each recognized child gets a back-reference to this step. A second Enter or Exit replaces the
   * first. Any other object type throws, so parsing stops on an unknown element.
   */
  public void addChild(Object obj) {
    if (obj instanceof Enter) {
      _enter = (Enter) obj;
      _enter.setParent(this);
    } else if (obj instanceof Exit) {
      _exit = (Exit) obj;
      _exit.setParent(this);
    } else if (obj instanceof WorkflowAssert) {
      _asserts.add((WorkflowAssert) obj);
      ((WorkflowAssert) obj).setStep(this);
    } else if (obj instanceof WorkflowNotification) {
      _notifications.add((WorkflowNotification) obj);
      ((WorkflowNotification) obj).setStep(this);
    } else if (obj instanceof WorkflowEvent) {
      _events.add(((WorkflowEvent) obj));
      ((WorkflowEvent) obj).setStep(this);
    } else if (obj instanceof WorkflowTrigger) {
      _triggers.add((WorkflowTrigger) obj);
      ((WorkflowTrigger) obj).setParent(this);
      // Registering the trigger here as well lets getBranch find it and lets verify check its id
      // against every other branch.
      branches.add((WorkflowTrigger) obj);
    } else if (obj instanceof WorkflowTimeout) {
      _timeouts.add((WorkflowTimeout) obj);
      ((WorkflowTimeout) obj).setParent(this);
      branches.add((WorkflowTimeout) obj);
    }else if (obj instanceof StepLocalization){
      ((StepLocalization) obj).setParent(this);
      _localizations.add((StepLocalization) obj);
    } else {
      throw new RuntimeException("Unrecognized child element " + obj);
    }
  }

  /**
   * Run all the asserts for the given workflow
   *
   * @param workflow current workflow
   * @throws WorkflowAssertionFailedError if one of the assertions evaluates to FALSE
   */
  public void runAsserts(Workflow workflow) throws WorkflowAssertionFailedError {
    // One context is built and shared by every assert; if an assert's execute throws, the loop
    // ends and later asserts are not run.
    WorkflowScriptContext scriptContext = getScriptContext(workflow);

    for (WorkflowAssert workflowAssert : _asserts) {
      workflowAssert.execute(scriptContext);
    }
  }

  /**
   * Generate workflow events
   *
   * @param workflow current workflow
   */
  public void generateEvents(Workflow workflow) {
    // i counts events generated so far and is logged after each one, giving a 1-based position;
    // the third event logs 3. An event whose generateEvent throws is never logged.
    int i = 0;
    for (WorkflowEvent event : _events) {
      event.generateEvent(workflow);
      i++;
      Integer arg = Integer.valueOf(i);
      InternalMethods.asWorkflowInternal(workflow).logActionDebug(new DisplayKey("Java.Workflow.Log.Generated.Event"),
        arg);
    }
  }

  /**
   * Entering the step, perform any onEnter actions
   *
   * @param workflow current workflow
   */
  public void onEnter(Workflow workflow) {
    Enter enterScript = getEnter();
    if (enterScript != null) {
      enterScript.execute(getScriptContext(workflow));
    }
  }

  /**
   * Generate all workflow activities associated with this step
   *
   * @param workflow current workflow
   */
  public void generateAllActivities(Workflow workflow) {
    // Counts and logs notifications the same way as generateEvents, after each activity is
    // created.
    int i = 0;
    for (AbstractWorkflowActivity notification : _notifications) {
      // Log and create activity
      notification.newActivity(workflow);
      i++;
      Integer arg = Integer.valueOf(i);
      InternalMethods.asWorkflowInternal(workflow).logActionDebug( new DisplayKey("Java.Workflow.Log.Generated.Notification"),
        arg);
    }
  }

  /**
   * Return the first branch that applies
   *
   * @param workflow the workflow instance
   * @return the branch that should be transitioned on, null if no branches matched
   */
  public abstract WorkflowBranch findApplicableBranch(Workflow workflow);

  /**
   * Get specific branch of this step by name
   *
   * @param branchId the id of branch to find
   * @return the branch
   */
  public WorkflowBranch getBranch(String branchId) {
    // Matching ignores case and returns the first hit in branches order. A null branchId never
    // matches, because equalsIgnoreCase(null) is false, so the result is null.
    for (WorkflowBranch branch : branches) {
      if (branch.getId().equalsIgnoreCase(branchId)) {
        return branch;
      }
    }
    return null;
  }

  /**
   * Get a script context that represents the given workflow instance within this step.
   *
   * @param workflow workflow instance
   * @return script context with symbol table
   */
  public WorkflowScriptContext getScriptContext(Workflow workflow) {
    // A null workflow is rejected before the context is built. Each call makes a new context, so
    // runAsserts builds one and reuses it across its loop.
    ArgCheck.nonNull( workflow, "workflow" );
    return new WorkflowScriptContext( workflow );
  }

  /**
   * Verify the object
   * @param errorContext
   */
  public void verify(WorkflowProcessVerificationContext errorContext) {
    // Uses a context built from the process, not from a workflow instance; the overload asserts
    // that _workflowProcess is non-null.
    verify(errorContext, new WorkflowScriptContext(_workflowProcess));
  }

  /**
   * Verifies the step id, its scripts, asserts, notifications, localizations,
   * events and branches. Step and branch ids need only be unique within the step.
   *
   * @param errorContext
   * @param workflowContext
   */
  protected void verify(WorkflowProcessVerificationContext errorContext, WorkflowScriptContext workflowContext) {
    assert _workflowProcess != null;
    assert workflowContext != null;

    // A blank id skips the length check. The limit is the constrained length of Workflow's
    // current-step property, so if that length were 60, a 61-character id would be reported, with
    // 60 in the message.
    if (StringUtils.isBlank(_id) ) {
      errorContext.addError(this, gw.api.locale.DisplayKey.get("Java.WorkflowStep.BlankID"));
    } else if (_id.length() > DataTypes.get(Workflow.CURRENTSTEP_PROP.get()).asConstrainedDataType().getLength(
        null, Workflow.CURRENTSTEP_PROP.get())) {
      // Check length fits with database column
      errorContext.addError(this, gw.api.locale.DisplayKey.get("Java.WorkflowStep.MaxIDLength", DataTypes.get(Workflow.CURRENTSTEP_PROP.get())
            .asConstrainedDataType().getLength(null, Workflow.CURRENTSTEP_PROP.get())));
    }

    if (_enter != null) {
      _enter.verify(errorContext, workflowContext, _workflowProcess);
    }

    if (_exit != null) {
      _exit.verify(errorContext, workflowContext, _workflowProcess);
    }

    for (WorkflowAssert wfAssert : _asserts) {
      wfAssert.verify(workflowContext, errorContext);
    }

    for (WorkflowNotification notification : _notifications) {
      notification.verify(errorContext, _workflowProcess);
    }

    // One set is passed to every localization's verify, so it persists across the loop.
    Set<String> seen = new HashSet<String>();
    for (StepLocalization loc : _localizations) {
      loc.verify(errorContext, seen);
    }


    // Entity names are lower-cased but event names are compared exactly: "Claim"/"Added" and
    // "claim"/"Added" collide, while "Added" and "added" do not. Events with a blank entity or
    // name are still verified but skip this duplicate check.
    HashMap<String, ArrayList<String>> eventsByEntity = new HashMap<String, ArrayList<String>>();

    for (WorkflowEvent event : _events) {
      event.verify(errorContext);      
      if (!StringUtils.isBlank(event.getEntity())&&!StringUtils.isBlank(event.getName())){
        ArrayList<String> entityEvents = eventsByEntity.get(event.getEntity().toLowerCase());
        if (entityEvents == null) {
          entityEvents = new ArrayList<String>();
          eventsByEntity.put(event.getEntity().toLowerCase(), entityEvents);
        }
        if (entityEvents.contains(event.getName())) {
          errorContext.addError(this, gw.api.locale.DisplayKey.get("Java.WorkflowStep.DuplicateEvent",
              event.getName(), event.getEntity()));
        } else {
          entityEvents.add(event.getName());
        }
      }
    }

    // Set.add returns false for an id already seen, so each repeat adds one error. Every branch is
    // still verified, and a trigger and a timeout sharing an id are caught because both live in
    // branches.
    Set<String> branchIds = new HashSet<String>();
    for (WorkflowBranch branch : branches) {
      if (!branchIds.add(branch.getId())) {
        errorContext.addError(this, gw.api.locale.DisplayKey.get("Java.WorkflowStep.DuplicateBranch",
            branch.getId()));
      }
      branch.verify(errorContext, workflowContext, _workflowProcess);
    }
  }

  public void setWorkflowProcess(WorkflowProcess workflowProcess) {
    _workflowProcess = workflowProcess;
  }

  public WorkflowElement getParent() {
    return _workflowProcess;
  }

  public String getId() {
    return _id;
  }

  public void setId(String id) {
    _id = id;
  }

  public Enter getEnter() {
    return _enter;
  }

  public Exit getExit() {
    return _exit;
  }

  public WorkflowProcess getWorkflowProcess() {
    return _workflowProcess;
  }

  public String getDesc() {
    return _desc;
  }

  public void setDesc(String desc) {
    _desc = desc;
  }

  public String getDebugName() {
    return _id;
  }

  /**
   * These three lists are returned without wrapping, unlike getTimeouts and getTriggers.
   */
  public List getAsserts() {
    return _asserts;
  }

  public List getEvents() {
    return _events;
  }

  public List getNotifications() {
    return _notifications;
  }

  public List<WorkflowTimeout> getTimeouts() {
    return Collections.unmodifiableList(_timeouts);
  }

  public List<WorkflowTrigger> getTriggers() {
    return Collections.unmodifiableList(_triggers);
  }

  /**
   * @return the earliest timeout branch if its timeout date has elapsed, unless the workflow force-fired a specific timeout
   */
  public WorkflowBranch findApplicableTimeoutBranch(Workflow workflow) {
    // A force-fired timeout whose id exactly equals the workflow's forced id wins regardless of
    // its date. When no id is forced, no timeout matches here.
    Date now = workflow.getDateTime();
    for (WorkflowTimeout work : _timeouts) {
      if (work.getId().equals(workflow.getForceTimeoutBranch())) {
        return work;
      }
    }

    Pair<Date, WorkflowTimeout> branch = findEarliestTimeoutBranch(workflow);
    // The timeout fires when now is at or after the earliest date; with an earliest date of 10:00
    // and now at 10:00 it fires. With no timeouts the date is null and the result is null.
    return branch.getFirst() != null && !now.before(branch.getFirst()) ? branch.getSecond() : null;
  }

  public Pair<Date, WorkflowTimeout> findEarliestTimeoutBranch(Workflow workflow) {
    // Keeps only a strictly earlier date, so on a tie the first timeout in configuration order
    // stays. An empty list yields a pair of nulls.
    WorkflowScriptContext context = getScriptContext(workflow);
    Date earliestDate = null;
    WorkflowTimeout earliestTimeout = null;
    for (WorkflowTimeout work : _timeouts) {
      Date tstTime = work.getTimeoutTime(context);
      if (earliestDate == null || tstTime.before(earliestDate)) {
        earliestDate = tstTime;
        earliestTimeout = work;
      }
    }

    return new Pair<Date, WorkflowTimeout>(earliestDate, earliestTimeout);
  }

  protected WorkflowBranch findApplicableTriggerBranch(Workflow workflow) {
    // Null when no trigger was invoked. Otherwise the result is the matching trigger, or null if
    // this step does not define one.
    WorkflowTriggerKey triggerInvoked = workflow.getTriggerInvoked();
    return triggerInvoked == null ? null : getTrigger(triggerInvoked);
  }

  public WorkflowTrigger getTrigger(WorkflowTriggerKey triggerKey) {
    for (WorkflowTrigger trigger : _triggers) {
      // triggerKey must be non-null, since equals is called on it.
      if (triggerKey.equals(trigger.getKey())) {
        return trigger;
      }
    }
    return null;
  }


  public String getLocalizedName(GWLanguage inLocale){
    // Built on the first call and cached in _name, so localizations added later have no effect. A
    // locale code the factory does not know is logged and skipped rather than failing the step.
    if(_name==null){
      LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
      HashMap<GWLanguage, String> localizedNames = new HashMap<GWLanguage, String>();
      for(StepLocalization localization: _localizations) {
    	GWLanguage locale = localeFactory.getLanguageByCode(localization.getLocale());
    	if(locale == null) {
    		PLLoggerCategory.CONFIG.error("Workflow " + this.getParent() + " step '" + this.getId() + "' : Unknown locale \"" + localization.getLocale() + "\"");
    		continue;
    	}
        localizedNames.put(locale, localization.getName()); 
      }
      _name = new LocalizedString(localizedNames, getId());    	
    }
    return _name.get(inLocale).getValue(); 
  }

  //
  // Nested static classes
  //

  public static class Enter extends WorkflowScript {

    /**
     * Enter and Exit differ only in the display name used for debugging and error messages.
     */
    public String getDebugName() {
      return gw.api.locale.DisplayKey.get("Java.Workflow.Script.Enter.DisplayName");
    }
  }

  public static class Exit extends WorkflowScript {

    public String getDebugName() {
      return gw.api.locale.DisplayKey.get("Java.Workflow.Script.Exit.DisplayName");
    }
  }
}
