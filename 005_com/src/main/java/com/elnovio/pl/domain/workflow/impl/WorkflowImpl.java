/*
 * Implements the behavior behind a persisted workflow entity: starting, suspending, resuming,
 * completing and advancing it, firing triggers, spawning subflows, creating activities and
 * messages, and writing its log. Most methods read and write the owning Workflow through
 * getOwner() and InternalMethods, and hand scheduling and execution to the workflow engine
 * obtained from PLDependencies. advance() does not run the engine itself: it adds a work item and
 * sets a flag, and afterDatabaseWrite() turns that flag into a notification once the bundle is
 * written, while advanceSynchronously() calls the engine in the current thread. All log methods
 * share one counter on the owner, so getOrderedLogEntries() can return entries in the order they
 * were written. A new MessageHistory is held in memory under a zero ID until the bundle assigns
 * real IDs.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.commons.collections.functors.EntityPropertyTransformer;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.CommitCallback;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.engine.config.WorkflowBranch;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTrigger;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTriggerUnavailableException;
import com.elnovio.pl.system.workflow.impl.WorkflowNotificationTransactionCallback;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Activity;
import entity.ActivityPattern;
import entity.KeyableBean;
import entity.Message;
import entity.MessageHistory;
import entity.User;
import entity.Workflow;
import entity.WorkflowActionLog;
import entity.WorkflowLogEntry;
import entity.WorkflowTextLog;
import entity.WorkflowUserLog;
import entity.WorkflowWorkItem;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.api.util.LocaleUtil;
import gw.datatype.DataTypes;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import org.apache.commons.collections.ComparatorUtils;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;
import gw.pl.util.StaticInt;
import gw.transaction.AbstractBundleTransactionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import typekey.ActivityStatus;
import typekey.WorkItemStatusType;
import typekey.WorkflowActionType;
import typekey.WorkflowActiveState;
import typekey.WorkflowHandler;
import typekey.WorkflowState;
import typekey.WorkflowTriggerKey;

/**
 * Proxy that adds workflow behavior to a Workflow bean; as a CommitCallback it is told after the
 * database write, which is when a pending advance is handed on for scheduling.
 */
public class WorkflowImpl
    extends AbstractEditableRetireableBeanProxy
    implements CommitCallback, WorkflowInternalMethods
{
  public WorkflowImpl ( Workflow owner )
  {
    super ( owner );
  }

  protected Workflow getOwner ()
  {
    return (Workflow) super.getOwner ();
  }

  /**
   * Set by advance() when it creates a work item; read and cleared by afterDatabaseWrite(), so
   * each advance gives at most one notification.
   */
  protected boolean _scheduleWorkflowNow = false;
  /**
   * True only while advanceSynchronously() is inside the engine call; a nested call on the same
   * instance sees it and does not advance again.
   */
  private boolean _advancingInEngine;

  //time the step started
  private static long TIMER_STOPPED = 0;
  /**
   * Wall-clock milliseconds when the current step timer started, or TIMER_STOPPED (0) when no
   * timer is running; kept only in memory, unlike the accumulated step exec time stored on the
   * owner.
   */
  private long stepExecTimeStart = TIMER_STOPPED;

  /**
   * Runs after the bundle is written. The flag is cleared before the callback is registered, so a
   * later write without a new advance() does not notify again.
   */
  public void afterDatabaseWrite ()
  {
    if (_scheduleWorkflowNow)
    {
      _scheduleWorkflowNow = false;
      WorkflowNotificationTransactionCallback.addToCurrentSession( getOwner().getBundle() );
    }
  }

  /**
   * Delegates through the owner with a null version, so the call reaches start(Integer) and uses
   * the handler chosen from the subtype.
   */
  public void start ()
  {
    getOwner().start ( null );
  }

  /**
   * Looks up the handler registered for this workflow's subtype and starts with it; the version is
   * passed on unchanged, so null leaves the process version null on the owner.
   */
  public void start ( Integer version )
    throws IllegalArgumentException
  {
    start( PLDependencies.getWorkflowEngine().getWorkflowHandler( getOwner().getSubtype() ), version );
  }

  public void startAsynchronously ()
  {
    getOwner().startAsynchronously ( null );
  }

  /**
   * Prepares the same fields as start() but leaves running to the engine's asynchronous start
   * instead of starting the flow in this call.
   */
  public void startAsynchronously ( Integer version )
    throws IllegalArgumentException
  {
    // start but don't advance
    setupWorkflowForStart( PLDependencies.getWorkflowEngine().getWorkflowHandler( getOwner().getSubtype() ), version );

    PLDependencies.getWorkflowEngine().startWorkflowAsynchronously( getOwner() );
  }

  /**
   * Setup runs first so the owner already holds the handler, ACTIVE state, process version and a
   * zeroed log counter when the engine is asked to start it.
   */
  public void start( WorkflowHandler handler, Integer version )
  {
    setupWorkflowForStart( handler, version );

    // Kick off the flow
    PLDependencies.getWorkflowEngine().startWorkflow( getOwner() );
  }

  /**
   * Writes the start-time fields shared by the synchronous and asynchronous start paths; resetting
   * the log entry counter to 0 means the first log entry of this run gets sort order 0.
   */
  private void setupWorkflowForStart( WorkflowHandler handler, Integer version )
  {
    // set handler
    InternalMethods.asWorkflowInternal(getOwner()).setHandler( handler );
    
    // set state
    InternalMethods.asWorkflowInternal(getOwner()).setState( WorkflowState.TC_ACTIVE.get() );

    // set process version
    InternalMethods.asWorkflowInternal(getOwner()).setProcessVersion(version);

    // initialize log entry counter
    InternalMethods.asWorkflowInternal(getOwner()).setLogEntryCounter(StaticInt.get(0));

    if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled())
    {
      PLLoggerCategory.SERVER_WORKFLOW.trace(
          "Starting workflow instance " + getOwner().getPublicID() + "; type = \"" + getOwner().getSubtype() + ": handler=\"" + getOwner().getHandler() + "\"; version = " + getOwner().getProcessVersion());
    }
  }

  /**
   * Moves the workflow to COMPLETED, clears its timeout and active state, and deletes every work
   * item found for it through the owner's bundle. The info message is written at most once, and
   * only when a deleted item is not FAILED; e.g. items FAILED then RUNNING log once, on the second
   * item.
   */
  public void complete()
  {
    getOwner().setTimeoutTime(null);
    InternalMethods.asWorkflowInternal(getOwner()).setState( WorkflowState.TC_COMPLETED.get() );
    InternalMethods.asWorkflowInternal(getOwner()).setActiveState(null);

    boolean msgLogged = false;
    // delete any workflowWorkItems related to this workflow
    for (Iterator itr = getOwner().findWorkflowWorkItems().iterator(); itr.hasNext();)
    {
      WorkflowWorkItem item = (WorkflowWorkItem) itr.next();
      if (!msgLogged && !item.getStatus().equals(WorkItemStatusType.TC_FAILED.get()))
      {
        msgLogged = true;  //only log this once per workflow
        PLLoggerCategory.SERVER_WORKFLOW.info(
            "An active WorkItem deleted on completion of workflow:" + getOwner().getPublicID());
      }
      getOwner().getBundle().delete(item);
    }

    if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled())
    {
      PLLoggerCategory.SERVER_WORKFLOW.trace( "Finished workflow instance " + getOwner().getPublicID() );
    }
  }

  /**
   * Allowed from every state except COMPLETED and ERROR, which throw a user-displayable exception
   * naming the current and requested states. Suspending a workflow that is already SUSPENDED is
   * accepted and rewrites the same state; the user log entry is written only when the workflow was
   * ACTIVE, and only if debug workflow logging is on.
   */
  public void suspend()
  {
    if (!WorkflowState.TC_COMPLETED.get().equals( getOwner().getState() ) && !WorkflowState.TC_ERROR.get().equals( getOwner().getState() ))
    {
      boolean wasActive = WorkflowState.TC_ACTIVE.get().equals( getOwner().getState() );
      InternalMethods.asWorkflowInternal(getOwner()).setState( WorkflowState.TC_SUSPENDED.get() );
      InternalMethods.asWorkflowInternal(getOwner()).setActiveState(null);

      if (wasActive)
      {
        logUserDebug( PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey( "Java.Admin.Workflow.Manage.Log.Suspended" ), null );
      }
      if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled())
      {
        PLLoggerCategory.SERVER_WORKFLOW.trace( "Suspend workflow instance " + getOwner().getPublicID() );
      }
    }
    else
    {
      throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Workflow.InvalidStateChangeRequested", getOwner().getState(), WorkflowState.TC_SUSPENDED.get()));
    }
  }

  /**
   * COMPLETED throws. ERROR and SUSPENDED are moved to ACTIVE with active state RUNNING, and ERROR
   * also drops its leftover work items so that advance() creates a fresh one. Any other state,
   * such as ACTIVE, falls through to advance() without a state change.
   */
  public void resume()
  {
    if( WorkflowState.TC_COMPLETED.get().equals( getOwner().getState() ))
    {
      throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Workflow.InvalidStateChangeRequested", getOwner().getState(), WorkflowState.TC_ACTIVE.get()));
    }
    if( WorkflowState.TC_ERROR.get().equals( getOwner().getState() ) ||
        WorkflowState.TC_SUSPENDED.get().equals( getOwner().getState() ) )
    {
      PLLoggerCategory.SERVER_WORKFLOW.trace( 
          "Resuming workflow " + getOwner().getSubtype() + ":" + getOwner().getPublicID() + " which was previously in state " + getOwner().getState() );

      if( WorkflowState.TC_ERROR.get().equals( getOwner().getState() ))
      {
        // delete any workflowWorkItems related to this workflow
        for (Iterator itr = getOwner().findWorkflowWorkItems().iterator(); itr.hasNext();)
        {
          WorkflowWorkItem item = (WorkflowWorkItem) itr.next();
          getOwner().getBundle().delete( item );
        }      
      }

      InternalMethods.asWorkflowInternal(getOwner()).setState( WorkflowState.TC_ACTIVE.get() );
      InternalMethods.asWorkflowInternal(getOwner()).setActiveState( WorkflowActiveState.TC_RUNNING.get() );

      logUserDebug( PLDependencies.getCommonDependencies().getCurrentUser(), new DisplayKey( "Java.Admin.Workflow.Manage.Log.Resume" ), null );
    }

    getOwner().advance();
  }

  public ILocale getDefaultLocale ()
  {
    return LocaleUtil.getDefaultLocale ();
  }

  public ILocale getDefaultLanguage ()
  {
    return LocaleUtil.getDefaultLanguage ();
  }


  /**
   * Has effect only while ACTIVE. It schedules rather than runs: when no stored non-failed work
   * item exists it creates one for this workflow and sets _scheduleWorkflowNow, which
   * afterDatabaseWrite() acts on. If such an item is already stored, nothing is created.
   */
  public void advance()
  {
    if (WorkflowState.TC_ACTIVE.get() == getOwner().getState())
    {
      InternalMethods.asWorkflowInternal(getOwner()).setBeanVersion( null ); //clear our optimisticLockVersion
      if (!hasActiveWorkItems())
      {
        WorkflowWorkItem workItem = new WorkflowWorkItem( getOwner().getBundle() );
        InternalMethods.asWorkflowWorkItemInternal(workItem).setWorkflowID( getOwner().getID() );
        workItem.initialize();
        _scheduleWorkflowNow = true;

        if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled())
        {
          PLLoggerCategory.SERVER_WORKFLOW.trace( "Resumed workflow instance " + getOwner().getPublicID() );
        }
      }
    }
  }

  /**
   * Records the step being left as the previous step and puts the new step at its ASSERT action
   * with entered time and branch cleared; it does not advance the workflow itself.
   */
  public void goToStep(String nextStep)
  {
    InternalMethods.asWorkflowInternal(getOwner()).setPreviousStep( getOwner().getCurrentStep() );
    InternalMethods.asWorkflowInternal(getOwner()).setCurrentStep( nextStep );
    InternalMethods.asWorkflowInternal(getOwner()).setCurrentAction( WorkflowActionType.TC_ASSERT.get() );
    InternalMethods.asWorkflowInternal(getOwner()).setEnteredStep( null );
    InternalMethods.asWorkflowInternal(getOwner()).setCurrentBranch( null );
  }

  /**
   * For the TEST handler the stored test time, when set, stands in for the clock; log entries take
   * their dates from this method, so they follow the test time too.
   */
  public Date getDateTime()
  {
    if(WorkflowHandler.TC_TEST.get().equals(getOwner().getHandler())) {
      Date date = getOwner().getTestTime();
      return date == null ? PLDependencies.getSystemClock().getDateTime() : date;
		}
    else
    {
      return PLDependencies.getSystemClock().getDateTime();
    }
  }

  /**
   * Returns the timeouts of the current step in the resolved process definition, or an empty
   * immutable list when the process or step cannot be found.
   */
  public List<WorkflowTimeout> getAvailableTimeouts()
  {
    WorkflowProcess process = getWorkflowProcess();
    if(process != null) {
      WorkflowStep step = process.getStep(getOwner().getCurrentStep());
      if(step != null) {
        return step.getTimeouts();
      }
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Collects the trigger keys of the current step; always returns a new mutable list, empty when
   * the process or step is missing.
   */
  public List<WorkflowTriggerKey> getAvailableTriggers()
  {
    List<WorkflowTriggerKey> triggers = new ArrayList<WorkflowTriggerKey>();
    WorkflowProcess process = getWorkflowProcess();
    if(process != null) {
      WorkflowStep step = process.getStep(getOwner().getCurrentStep());
      if(step != null) {
        for(WorkflowTrigger trigger : step.getTriggers()) {
          triggers.add(trigger.getKey());
        }
      }
    }
    return triggers;
  }

  /**
   * A non-null timeout is rejected unless the workflow is ACTIVE; clearing it with null is allowed
   * in any state.
   */
  public void setTimeoutTime(Date timeForTimeout)
  {
    if(timeForTimeout != null && !WorkflowState.TC_ACTIVE.get().equals(getOwner().getState())) {
      throw new IllegalStateException("Can only set timeout to non-null value on active workflow.");
    }
    getOwner().setFieldValue(Workflow.TIMEOUTTIME_PROP.get(), timeForTimeout);
  }

  /**
   * Only the first call after a stop records the start, so repeated calls keep timing from the
   * earliest one.
   */
  public void startStepTimerIfNotRunning()
  {
    if(stepExecTimeStart == TIMER_STOPPED)
    {
      stepExecTimeStart = PLDependencies.getSystemClock().currentTimeMillis();
    }
  }

  /**
   * Adds the time since the timer started to the owner's step exec time and stops the timer.
   * Example: started at 1000 ms, stopped at 1250 ms, with 400 ms already stored, leaves 650 ms.
   * The timer must be running; the assert checks this only when assertions are enabled.
   */
  public void stopStepTimer()
  {
    assert(stepExecTimeStart > TIMER_STOPPED);

    long execTime = PLDependencies.getSystemClock().currentTimeMillis() - stepExecTimeStart;
    long totalExecTime = getOwner().getStepExecTime().longValue() + execTime;
    InternalMethods.asWorkflowInternal(getOwner()).setStepExecTime(new Long(totalExecTime));
    stepExecTimeStart = TIMER_STOPPED;
  }

  /**
   * Stops the timer, reports the step's accumulated exec time together with the wall-clock time
   * since the step was entered, and then zeroes the exec time for the next step. The owner's
   * entered-step date must be set and the timer must be running before this is called.
   */
  public void recordStepStats()
  {
    // stop timer
    stopStepTimer();

    //report the step statistics
    long now = PLDependencies.getSystemClock().currentTimeMillis();

    // Elapsed covers the whole stay in the step, so it can be larger than the exec time, which
    // counts only timed intervals; e.g. a step entered 10000 ms ago with 650 ms of exec time
    // reports both numbers as they are.
    long elapsed = now - getOwner().getEnteredStep().getTime();
    PLDependencies.getWorkflowStatsManager().reportStepDetail(getOwner().getCurrentStep(),
                                                            getOwner().getSubtype(),
                                                            getOwner().getProcessVersion(),
                                                            getOwner().getStepExecTime().longValue(),
                                                            elapsed);

    // reset
    InternalMethods.asWorkflowInternal(getOwner()).setStepExecTime(new Long(0));
  }

  /**
   * Null when no step is current; otherwise resolved by localizedStepName, which uses the current
   * language when the given one is null.
   */
  public String localizedCurrentStepName(GWLanguage language)
  {
    String step = getOwner().getCurrentStep();
    return step == null ? null : getOwner().localizedStepName(step, language);
  }

  public String localizedCurrentStepName()
  {
    return getOwner().localizedCurrentStepName(null);
  }

  /**
   * Same rule as the current-step variant, applied to the previous step recorded by goToStep.
   */
  public String localizedPreviousStepName(GWLanguage language)
  {
    String step = getOwner().getPreviousStep();
    return step == null ? null : getOwner().localizedStepName(step, language);
  }

  public String localizedPreviousStepName()
  {
    return getOwner().localizedPreviousStepName(null);
  }

  /**
   * A null language makes the two-argument form use the current language.
   */
  public String localizedStepName(String stepId)
  {
	return getOwner().localizedStepName( stepId, null );
  }
  
  /**
   * Resolves the step's display name from the process definition. When the process or step cannot
   * be found it returns a localized not-found message instead of null, so callers can show it as
   * is; only a null step ID gives null.
   */
  public String localizedStepName(String stepId, GWLanguage language)
  {
    if(stepId == null) return null;
    
    if( language == null )
    {
    	language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    }

    WorkflowProcess process = getWorkflowProcess();
    if(process == null)
    {
      return gw.api.locale.DisplayKey.get("Java.Workflow.Definition.NotFound", getOwner().getSubtype().getDisplayName(), getOwner().getProcessVersion());
    }
    WorkflowStep step = process.getStep(stepId);
    if(step == null)
    {
      return gw.api.locale.DisplayKey.get("Java.Workflow.Step.Definition.NotFound", getOwner().getSubtype().getDisplayName(),
          getOwner().getProcessVersion(), stepId);
    }

    return step.getLocalizedName(language);
  }

  /**
   * A null language makes the three-argument form use the current language once the branch is
   * found.
   */
  public String localizedBranchName(String stepId, String branchId)
  {
	return getOwner().localizedBranchName( stepId, branchId, null );
  }
  
  /**
   * Rules, in order: a null step ID gives null; a missing process or step gives a not-found
   * message; an unknown branch gives null; a trigger branch shows its trigger key's display name;
   * a branch whose ID equals its next step shows that step's name; any other branch returns the
   * raw branch ID.
   */
  public String localizedBranchName(String stepId, String branchId, GWLanguage language)
  {
    if(stepId == null) return null;
    WorkflowProcess process = getWorkflowProcess();
    if(process == null)
    {
      return gw.api.locale.DisplayKey.get("Java.Workflow.Definition.NotFound", getOwner().getSubtype().getDisplayName(), getOwner().getProcessVersion());
    }
    WorkflowStep step = process.getStep(stepId);
    if(step == null)
    {
      return gw.api.locale.DisplayKey.get("Java.Workflow.Step.Definition.NotFound", getOwner().getSubtype().getDisplayName(), getOwner().getProcessVersion(), stepId);
    }
    WorkflowBranch branch = step.getBranch(branchId);
    if(branch == null)
    {
      return null;
    }
    if( language == null )
    {
    	language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    }
    if(branch instanceof WorkflowTrigger)
    {
      return ((WorkflowTrigger)branch).getKey().getDisplayName(language);
    }
    if(branch.getId().equals(branch.getNextStep()))
    {
      return getOwner().localizedStepName(branch.getNextStep(), language);
    }
    return branchId;
  }

  /**
   * True if any activity attached to the workflow is OPEN; an empty array gives false.
   */
  public boolean hasOpenActivities()
  {
    Activity[] activities = getOwner().getActivities();
    for(Activity activity : activities)
    {
      if(ActivityStatus.TC_OPEN.get().equals(activity.getStatus()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Marks each OPEN activity SKIPPED and detaches every activity from the workflow whatever its
   * status, so closed ones are detached too.
   */
  public void skipAndDetachActivities()
  {
    Activity[] activities = getOwner().getActivities();
    for(Activity activity : activities)
    {
      if(ActivityStatus.TC_OPEN.get().equals(activity.getStatus()))
      {
        activity.setStatus(ActivityStatus.TC_SKIPPED.get());
      }
      InternalMethods.asActivityInternal(activity).setWorkflow(null);
    }
  }

  /**
   * Builds the activity as newNotification does and also attaches it to this workflow's
   * activities, which hasOpenActivities and skipAndDetachActivities scan.
   */
  public Activity newActivity(ActivityPattern pattern)
  {
    Activity activity = newNotification(pattern);
    InternalMethods.asWorkflowInternal(getOwner()).addToActivities( activity );
    return activity;
  }

  /**
   * Creates an activity in the owner's bundle, copying priority and type from the pattern, without
   * attaching it to the workflow. The pattern must not be null.
   */
  public Activity newNotification(ActivityPattern pattern)
  {
    Activity activity = new Activity(getOwner().getBundle());
    activity.setActivityPattern(pattern);
    activity.setPriority(pattern.getPriority());
    activity.setType(pattern.getType());
    return activity;
  }

  /**
   * Creates the message with an event whose primary object comes from getMessagePrimaryObject(),
   * stores it on the owner and clears the message history, so waitingForMessageReply() reports
   * true until a history is set again.
   */
  public Message createMessage(int destID, String eventName)
  {
    EventDescriptor eventDescriptor = new EventDescriptor(eventName, getMessagePrimaryObject());
    Message message = PLDependencies.getMessageGenerator().createMessage(destID, eventDescriptor, getOwner().getBundle());
    InternalMethods.asWorkflowInternal(getOwner()).setMessage(message);
    InternalMethods.asWorkflowInternal(getOwner()).setMessageHistory(null);
    return message;
  }

  /**
   * True while no message history ID is stored; setMessageHistory with a new history stores 0 at
   * once, which already counts as not waiting.
   */
  public boolean waitingForMessageReply()
  {
    return InternalMethods.asWorkflowInternal(getOwner()).getMessageHistoryID() == null;
  }

  /**
   * Returns null here; subclasses can override it to give createMessage a primary object for the
   * event.
   */
  protected KeyableBean getMessagePrimaryObject()
  {
    return null;
  }

  //---------------------------------------------------

  public boolean isTriggerAvailable(WorkflowTriggerKey triggerKey)
  {
    // Non-throwing counterpart of invokeTrigger's checks: the workflow must be ACTIVE, the engine
    // must accept the trigger, and any trigger already recorded must be this same one.
    ArgCheck.nonNull(triggerKey, "triggerKey");
    if(!WorkflowState.TC_ACTIVE.get().equals(getOwner().getState())) return false;
    if(!PLDependencies.getWorkflowEngine().isTriggerAvailable(getOwner(), triggerKey))
    {
      return false;
    }
    return getOwner().getTriggerInvoked() == null || getOwner().getTriggerInvoked().equals(triggerKey);
  }

  /**
   * Defaults to synchronous invocation.
   */
  public void invokeTrigger(WorkflowTriggerKey triggerKey)
  {
    getOwner().invokeTrigger(triggerKey, true);
  }

  /**
   * Only one trigger can be pending: a recorded trigger may be invoked again with the same key,
   * but a different key throws. After the checks the key is recorded on the owner, then the
   * workflow either advances in this call or, when not synchronous, gets a work item through
   * advance() to be run later.
   */
  public void invokeTrigger( WorkflowTriggerKey triggerKey, boolean synchronous )
  {
    ArgCheck.nonNull(triggerKey, "triggerKey");
    PLLoggerCategory.SERVER_WORKFLOW.trace( "Invoking trigger " + triggerKey + " on workflow "+getOwner().getSubtype()+":" + getOwner().getPublicID() + " with synchronous = " + synchronous);

    if(WorkflowState.TC_ERROR.get().equals(getOwner().getState()))
    {
      throw new WorkflowTriggerUnavailableException("Cannot invoke a trigger on a Workflow in Error state (wf type="+getOwner().getSubtype()+")");
    }
    if(WorkflowState.TC_SUSPENDED.get().equals(getOwner().getState()))
    {
      throw new WorkflowTriggerUnavailableException("Cannot invoke a trigger on a Workflow in Suspended state (wf type="+getOwner().getSubtype()+")");
    }
    if( WorkflowState.TC_COMPLETED.get().equals(getOwner().getState()))
    {
      throw new WorkflowTriggerUnavailableException("Cannot invoke a trigger on a Workflow in Completed state (wf type="+getOwner().getSubtype()+")");
    }
    if(!WorkflowState.TC_ACTIVE.get().equals(getOwner().getState())){
      PLLoggerCategory.SERVER_WORKFLOW.trace("Not invoking workflow trigger: state is "+getOwner().getState());
    }
    // If this engine check throws, the trigger key has not yet been recorded on the owner.
    PLDependencies.getWorkflowEngine().checkTriggerAvailable(getOwner(), triggerKey);
    if(getOwner().getTriggerInvoked() != null && !getOwner().getTriggerInvoked().equals(triggerKey))
    {
      throw new WorkflowTriggerUnavailableException("Cannot invoke trigger \"" + triggerKey+"\": already have trigger \""+getOwner().getTriggerInvoked()+"\"");
    }
    InternalMethods.asWorkflowInternal(getOwner()).setTriggerInvoked(triggerKey);
    if(synchronous)
    {
      advanceSynchronously();
    }
    else
    {
      getOwner().advance();
    }
  }

  /**
   * Runs the engine on this workflow in the current thread. The method is synchronized on this
   * proxy, and the flag makes a re-entrant call from inside the engine on the same thread only log
   * instead of advancing again; the finally block clears the flag even if the engine throws.
   * Workflows that are not ACTIVE are also only logged.
   */
  public synchronized void advanceSynchronously()
  {
    //guard against re-entrant advances of the same workflow while the engine is already advancing it
    if (!_advancingInEngine && WorkflowState.TC_ACTIVE.get().equals(getOwner().getState())) {
       try {
          _advancingInEngine = true;
          PLDependencies.getWorkflowEngine().advanceWorkflow(getOwner());
       } finally {
          _advancingInEngine = false;
       }
    }
    else {
      //should not be here because we should never advance an external workflow internally
      //also, should never advance an inactive workflow
      PLLoggerCategory.SERVER_WORKFLOW.info("Asked to advance an external or non active workflow "+getOwner().getSubtype()+":" + getOwner().getPublicID()+" in state = "+getOwner().getState());
    }
  }

  /**
   * Passes a null version on to createSubFlow(type, version).
   */
  public Workflow createSubFlow(typekey.Workflow type)
  {
    return getOwner().createSubFlow( type, null );
  }

  /**
   * Instantiates the subflow, linked back to this workflow as its caller, and starts it in the
   * current call with the given version.
   */
  public Workflow createSubFlow(typekey.Workflow type, Integer version)
  {
    Workflow workflow = getOwner().instantiateSubFlow(type);
    workflow.start(version);
    return workflow;
  }

  /**
   * Creates the subflow bean in the same bundle and copies this workflow's values for every
   * non-virtual link property of the entity type both share. Example: if both subtypes share a
   * link to some other entity, the subflow points to the same entity. Abstract subflow types are
   * rejected before any bean is created.
   */
  public Workflow instantiateSubFlow(typekey.Workflow type)
  {
    // Copy subset of entity properties from original workflow to new subflow
    IEntityType workflowEntityType = type.getEntityIntrinsicType();
    if( workflowEntityType.isAbstract () )
    {
      throw new IllegalArgumentException( "Cannot create a subflow that is abstract, type=" + type );
    }
    Workflow workflow = (Workflow) getOwner ().getBundle().newBeanInstance( workflowEntityType );
    InternalMethods.asWorkflowInternal(workflow).setCaller(getOwner());
    IEntityType commonType = BeanProxy.getCommonType( getOwner ().getIntrinsicType(), workflowEntityType );
    Iterator<IEntityPropInfoInternal> i = InternalMethods.asIEntityTypeInternal(commonType).getDMFileProperties();
    while( i.hasNext() )
    {
      IEntityPropInfoInternal info = i.next();
      if( info.isLink() && !info.asLink().isVirtual() )
      {
        workflow.setFieldValue( info, getRawFieldValue( info ) );
      }
    }
    return workflow;
  }

  /**
   * Queries workflows whose caller is this workflow and adds each one to this workflow's bundle,
   * so the returned beans belong to the same bundle as the owner.
   */
  public Workflow[] getSubFlows()
  {
    Query query = new QueryImpl<Workflow>( Workflow.TYPE.get() );
    query.getPrimaryTableObject().getRestriction().compareEquals( Workflow.CALLER_PROP.get(), getOwner(), true );
    List<Workflow> subFlows = new ArrayList<Workflow>();
    for (Iterator it = query.getProcessor().iterator(); it.hasNext();)
    {
      Workflow wf = (Workflow) it.next();
      subFlows.add( getOwner().getBundle().add( wf ) );
    }
    return subFlows.toArray( new Workflow[subFlows.size()] );
  }

  public WorkflowLogEntry log(String summary, String description)
  {
    return logInternal(summary, description);
  }

  /**
   * Writes only when the WorkflowLogDebug config parameter is true; otherwise returns null without
   * touching the log counter.
   */
  public WorkflowLogEntry logDebug(String summary, String description)
  {
    if(PLConfigParameters.WorkflowLogDebug.getValue().booleanValue())
    {
      return logInternal(summary, description);
    }
    return null;
  }

  /**
   * Goes through the owner's logText with no display key or argument, so plain text entries get
   * the same truncation and sort order as keyed ones.
   */
  private WorkflowLogEntry logInternal(String summary, String description)
  {
    return getOwner().logText(null, null, summary, description );
  }

  public WorkflowLogEntry logText(DisplayKey key, Integer arg, String summary, String description)
  {
    return logTextInternal(key, arg, summary, description);
  }

  public WorkflowLogEntry logTextDebug(DisplayKey key, Integer arg, String summary, String description)
  {
    WorkflowLogEntry entry = null;
    if(PLConfigParameters.WorkflowLogDebug.getValue().booleanValue())
    {
      entry = logTextInternal(key, arg, summary, description);
    }
    return entry;
  }

  /**
   * Appends a text entry to the owner's log. Summary and description are cut to their column
   * lengths with StringUtils.abbreviate, which ends an overlong value with "..."; e.g. a
   * 300-character summary against a 255 limit keeps 252 characters plus "...". A null key stores a
   * null display key.
   */
  private WorkflowLogEntry logTextInternal(DisplayKey key, Integer arg, String summary, String description)
  {
    int maxSummaryLength = DataTypes.get( WorkflowTextLog.SUMMARY_PROP.get() ).asConstrainedDataType()
        .getLength(null, WorkflowTextLog.SUMMARY_PROP.get());
    int maxDescLength = DataTypes.get( WorkflowTextLog.DESCRIPTION_PROP.get() ).asConstrainedDataType()
        .getLength(null, WorkflowTextLog.DESCRIPTION_PROP.get());

    PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + getOwner().getPublicID() + " (" + getOwner().getSubtype() + "): " + summary);

    // counter for sort order
    Integer oldCounter = getOwner().getLogEntryCounter();
    // Each entry takes the old counter as its sort order and the owner keeps counter + 1; a null
    // counter counts as 0, so successive entries get 0, 1, 2. Text, user and action entries share
    // this counter.
    int counterValue = oldCounter == null ? 0 : oldCounter;
    InternalMethods.asWorkflowInternal(getOwner()).setLogEntryCounter(StaticInt.get(counterValue + 1));

    WorkflowTextLog logEntry = new WorkflowTextLog(getOwner().getBundle());

    String value = key != null ? key.getTag() : null;
    InternalMethods.asWorkflowTextLogInternal(logEntry).setDisplayKey(value);

    InternalMethods.asWorkflowTextLogInternal(logEntry).setArgument(arg);

    InternalMethods.asWorkflowTextLogInternal(logEntry).setSummary(StringUtils.abbreviate(summary, maxSummaryLength));
    InternalMethods.asWorkflowTextLogInternal(logEntry).setDescription(StringUtils.abbreviate(description, maxDescLength));
    InternalMethods.asWorkflowTextLogInternal(logEntry).setLogDate(getOwner().getDateTime());
    logEntry.setSortOrder(StaticInt.get(counterValue));
    InternalMethods.asWorkflowInternal(getOwner()).addToLog(logEntry);
    return logEntry;
  }

  public WorkflowLogEntry logAction(DisplayKey key, Integer argument)
  {
    return logActionInternal(key, argument);
  }

  public WorkflowLogEntry logActionDebug(DisplayKey key, Integer argument)
  {
    WorkflowLogEntry entry = null;
    if(PLConfigParameters.WorkflowLogDebug.getValue().booleanValue())
    {
      entry = logActionInternal(key, argument);
    }
    return entry;
  }

  /**
   * Records an action entry for the owner's current step and current action through
   * logAfterAction.
   */
  private WorkflowLogEntry logActionInternal(DisplayKey key, Integer argument)
  {
    return getOwner().logAfterAction(getOwner().getCurrentStep(), getOwner().getCurrentAction(), key, argument);
  }

  public WorkflowLogEntry logUser(User user, DisplayKey key, Integer argument)
  {
    return logUserInternal(user, key, argument);
  }

  public WorkflowLogEntry logUserDebug(User user, DisplayKey key, Integer argument)
  {
    WorkflowLogEntry entry = null;
    if(PLConfigParameters.WorkflowLogDebug.getValue().booleanValue())
    {
      entry = logUserInternal(user, key, argument);
    }
    return entry;
  }

  /**
   * The key must not be null, since its tag is read for both the server log and the entry. The
   * entry records the user, key tag, argument, date and the next sort order.
   */
  private WorkflowLogEntry logUserInternal(User user, DisplayKey key, Integer argument)
  {
    PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + getOwner().getPublicID() + " (" + getOwner().getSubtype() + "): " + key.getTag());

    // counter for sort order
    Integer oldCounter = getOwner().getLogEntryCounter();
    int counterValue = oldCounter == null ? 0 : oldCounter.intValue();
    InternalMethods.asWorkflowInternal(getOwner()).setLogEntryCounter(StaticInt.get(counterValue + 1));

    WorkflowUserLog logEntry = new WorkflowUserLog(getOwner().getBundle());
    InternalMethods.asWorkflowUserLogInternal(logEntry).setDisplayKey(key.getTag());
    InternalMethods.asWorkflowUserLogInternal(logEntry).setArgument(argument );
    InternalMethods.asWorkflowUserLogInternal(logEntry).setLogDate(getOwner().getDateTime());
    logEntry.setSortOrder(StaticInt.get(counterValue));
    InternalMethods.asWorkflowUserLogInternal(logEntry).setuser(user);
    InternalMethods.asWorkflowInternal(getOwner()).addToLog(logEntry);
    return logEntry;
  }

  public WorkflowLogEntry logAfterAction(String stepId, WorkflowActionType action, DisplayKey key, Integer argument)
  {
    return logAfterActionInternal(stepId, action, key, argument);
  }

  public WorkflowLogEntry logAfterActionDebug(String stepId, WorkflowActionType action, DisplayKey key, Integer argument)
  {
    WorkflowLogEntry entry = null;
    if(PLConfigParameters.WorkflowLogDebug.getValue().booleanValue())
    {
      entry = logAfterActionInternal(stepId, action, key, argument);
    }
    return entry;
  }
  /**
   * Same counter handling as the other entry types; the step ID and action are stored as given, so
   * a caller may log for a step other than the current one.
   */
  private WorkflowLogEntry logAfterActionInternal(String stepId, WorkflowActionType action, DisplayKey key, Integer argument)
  {
    //also log to the server log
    PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + getOwner().getPublicID() + " (" + getOwner().getSubtype() + "): " + key.getTag());

    // counter for sort order
    Integer oldCounter = getOwner().getLogEntryCounter();
    int counterValue = oldCounter == null ? 0 : oldCounter.intValue();
    InternalMethods.asWorkflowInternal(getOwner()).setLogEntryCounter(StaticInt.get(counterValue + 1));

    WorkflowActionLog logEntry = new WorkflowActionLog(getOwner().getBundle());
    InternalMethods.asWorkflowActionLogInternal(logEntry).setStepId(stepId);
    InternalMethods.asWorkflowActionLogInternal(logEntry).setAction(action);
    InternalMethods.asWorkflowActionLogInternal(logEntry).setDisplayKey(key.getTag());
    InternalMethods.asWorkflowActionLogInternal(logEntry).setArgument(argument);
    InternalMethods.asWorkflowActionLogInternal(logEntry).setLogDate(getOwner().getDateTime());
    logEntry.setSortOrder(StaticInt.get(counterValue));
    InternalMethods.asWorkflowInternal(getOwner()).addToLog(logEntry);
    return logEntry;
  }

  /**
   * Sorts the array returned by getLog by sort order, ascending, which puts entries in the order
   * the shared counter handed out.
   */
  public WorkflowLogEntry[] getOrderedLogEntries()
  {
    WorkflowLogEntry[] entries = getOwner().getLog();
    Arrays.sort(
      entries,
      ComparatorUtils.transformedComparator(
        ComparatorUtils.naturalComparator(),
        new EntityPropertyTransformer(WorkflowLogEntry.SORTORDER_PROP.get())
      )
    );
    return entries;
  }

  /**
   * ERROR and SUSPENDED count as active here alongside ACTIVE; any other state counts as inactive.
   */
  public boolean isActive()
  {
    WorkflowState state = getOwner().getState();
    return WorkflowState.TC_ACTIVE.get().equals(state) ||
           WorkflowState.TC_ERROR.get().equals(state) ||
           WorkflowState.TC_SUSPENDED.get().equals(state);
  }

  /**
   * Returns at most one stored work item of this workflow whose status is not FAILED. An unsaved
   * workflow (temporary ID) or one that is not ACTIVE gives null without a query. The global cache
   * is bypassed so the lookup reads the database state rather than a cached copy.
   */
  public WorkflowWorkItem getActiveWorkflowWorkItem()
  {
    if(!getOwner().getID().isTemporary() && WorkflowState.TC_ACTIVE.get().equals(getOwner().getState())) {
      Query workItemQuery = new QueryImpl<WorkflowWorkItem>( WorkflowWorkItem.TYPE.get());
      workItemQuery.getPrimaryTableObject().getRestriction().compareEquals( WorkflowWorkItem.WORKFLOW_PROP.get(), getOwner().getID(), true);
      workItemQuery.getPrimaryTableObject().getRestriction().compare(
        WorkflowWorkItem.STATUS_PROP.get(),
        Relop.NE_RELOP,
        WorkItemStatusType.TC_FAILED.get(),
        false
      );
      IQueryBeanResult processor = workItemQuery.getProcessor();
      processor.setPageSize(1);
      processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
      return (WorkflowWorkItem) processor.getAtMostOneRow();
    }
    return null;
  }

  /**
   * Finds all stored work items of this workflow whatever their status; an unsaved workflow gets
   * an empty processor, so callers can iterate without a query.
   */
  public IQueryBeanResult findWorkflowWorkItems()
  {
    if(!getOwner().getID().isTemporary()) {
      Query workItemQuery = new QueryImpl<WorkflowWorkItem>( WorkflowWorkItem.TYPE.get());
      workItemQuery.getPrimaryTableObject().getRestriction().compareEquals( WorkflowWorkItem.WORKFLOW_PROP.get(), getOwner().getID(), true);
      return workItemQuery.getProcessor();
    }
    return new EmptyQueryProcessor<WorkflowWorkItem>(WorkflowWorkItem.TYPE.get());
  }

  /**
   * Used by advance() to decide whether a new work item is needed; FAILED items do not count.
   */
  private boolean hasActiveWorkItems()
  {
    WorkflowWorkItem item = getOwner().getActiveWorkflowWorkItem();
    return item != null;
  }

  private WorkflowProcess getWorkflowProcess()
  {
    return PLDependencies.getWorkflowEngine().getWorkflowProcess(getOwner());
  }

  /**
   * Maps the stored ID to a history: null or negative gives null, 0 marks a new history not yet
   * given an ID and returns the in-memory one, and a positive ID loads the bean through this
   * bundle.
   */
  public MessageHistory getMessageHistory() {
    Long id = getOwner().getMessageHistoryID();
    if( id != null && id >= 0 )
    {
      if( id.longValue() == 0 )
      {
        return _messageHistory;
      }
      else
      {
        gw.pl.persistence.core.Key key =
          new gw.pl.persistence.core.Key( MessageHistory.TYPE.get(), id);
        return (MessageHistory)getBundle().loadBean( key );
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * In-memory reference to a new MessageHistory between setMessageHistory and ID assignment;
   * cleared once the real ID is known.
   */
  private MessageHistory _messageHistory;
  /**
   * A null message clears both the reference and the ID; a stored message has its ID written
   * directly. A new message is kept in memory with the ID set to the 0 marker, and a bundle
   * callback swaps in the real ID after IDs are set.
   */
  public void setMessageHistory( final MessageHistory message )
  {
    if( message == null )
    {
      _messageHistory = null;
      InternalMethods.asWorkflowInternal(getOwner()).setMessageHistoryID( null );
    }
    else
    {
      if( message.isNew() )
      {
        _messageHistory = message;
        getBundle().addBundleTransactionCallback(
            new AbstractBundleTransactionCallback()
            {
              // A positive ID replaces the 0 marker; otherwise the ID is cleared. Either way the
              // in-memory reference is dropped, so later reads go through the stored ID.
              public void afterSetIds( Bundle bundle )
              {
                if( message.getID().getValue() > 0 )
                {
                  InternalMethods.asWorkflowInternal(getOwner())
                      .setMessageHistoryID( message.getID().getValue() );
                }
                else
                {
                  InternalMethods.asWorkflowInternal(getOwner()).setMessageHistoryID( null );
                }
                _messageHistory = null;
                super.afterSetIds(bundle);
              }
            } );
        // The 0 marker tells getMessageHistory to return the in-memory history until the callback
        // replaces it.
        InternalMethods.asWorkflowInternal(getOwner()).setMessageHistoryID( new Long( 0 ) );
      }
      else
      {
        InternalMethods.asWorkflowInternal(getOwner()).setMessageHistoryID( message.getID().getValue() );
      }
    }
  }

}
