/*
 * Manages the lifecycle of a workflow entity: it starts, completes, suspends and resumes the
 * workflow, advances it, invokes triggers on it, times its steps, localizes its step and branch
 * names, creates sub-flows and writes log entries. State changes are checked against the
 * WorkflowState value. advance() acts only on an active workflow, and it creates a work item in
 * the bundle when no non-failed one exists. It also sets a flag that afterCommit() consumes to
 * register the bundle with WorkflowNotificationTransactionCallback. A trigger records a single
 * trigger key, then either runs the engine in the current thread or falls back to advance(). The
 * three logging methods share a counter that gives each entry the sort order used by
 * getOrderedLogEntries, and step timing pairs the in-memory stepExecTimeStart with the stored step
 * execution time.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.commons.collections.functors.PropertyTransformer;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.util.Relop;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowActionLog;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;
import com.elnovio.pl.system.workflow.WorkflowTextLog;
import com.elnovio.pl.system.workflow.WorkflowUserLog;
import com.elnovio.pl.system.workflow.WorkflowWorkItem;
import com.elnovio.pl.system.workflow.engine.config.WorkflowBranch;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTrigger;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTriggerUnavailableException;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;
import com.elnovio.pl.system.workflow.gen.WorkflowStub;
import typekey.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.util.ArgCheck;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.util.LocaleUtil;
import gw.datatype.DataTypes;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.ComparatorUtils;
import org.apache.commons.lang.StringUtils;

public class WorkflowImpl extends WorkflowStub implements Workflow
{
  /** If true, then we started/resumed a workflow that is supposed to evaluate in the current transaction. Trigger its evaluation at afterCommit(). */
  protected boolean _scheduleWorkflowNow = false;
  /**
   * Re-entrancy guard for advanceSynchronously. It is true only while the engine's advanceWorkflow
   * call is running for this instance, so a nested call from inside that evaluation logs and
   * returns instead of recursing.
   */
  private boolean _advancingInEngine;

  /** The start time, in milliseconds, for the current step. Used to accumulate execution times for the current step */
  private long stepExecTimeStart = TIMER_STOPPED; // initially, timer is stopped

  @Override
  public void afterCommit()
  {
    // The stub's own commit handling runs before the scheduling flag is consumed.
    super.afterCommit();
    
    if (_scheduleWorkflowNow)
    {
      // The flag is cleared before registering, so a later commit registers the bundle again only
      // if advance() has set the flag again.
      _scheduleWorkflowNow = false;
      WorkflowNotificationTransactionCallback.addToCurrentSession(getBundle());
    }
  }

  public void start()
  {
    // A null version selects the default process version, as start(WorkflowHandler, Integer)
    // documents.
    start(null);
  }

  public void start(Integer version)
      throws IllegalArgumentException
  {
    // The handler is looked up from the engine by this instance's subtype, which must be a
    // WorkflowIntSubtype for the cast to succeed.
    start(PLDependencies.getWorkflowEngine().getWorkflowHandler((WorkflowIntSubtype) getSubtype()), version);
  }

  public void startAsynchronously()
  {
    startAsynchronously(null);
  }

  public void startAsynchronously(Integer version)
      throws IllegalArgumentException
  {
    // The setup is the same as for the synchronous start, but the prepared workflow is passed to
    // startWorkflowAsynchronously instead of startWorkflow.
    setupWorkflowForStart(PLDependencies.getWorkflowEngine().getWorkflowHandler((WorkflowIntSubtype) getSubtype()), version);
    PLDependencies.getWorkflowEngine().startWorkflowAsynchronously(this);
  }

  /**
   * Start the workflow.
   * @param handler One of the wf handlers configured in metadata
   * @param version The workflow version to use. Pass null to use the default wf version
   */
  public void start(WorkflowHandler handler, Integer version)
  {
    // Setup must come first so the engine receives a workflow that already has its handler, ACTIVE
    // state, version and reset log counter.
    setupWorkflowForStart(handler, version);
    PLDependencies.getWorkflowEngine().startWorkflow(this);
  }

  private void setupWorkflowForStart(WorkflowHandler handler, Integer version) {
    setHandler(handler);
    setState(WorkflowState.TC_ACTIVE.get());
    setProcessVersion(version);
    // With the counter reset to zero, the first log entry written after start gets sort order 0.
    setLogEntryCounter(StaticInt.get(0));

    // The guard avoids building the trace string when trace logging is off.
    if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled())
    {
      PLLoggerCategory.SERVER_WORKFLOW.trace( "Starting workflow instance " + getPublicID()
          + "; type = \"" + getSubtype()
          + ": handler=\"" + getHandler() 
          + "\"; version = " + getProcessVersion() );
    }
  }

  public void complete()
  {
    // Clearing the timeout is allowed in any state, because the setTimeoutTime override only
    // rejects non-null values on a non-active workflow.
    setTimeoutTime( null );
    setState( WorkflowState.TC_COMPLETED.get() );
    setActiveState( null );

    // Delete any remaining work items of this workflow
    boolean msgLogged = false;
    // For a workflow whose ID is still temporary, findWorkflowWorkItems returns an empty
    // processor, so nothing is deleted.
    Iterator itr = findWorkflowWorkItems().iterator();
    while (itr.hasNext())
    {
      WorkflowWorkItem item = (WorkflowWorkItem) itr.next();
      // Only the first non-failed item produces the info message. For example, with one failed
      // item and two pending ones, all three are removed and one message is logged.
      if (!msgLogged && !item.getStatus().equals(WorkItemStatusType.TC_FAILED.get()))
      {
        msgLogged = true;
        PLLoggerCategory.SERVER_WORKFLOW.info("An active WorkItem deleted on completion of workflow:" + getPublicID());
      }
      getBundle().remove(item); 
    }

    if( PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled() )
    {
      PLLoggerCategory.SERVER_WORKFLOW.trace( "Finished workflow instance " + getPublicID() );
    }
  }

  public void suspend()
  {
    // Completed and Error workflows cannot be suspended. Any other state, including one that is
    // already Suspended, proceeds.
    if( WorkflowState.TC_COMPLETED.get().equals( getState() )
     || WorkflowState.TC_ERROR.get().equals( getState() ) )
    {
      throw new UserDisplayableException( PLDisplayKeys.Java_Workflow_InvalidStateChangeRequested.localize( getState(), WorkflowState.TC_SUSPENDED.get() ) );
    }

    // The state is captured before setState overwrites it, so only a transition out of ACTIVE
    // writes the user log entry. Suspending an already suspended workflow logs nothing.
    boolean wasActive = WorkflowState.TC_ACTIVE.get().equals( getState() );
    setState( WorkflowState.TC_SUSPENDED.get() );
    setActiveState( null );

    if( wasActive )
    {
      logUser( PLDependencies.getCommonDependencies().getCurrentUser(),
               PLDisplayKeys.Java_Admin_Workflow_Manage_Log_Suspended,
               null );
    }

    if( PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled() )
    {
      PLLoggerCategory.SERVER_WORKFLOW.trace( "Suspend workflow instance " + getPublicID() );
    }
  }

  public void resume()
  {
    // A Completed workflow cannot resume. An already Active workflow skips the block below and
    // goes straight to advance().
    if( WorkflowState.TC_COMPLETED.get().equals( getState() ) )
    {
      throw new UserDisplayableException( PLDisplayKeys.Java_Workflow_InvalidStateChangeRequested.localize( getState(), WorkflowState.TC_ACTIVE.get() ) );
    }

    if( ( WorkflowState.TC_ERROR.get().equals( getState() ) )
     || ( WorkflowState.TC_SUSPENDED.get().equals( getState() ) ) )
    {
      PLLoggerCategory.SERVER_WORKFLOW.trace( "Resuming workflow " + getSubtype() + ":" + getPublicID() + " which was previously in state " + getState() );

      // If we're resuming from ERROR state, then delete all workflow workitems
      // related to this workflow. When resuming from SUSPENDED state the
      // workitems are kept.
      if( WorkflowState.TC_ERROR.get().equals( getState() ) )
      {
        Iterator itr = findWorkflowWorkItems().iterator();
        while( itr.hasNext() )
        {
          WorkflowWorkItem item = (WorkflowWorkItem) itr.next();
          // Failed or leftover items from the error are removed, so advance() below finds no
          // active work item and creates a fresh one.
          getBundle().remove( item );
        }
      }

      setState( WorkflowState.TC_ACTIVE.get() );
      setActiveState( WorkflowActiveState.TC_RUNNING.get() );

      // Record the resume in the workflow log
      logUser( PLDependencies.getCommonDependencies().getCurrentUser(),
               PLDisplayKeys.Java_Admin_Workflow_Manage_Log_Resume,
               null );
    }
    // This runs for every non-completed state. For a workflow that is still Suspended after the
    // block, advance() returns at once because the state is not ACTIVE.
    advance();
  }
  
  public ILocale getDefaultLocale() {
    return LocaleUtil.getDefaultLocale();
  }
  
  public void advance()
  {
    // A workflow that is not active is left untouched: no work item is created and nothing is
    // scheduled.
    if (WorkflowState.TC_ACTIVE.get() != getState()) {
      return;
    }
    setBeanVersion(null);
    // Only one pending work item exists per workflow, so a new one is created only when the query
    // finds no non-failed item. For an unsaved workflow the query is skipped and returns null, so
    // an item is always created.
    if (!hasActiveWorkItems()) {
      WorkflowWorkItem workItem = WorkflowWorkItem.TYPE.newInstance(getBundle());
      workItem.setWorkflowID(getID());
      workItem.setCreationTime(PLDependencies.getSystemClock().getDateTime());
      // afterCommit() reads this flag to hand the bundle to
      // WorkflowNotificationTransactionCallback once the transaction commits.
      _scheduleWorkflowNow = true;

      if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled())
      {
        PLLoggerCategory.SERVER_WORKFLOW.trace( "Resumed workflow instance " + getPublicID() );
      }
    }
  }

  public void goToStep(String nextStep)
  {
    // The step being left becomes the previous step. The action resets to ASSERT, and the
    // entered-step time and chosen branch are cleared for the new step.
    setPreviousStep( getCurrentStep() );
    setCurrentStep( nextStep );
    setCurrentAction( WorkflowActionType.TC_ASSERT.get() );
    setEnteredStep( null );
    setCurrentBranch( null );
  }

  public Date getDateTime()
  {
    // Only the TEST handler reads the stored test time. Every other handler uses the system clock.
    if( WorkflowHandler.TC_TEST.get().equals( getHandler() ) )
    {
      // Test harness can set the date/time, in order to be deterministic
      Date date = getTestTime();
      return date == null ? PLDependencies.getSystemClock().getDateTime() : date;  // The date can be null if test subtype is used outside test harness
    }
    else
    {
      return PLDependencies.getSystemClock().getDateTime();
    }
  }

  public List<WorkflowTimeout> getAvailableTimeouts()
  {
    WorkflowProcess process = getWorkflowProcess();
    if( process != null )
    {
      WorkflowStep step = process.getStep( getCurrentStep() );
      if( step != null )
      {
        return step.getTimeouts();
      }
    }
    // When the process or step cannot be resolved, this returns the shared immutable empty list.
    // getAvailableTriggers instead returns a new mutable list.
    return Collections.EMPTY_LIST;
  }

  public List<WorkflowTriggerKey> getAvailableTriggers()
  {
    List<WorkflowTriggerKey> triggers = new ArrayList<WorkflowTriggerKey>();
    WorkflowProcess process = getWorkflowProcess();
    if( process != null )
    {
      WorkflowStep step = process.getStep( getCurrentStep() );
      if( step != null )
      {
        for( WorkflowTrigger trigger : step.getTriggers() )
        {
          triggers.add( trigger.getKey() );
        }
      }
    }
    return triggers;
  }

  public void setTimeoutTime( Date timeForTimeout )
  {
    // A null value is always accepted, while a non-null timeout requires ACTIVE state. For
    // example, setting a timeout on a Suspended workflow throws IllegalStateException.
    if( timeForTimeout != null && !WorkflowState.TC_ACTIVE.get().equals( getState() ) )
    {
      throw new IllegalStateException( "Can only set timeout to non-null value on active workflow." );
    }
    super.setTimeoutTime( timeForTimeout );
  }

  /** The constant which indicates that the timer is stopped */
  private static long TIMER_STOPPED = 0;

  /**
   * Start tracking the elapsed time of the current step. If we were already tracking (ie the time accumulation was
   * suspended for asynchronous processing) then do nothing
   */
  public void startStepTimerIfNotRunning()
  {
    // Repeated calls while the timer is running keep the original start, so time accumulates from
    // the first start.
    if( stepExecTimeStart == TIMER_STOPPED )
    {
      this.stepExecTimeStart = PLDependencies.getSystemClock().currentTimeMillis();
    }
  }

  /**
   * Stops tracking the elapsed time of the current step.  Called when an asynchronous event is queued
   * so that we don't count the wait time. startStepTimer will be called again when the wait is finished
   */
  public void stopStepTimer()
  {
    // Precondition: startStepTimerIfNotRunning must have run since the last stop.
    assert stepExecTimeStart > TIMER_STOPPED;
    long execTime  = PLDependencies.getSystemClock().currentTimeMillis() - stepExecTimeStart;

    // Add the delta to the total time we have spent executing this step.  This will be reset when the step has completed
    long totalExecTime = getStepExecTime() + execTime;
    setStepExecTime( new Long(totalExecTime) );

    this.stepExecTimeStart = TIMER_STOPPED;  // reset the timer
  }

  /** Send the stats to the workflow stats manager. */
  public void recordStepStats()
  {
    // Stop & record the elapsed time for this step
    stopStepTimer();
    // This requires a running timer, through stopStepTimer, and a non-null entered-step date,
    // which is dereferenced below.
    long now = PLDependencies.getSystemClock().currentTimeMillis();

    // Elapsed time is measured using getEnteredStep() which is the wall clock time.
    long elapsed = now - getEnteredStep().getTime();

    // Tell the stats manager about the total time we spent executing this step, as well as the overall elapsed.
    PLDependencies.getWorkflowStatsManager().reportStepDetail( getCurrentStep(), (WorkflowIntSubtype)getSubtype(), getProcessVersion(), getStepExecTime(), elapsed );
    // The reset makes the next step accumulate its execution time from zero.
    setStepExecTime(new Long(0));
  }

  // Returns the localized step name for the current step of this workflow
  public String localizedCurrentStepName( GWLocale locale )
  {
    String step = getCurrentStep();
    // With no current step this returns null. Otherwise a null locale is later replaced by the
    // locale from common dependencies.
    return step == null ? null : localizedStepName( step, locale );
  }

  public String localizedCurrentStepName()
  {
    return localizedCurrentStepName( null );
  }

  public String localizedPreviousStepName( GWLocale locale )
  {
    String step = getPreviousStep();
    return step == null ? null : localizedStepName( step, locale );
  }

  public String localizedPreviousStepName()
  {
    return localizedPreviousStepName( null );
  }

  public String localizedStepName( String stepId )
  {
    return localizedStepName( stepId, null );
  }

  public String localizedStepName( String stepId, GWLocale locale )
  {
    if( stepId == null )
    {
      return null;
    }
    if( locale == null )
    {
      // A null locale falls back to the locale supplied by common dependencies.
      locale =  PLDependencies.getCommonDependencies().getLocale();
    }
    WorkflowProcess process = getWorkflowProcess();
    if( process == null )
    {
      // A missing process or step yields a localized "not found" message rather than null, so
      // display code still gets text. Only a null stepId returns null.
      return PLDisplayKeys.Java_Workflow_Definition_NotFound.localize( getSubtype().getDisplayName(), getProcessVersion() );
    }
    WorkflowStep step = process.getStep( stepId );
    if( step == null )
    {
      return PLDisplayKeys.Java_Workflow_Step_Definition_NotFound.localize( getSubtype().getDisplayName(), getProcessVersion(), stepId );
    }
    return step.getLocalizedName( locale );
  }

  public String localizedBranchName( String stepId, String branchId )
  {
    return localizedBranchName( stepId, branchId, null );
  }

  public String localizedBranchName( String stepId, String branchId, GWLocale locale )
  {
    if( stepId == null )
    {
      return null;
    }
    WorkflowProcess process = getWorkflowProcess();
    if( process == null )
    {
      return PLDisplayKeys.Java_Workflow_Definition_NotFound.localize( getSubtype().getDisplayName(), getProcessVersion() );
    }
    WorkflowStep step = process.getStep( stepId );
    if( step ==  null )
    {
      return PLDisplayKeys.Java_Workflow_Step_Definition_NotFound.localize( getSubtype().getDisplayName(), getProcessVersion(), stepId );
    }
    WorkflowBranch branch = step.getBranch( branchId );
    if( branch == null )
    {
      // An unknown branch id gives null, unlike a missing step or process, which gives a message.
      return null;
    }
    if( locale == null )
    {
      locale = PLDependencies.getCommonDependencies().getLocale();
    }
    if( branch instanceof WorkflowTrigger )
    {
      // A trigger branch is named by its trigger key's display name in the chosen locale.
      return ((WorkflowTrigger) branch).getKey().getDisplayName( locale );
    }
    // A branch whose id equals its next step, such as branch "review" leading to step "review", is
    // shown under that step's localized name. Any other branch returns its raw id unlocalized.
    if( branch.getId().equals( branch.getNextStep() ) ) // an "assert" pseudo step
    {
      return localizedStepName( branch.getNextStep(), locale );
    }
    return branchId;
  }

  /**
   * @return True if any activities are open
   */
  public boolean hasOpenActivities()
  {
    // The loop stops at the first open activity found.
    for( ActivityBase activity : this.getActivities() )
    {
      if( ActivityStatus.TC_OPEN.get().equals( activity.getStatus() ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Skips all open activities related to this workflow and detaches every activity from it.
   */
  public void skipAndDetachActivities()
  {
    for( ActivityBase activity : this.getActivities() )
    {
      // Only open activities become skipped. Activities in other states keep their status but are
      // still detached on the next line.
      if( ActivityStatus.TC_OPEN.get().equals( activity.getStatus() ) )
      {
        activity.setStatus( ActivityStatus.TC_SKIPPED.get() );
      }
      activity.setWorkflow( null );
    }
  }

  public ActivityBase newActivity( ActivityPatternBase pattern )
  {
    // The activity is created exactly as a notification would be and then attached to this
    // workflow. newNotification alone leaves it unattached.
    ActivityBase activity = newNotification( pattern );
    addToActivities( activity );
    return activity;
  }

  public ActivityBase newNotification( ActivityPatternBase pattern )
  {
    // The activity is created in this workflow's bundle and copies pattern, priority and type from
    // the pattern, which must not be null because it is dereferenced.
    ActivityBase activity = ActivityBase.TYPE.newInstance(getBundle());
    activity.setActivityPattern( pattern );
    activity.setPriority( pattern.getPriority() );
    activity.setType( pattern.getType() );
    return activity;
  }

  public MessageBase createMessage(int destID, String eventName)
  {
    // The event's primary object comes from getMessagePrimaryObject, which is null unless a
    // subclass overrides it.
    EventDescriptor eventDescriptor = new EventDescriptor(eventName, getMessagePrimaryObject());
    MessageBase message = PLDependencies.getMessageGenerator().createMessage(destID,
                                                                             eventDescriptor,
                                                                             getBundle());
    setMessage(message);
    // The new message replaces any previous one. Clearing the history makes waitingForMessageReply
    // return true until a reply history is recorded.
    setMessageHistory( null ); // Clear any previous message history
    return message;
  }

  @Scriptable ( ScriptabilityModifier.HIDDEN)
  public boolean waitingForMessageReply()
  {
    // Still waiting as long as no message history has been recorded
    return (getMessageHistoryID() == null);
  }

  /**
   * Override this if workflow needs a "primary object" for the messaging code.
   * @return a KeyableBean, or null if none.
   */
  protected KeyableBean getMessagePrimaryObject()
  {
    return null;
  }

  public boolean isTriggerAvailable( WorkflowTriggerKey triggerKey )
  {
    ArgCheck.nonNull( triggerKey, "triggerKey" );

    // The checks run in this order: the state must be exactly ACTIVE, the engine must report the
    // trigger available, and then the single-trigger rule applies.
    if( !WorkflowState.TC_ACTIVE.get().equals( getState() ) )
    {
      return false;
    }

    if( !PLDependencies.getWorkflowEngine().isTriggerAvailable( this, triggerKey ) )
    {
      return false;
    }

    // Once a trigger has been invoked, only that same key stays available. For example, with A
    // invoked, A returns true and B returns false.
    return getTriggerInvoked() == null || getTriggerInvoked().equals( triggerKey );
  }

  public void invokeTrigger( WorkflowTriggerKey triggerKey )
  {
    invokeTrigger( triggerKey, true );
  }

  public void invokeTrigger( WorkflowTriggerKey triggerKey, boolean synchronous )
  {
    ArgCheck.nonNull( triggerKey, "triggerKey" );

    PLLoggerCategory.SERVER_WORKFLOW.trace( "Invoking trigger " + triggerKey + " on workflow " + getSubtype() + ":" + getPublicID() + " with synchronous = " + synchronous );

    // Error, Suspended and Completed workflows throw. Any other non-Active state only writes a
    // trace line and continues to the engine check.
    if( WorkflowState.TC_ERROR.get().equals( getState() ) )
    {
      throw new WorkflowTriggerUnavailableException( "Cannot invoke a trigger on a Workflow in Error state (wf type=" + getSubtype() + ")" );
    }
    else if( WorkflowState.TC_SUSPENDED.get().equals( getState() ) )
    {
      throw new WorkflowTriggerUnavailableException( "Cannot invoke a trigger on a Workflow in Suspended state (wf type=" + getSubtype() + ")" );
    }
    else if( WorkflowState.TC_COMPLETED.get().equals( getState() ) )
    {
      throw new WorkflowTriggerUnavailableException( "Cannot invoke a trigger on a Workflow in Completed state (wf type=" + getSubtype() + ")" );
    }
    else if( !WorkflowState.TC_ACTIVE.get().equals( getState() ) )
    {
      PLLoggerCategory.SERVER_WORKFLOW.trace( "Not invoking workflow trigger: state is " + getState() );
    }

    // The engine's availability check runs before the single-trigger rule below.
    PLDependencies.getWorkflowEngine().checkTriggerAvailable( this, triggerKey );

    // Invoking the same trigger again is permitted, but a different trigger is rejected while one
    // is already recorded.
    if ( getTriggerInvoked() != null
            &&  !getTriggerInvoked().equals( triggerKey ) )
    {
      throw new WorkflowTriggerUnavailableException( "Cannot invoke trigger \"" + triggerKey + "\": already have trigger \"" + getTriggerInvoked() + "\"" );
    }

    setTriggerInvoked( triggerKey );

    // Either re-evaluate the wf in this same java thread right now, or schedule it for
    // asynchronous evaluation.
    if ( synchronous )
    {
      // This evaluates now in the current thread through the engine. The asynchronous branch
      // instead uses advance(), which only creates a work item and schedules evaluation for after
      // the commit.
      advanceSynchronously();
    }
    else
    {
      advance();
    }
  }

  /**
   * Advances this workflow in the current thread, unless it is not active or is already
   * being advanced by the engine.
   */
  public synchronized void advanceSynchronously()
  {
    // The method is synchronized on this instance, so other threads wait. A nested call from the
    // same thread passes the lock but is stopped by the flag.
    if( WorkflowState.TC_ACTIVE.get().equals(getState()) && !_advancingInEngine)
    {
      try
      {
        _advancingInEngine = true;
        PLDependencies.getWorkflowEngine().advanceWorkflow( this );
      }
      finally
      {
        // The flag is reset even when the engine throws, so later advances are not blocked.
        _advancingInEngine = false;
      }
    }
    else
    {
      PLLoggerCategory.SERVER_WORKFLOW.info( "Asked to advance an external or non active workflow " + getSubtype() + ":" + getPublicID() + " in state = " + getState() );
    }
  }

  public Workflow createSubFlow( WorkflowIntSubtype type )
  {
    // A null version means the subflow type's default version.
    return createSubFlow( type, null );    // In the absence of a version arg, the default version for the subflow type will be used
  }

  public Workflow createSubFlow( WorkflowIntSubtype type, Integer version )
  {
    Workflow workflow = instantiateSubFlow( type );
    // Starting goes through start(Integer), so the sub-flow's handler is looked up from its own
    // subtype.
    workflow.start( version );
    return workflow;
  }

  /**
   * Creates a sub-flow of the given type whose caller is this workflow and which shares
   * this workflow's non-virtual links, without starting it.
   *
   * @param type the type of sub-flow to be created
   * @return a "new" workflow instance with common data copied from this instance but which has not been started
   * @exception IllegalArgumentException if the supplied type is abstract
   * @see #createSubFlow(WorkflowIntSubtype)
   * @see #createSubFlow(WorkflowIntSubtype, Integer)
   */
  public Workflow instantiateSubFlow( WorkflowIntSubtype type )
  {
    IEntityType workflowEntityType = type.getEntityIntrinsicType();
    // Abstract types are rejected before any bean is created in the bundle.
    if( workflowEntityType.isAbstract() )
    {
      throw new IllegalArgumentException( "Cannot create a subflow that is abstract, type=" + type );
    }
    // The sub-flow is created in this workflow's bundle, and its caller link points back to this
    // workflow.
    Workflow workflow = ( Workflow ) getBundle().newBeanInstance( workflowEntityType );
    workflow.setCaller( this );
    // Only properties of the type the two entity types have in common are examined. Of those, only
    // non-virtual links receive this workflow's value, and plain columns and virtual links are
    // left unset.
    IEntityType commonType = BeanProxy.getCommonType( getEntityIntrinsicType(), workflowEntityType );
    Iterator i = (( IEntityTypeInternal) commonType ).getDMFileProperties();
    while( i.hasNext() )
    {
      IEntityPropInfoInternal info = ( IEntityPropInfoInternal ) i.next();
      if( info.isLink() && !info.asLink().isVirtual() )
      {
        // Copy the non-virtual links shared by both types
        workflow.setFieldValue( info, getFieldValue( info ) );
      }
    }
    return workflow;
  }

  public Workflow[] getSubFlows()
  {
    Query query = new QueryImpl<Workflow>( Workflow.TYPE.get() );
    // The query selects workflows whose caller is this workflow.
    query.getPrimaryTableObject().getRestriction().compareEquals( Workflow.CALLER_PROP.get(), this, true );

    List<Workflow> subFlows = new ArrayList<Workflow>();

    Iterator it = query.getProcessor().iterator();
    while( it.hasNext() )
    {
      // Each result is added to this workflow's bundle, and the bean that add returns is what the
      // array holds.
      subFlows.add( getBundle().add( ( Workflow ) it.next() ) );
    }

    return subFlows.toArray( new Workflow[ subFlows.size() ] );
  }

  // **************************************************************************
  // Logging APIs
  // **************************************************************************
  public WorkflowLogEntry log( String summary, String description )
  {
    return logText( null, null, summary, description );
  }

  public WorkflowLogEntry logText( DisplayKey key, Integer arg, String summary, String description )
  {
    // Maximum lengths of the summary and description columns

    int maxSummaryLength = DataTypes.get(WorkflowTextLog.SUMMARY_PROP.get()).asConstrainedDataType()
      .getLength(null, WorkflowTextLog.SUMMARY_PROP.get());

    int maxDescLength = DataTypes.get(WorkflowTextLog.DESCRIPTION_PROP.get()).asConstrainedDataType()
      .getLength(null, WorkflowTextLog.DESCRIPTION_PROP.get());

    PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + getPublicID() + " (" + getSubtype() + "): " + summary);

    // A null counter is treated as 0. The entry takes the old value as its sort order and the
    // counter moves on, so a counter of 3 gives sort order 3 and leaves 4.
    Integer oldCounter = getLogEntryCounter();
    int counterValue = oldCounter == null ? 0 : oldCounter.intValue();
    setLogEntryCounter( StaticInt.get(counterValue+1) );
    WorkflowTextLog logEntry = WorkflowTextLog.TYPE.newInstance(getBundle());
    // The display key is optional here. logUser and logAfterAction call key.getTag() directly, so
    // they need a non-null key.
    logEntry.setDisplayKey( key != null ? key.getTag() : null );
    logEntry.setArgument( arg );
    logEntry.setSummary( StringUtils.abbreviate( summary, maxSummaryLength ) );
    logEntry.setDescription( StringUtils.abbreviate( description, maxDescLength ) );
    logEntry.setLogDate( getDateTime() );
    logEntry.setSortOrder( StaticInt.get(counterValue) );
    addToLog( logEntry );
    return logEntry;
  }

  public WorkflowLogEntry logAction( DisplayKey key, Integer argument )
  {
    // The entry is tagged with the workflow's current step and action at the time of the call.
    return logAfterAction( getCurrentStep(), getCurrentAction(), key, argument );
  }

  public WorkflowLogEntry logUser( UserBase user, DisplayKey key, Integer argument )
  {
    PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + getPublicID() + " (" + getSubtype() + "): " + key );

    Integer oldCounter = getLogEntryCounter();
    int counterValue = (oldCounter == null) ? 0 : oldCounter.intValue();
    setLogEntryCounter( StaticInt.get(counterValue+1) );
    WorkflowUserLog logEntry = WorkflowUserLog.TYPE.newInstance(getBundle());
    logEntry.setDisplayKey( key.getTag() );
    logEntry.setArgument( argument );
    logEntry.setLogDate( getDateTime() );
    logEntry.setSortOrder( StaticInt.get(counterValue) );
    logEntry.setUser(user);
    addToLog(logEntry);
    return logEntry;
  }

  public WorkflowLogEntry logAfterAction( String stepId, WorkflowActionType action, DisplayKey key, Integer argument )
  {
    PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + getPublicID() + " (" + getSubtype() + "): " + key );

    Integer oldCounter = getLogEntryCounter();
    int counterValue = oldCounter == null ? 0 : oldCounter.intValue();
    setLogEntryCounter( StaticInt.get(counterValue+1) );
    WorkflowActionLog logEntry = WorkflowActionLog.TYPE.newInstance(getBundle());
    logEntry.setStepId( stepId );
    logEntry.setAction( action );
    logEntry.setDisplayKey( key.getTag() );
    logEntry.setArgument( argument );
    logEntry.setLogDate( getDateTime() );
    logEntry.setSortOrder( StaticInt.get(counterValue) );
    addToLog(logEntry);
    return logEntry;
  }

  public WorkflowLogEntry[] getOrderedLogEntries()
  {
    // The array returned by getLog is sorted in place by ascending sort order and then returned.
    WorkflowLogEntry[] entries = getLog();
    Arrays.sort( entries, ComparatorUtils.transformedComparator(ComparatorUtils.naturalComparator(),
            new PropertyTransformer(WorkflowLogEntry.SORTORDER_PROP.get())) );
    return entries;
  }

  /**
   * @return true if the state of this Workflow is currently either Active, Error or Suspended
   */
  public boolean isActive()
  {
    // Error and Suspended count as active here, although advance and isTriggerAvailable require
    // exactly ACTIVE.
    WorkflowState state = getState();
    return WorkflowState.TC_ACTIVE.get().equals(state) ||
           WorkflowState.TC_ERROR.get().equals(state) ||
           WorkflowState.TC_SUSPENDED.get().equals(state);
  }

  public WorkflowWorkItem getActiveWorkflowWorkItem()
  {
    // An unsaved workflow, or one that is not ACTIVE, returns null without running a query.
    if( !getId().isTemporary() && WorkflowState.TC_ACTIVE.get().equals( getState() ) )
    {
      Query workItemQuery = new QueryImpl<WorkflowWorkItem>( WorkflowWorkItem.TYPE.get() );
      workItemQuery.getPrimaryTableObject().getRestriction().compareEquals( WorkflowWorkItem.WORKFLOW_PROP.get(), getId(), true );
      // Failed work items are excluded, so a workflow whose only item failed has no active work
      // item.
      workItemQuery.getPrimaryTableObject().getRestriction().compare( WorkflowWorkItem.STATUS_PROP.get(), Relop.NE_RELOP, WorkItemStatusType.TC_FAILED.get(), false );
      IQueryBeanResult processor = workItemQuery.getProcessor();
      // This fetches at most one row per page and bypasses the global bean cache.
      processor.setPageSize(1);
      processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
      return (WorkflowWorkItem) processor.getOnlyResult();
    }
    return null;
  }

  public IQueryBeanResult findWorkflowWorkItems()
  {
    // An unsaved workflow returns an empty processor of the same entity type, so callers can
    // iterate over the result in either case.
    if( ! getId().isTemporary() )
    {
      Query workItemQuery = new QueryImpl<WorkflowWorkItem>( WorkflowWorkItem.TYPE.get() );
      workItemQuery.getPrimaryTableObject().getRestriction().compareEquals( WorkflowWorkItem.WORKFLOW_PROP.get(), getId(), true );
      return workItemQuery.getProcessor();
    }
    else
    {
      return new EmptyQueryProcessor<WorkflowWorkItem>(WorkflowWorkItem.TYPE.get());
    }
  }

  private boolean hasActiveWorkItems()
  {
    WorkflowWorkItem item = getActiveWorkflowWorkItem();
    // True exactly when a non-failed work item was found for a saved, active workflow.
    return item==null ? false : true;
  }

  private WorkflowProcess getWorkflowProcess()
  {
    // The process definition is resolved through the engine on each call. Callers here treat a
    // null result as an unknown definition.
    return PLDependencies.getWorkflowEngine().getWorkflowProcess( this );
  }
}
