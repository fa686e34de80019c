/*
 * Gives a workflow entity its behaviour: lifecycle changes (start, suspend, resume, complete),
 * queuing work for the workflow engine, trigger invocation, step timing statistics, localized step
 * and branch names, activities, messages, subflows and the workflow's own log. Most methods read
 * and write the owning Workflow bean through InternalMethods setters and hand execution to the
 * engine from PLDependencies. advance() only creates a WorkflowWorkItem and raises
 * _scheduleWorkflowNow; afterDatabaseWrite() later turns that flag into a notification callback on
 * the bundle. Text, user and action log entries all draw their sort order from the owner's shared
 * logEntryCounter. A new message history is linked through a temporary ID of 0, which a bundle
 * callback swaps for the real ID once IDs are assigned.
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
import gw.api.intentionallogging.WorkQueueIntentionalLoggerFactory;
import gw.api.system.PLConfigParameters;
import gw.api.util.LocaleUtil;
import gw.datatype.DataTypes;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import org.apache.commons.collections.ComparatorUtils;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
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
 * Proxy logic for a Workflow bean. As a CommitCallback it gets afterDatabaseWrite() after the
 * bundle is written, and the class uses that hook to defer engine notification.
 */
public class WorkflowImpl extends AbstractEditableRetireableBeanProxy implements CommitCallback, WorkflowInternalMethods {
	public WorkflowImpl(Workflow owner) {
		super(owner);
	}

	/**
	 * Narrows the inherited owner to Workflow. The cast holds because the only constructor takes a
	 * Workflow.
	 */
	@Override
	protected Workflow getOwner() {
		return (Workflow) super.getOwner();
	}

	/**
	 * Set by advance() when it creates a new work item. afterDatabaseWrite() reads and clears it,
	 * so each round of queued work causes one notification.
	 */
	protected boolean _scheduleWorkflowNow = false;
	/**
	 * Reentrancy guard for advanceSynchronously(). It is true only while the engine's
	 * advanceWorkflow runs, so a nested call on this instance is logged instead of recursing.
	 */
	private boolean _advancingInEngine;

	/**
	 * The notification is registered only after the write, once the new work item is in the
	 * database. Clearing the flag first keeps later writes in the same session from registering it
	 * again.
	 */
	@Override
	public void afterDatabaseWrite() {
		if (_scheduleWorkflowNow) {
			_scheduleWorkflowNow = false;
			WorkflowNotificationTransactionCallback.addToCurrentSession(this.getOwner().getBundle());
		}
	}

	@Override
	public void start() {
		// Goes through the owner rather than calling start(null) directly, so the entity's own
		// start(Integer) runs. A null version is passed on unchanged.
		this.getOwner().start(null);
	}

	@Override
	public void start(Integer version) throws IllegalArgumentException {
		// The handler is looked up by the engine from the workflow subtype, then the
		// explicit-handler overload does the work.
		start(PLDependencies.getWorkflowEngine().getWorkflowHandler(this.getOwner().getSubtype()), version);
	}

	@Override
	public void startAsynchronously() {
		this.getOwner().startAsynchronously(null);
	}

	@Override
	public void startAsynchronously(Integer version) throws IllegalArgumentException {
		// Runs the same setup as the synchronous path, then hands the workflow to the engine's
		// asynchronous start instead of startWorkflow.
		setupWorkflowForStart(PLDependencies.getWorkflowEngine().getWorkflowHandler(this.getOwner().getSubtype()),
				version);

		PLDependencies.getWorkflowEngine().startWorkflowAsynchronously(this.getOwner());
	}

	@Override
	public void start(WorkflowHandler handler, Integer version) {
		// Setup must come before the engine call because it stores the handler, ACTIVE state and
		// process version on the owner.
		setupWorkflowForStart(handler, version);

		PLDependencies.getWorkflowEngine().startWorkflow(this.getOwner());
	}

	/**
	 * Records handler, ACTIVE state and version, and resets the log counter to 0. Log entries
	 * written after a (re)start therefore get sort orders from 0 again.
	 */
	private void setupWorkflowForStart(WorkflowHandler handler, Integer version) {
		InternalMethods.asWorkflowInternal(this.getOwner()).setHandler(handler);
		InternalMethods.asWorkflowInternal(this.getOwner()).setState(WorkflowState.TC_ACTIVE);
		InternalMethods.asWorkflowInternal(this.getOwner()).setProcessVersion(version);
		InternalMethods.asWorkflowInternal(this.getOwner()).setLogEntryCounter(StaticInt.get(0));

		if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled()) {
			PLLoggerCategory.SERVER_WORKFLOW.trace("Starting workflow instance " + this.getOwner().getPublicID()
					+ "; type = \"" + this.getOwner().getSubtype() + ": handler=\"" + this.getOwner().getHandler()
					+ "\"; version = " + this.getOwner().getProcessVersion());
		}
	}

	@Override
	public void complete() {
		// Mark that nothing is active in the workflow
		this.getOwner().setTimeoutTime(null);
		// The state becomes COMPLETED before the work items are removed. In this class advance()
		// then does nothing, and invokeTrigger rejects COMPLETED.
		InternalMethods.asWorkflowInternal(this.getOwner()).setState(WorkflowState.TC_COMPLETED);
		InternalMethods.asWorkflowInternal(this.getOwner()).setActiveState(null);
		// Ensures at most one info line per completion. Example: items [FAILED, ACTIVE, ACTIVE]
		// give one message and three deletions; items that are all FAILED are deleted with no
		// message.
		boolean msgLogged = false;
		for (WorkflowWorkItem item : this.getOwner().findWorkflowWorkItems()) {
			if (!msgLogged && !item.getStatus().equals(WorkItemStatusType.TC_FAILED)) {
				msgLogged = true;
				PLLoggerCategory.SERVER_WORKFLOW
						.info("An active WorkItem deleted on completion of workflow:" + this.getOwner().getPublicID());
			}
			// Every work item is deleted whatever its status, failed ones included.
			this.getOwner().getBundle().delete(item);
		}

		if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled()) {
			PLLoggerCategory.SERVER_WORKFLOW.trace("Finished workflow instance " + this.getOwner().getPublicID());
		}
	}

	@Override
	public void suspend() {
		// Suspending is refused from COMPLETED or ERROR with a user-facing message. From ACTIVE,
		// SUSPENDED or any other state it goes ahead.
		if (WorkflowState.TC_COMPLETED.equals(this.getOwner().getState())
				|| WorkflowState.TC_ERROR.equals(this.getOwner().getState())) {
			throw new UserDisplayableException(
					gw.api.locale.DisplayKey.get("Java.Workflow.InvalidStateChangeRequested", this.getOwner().getState(), WorkflowState.TC_SUSPENDED));
		} else {
			// Captured before state is overwritten below, since the log decision depends on the
			// state before the change.
			final boolean wasActive = WorkflowState.TC_ACTIVE.equals(this.getOwner().getState());

			// Clearing activeState marks that nothing is running. resume() sets it back to
			// RUNNING.
			InternalMethods.asWorkflowInternal(this.getOwner()).setState(WorkflowState.TC_SUSPENDED);
			InternalMethods.asWorkflowInternal(this.getOwner()).setActiveState(null);

			if (wasActive) {
				// Only log if the Workflow was active prior to suspending. Log a user based log entry
				// rather than a purely textual one.
				logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(),
						new DisplayKey("Java.Admin.Workflow.Manage.Log.Suspended"), null);
			}

			if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled()) {
				PLLoggerCategory.SERVER_WORKFLOW.trace("Suspend workflow instance " + this.getOwner().getPublicID());
			}
		}
	}

	@Override
	public void resume() {
		// make sure that the workflow state is set appropriately first.
		// If it is currently in error, make sure that old work items are cleaned up.
		if (WorkflowState.TC_COMPLETED.equals(this.getOwner().getState())) {
			// Only COMPLETED is refused. ERROR and SUSPENDED are reactivated, and any other state
			// (for example ACTIVE) skips straight to advance().
			throw new UserDisplayableException(
					gw.api.locale.DisplayKey.get("Java.Workflow.InvalidStateChangeRequested", this.getOwner().getState(), WorkflowState.TC_ACTIVE));
		} else if (WorkflowState.TC_ERROR.equals(this.getOwner().getState())
				|| WorkflowState.TC_SUSPENDED.equals(this.getOwner().getState())) {

			PLLoggerCategory.SERVER_WORKFLOW.trace("Resuming workflow " + this.getOwner().getSubtype() + ":"
					+ this.getOwner().getPublicID() + " which was previously in state " + this.getOwner().getState());

			if (WorkflowState.TC_ERROR.equals(this.getOwner().getState())) {
				// clear any old work items, since there was an error they are not needed
				for (WorkflowWorkItem item : this.getOwner().findWorkflowWorkItems()) {
					// Deletes all of the workflow's work items, failed ones included, while the
					// state is still ERROR.
					this.getOwner().getBundle().delete(item);
				}
			}

			InternalMethods.asWorkflowInternal(this.getOwner()).setState(WorkflowState.TC_ACTIVE);
			InternalMethods.asWorkflowInternal(this.getOwner()).setActiveState(WorkflowActiveState.TC_RUNNING);

			// Unlike suspend(), this is logged for both ERROR and SUSPENDED origins, and only when
			// WorkflowLogDebug is on.
			logUserDebug(PLDependencies.getCommonDependencies().getCurrentUser(),
					new DisplayKey("Java.Admin.Workflow.Manage.Log.Resume"), null);
		}

		// Reached on every non-throwing path, so resuming an already active workflow just queues
		// work if none is pending.
		this.getOwner().advance();

	}

	@Override
	public ILocale getDefaultLocale() {
		return LocaleUtil.getDefaultLocale();
	}

	@Override
	public ILocale getDefaultLanguage() {
		return LocaleUtil.getDefaultLanguage();
	}

	@Override
	public void advance() {
		// Only ACTIVE workflows are queued; advancing in any other state does nothing.
		if (WorkflowState.TC_ACTIVE == getOwner().getState()) {
			InternalMethods.asWorkflowInternal(getOwner()).setBeanVersion(null);

			// If there are any active WorkItems then do *not* add a new one for the Workflow.

			if (!hasActiveWorkItems()) {
				// "Active" means a non-failed work item found by getActiveWorkflowWorkItem(). A
				// workflow whose ID is still temporary always reads as having none, so it always
				// gets a new item here.
				final WorkflowWorkItem workItem = new WorkflowWorkItem(getOwner().getBundle());

				// Set the workflow ID directly rather than through the link
				InternalMethods.asWorkflowWorkItemInternal(workItem).setWorkflowID(getOwner().getID());

				workItem.initialize();
				// Picked up by afterDatabaseWrite() once the bundle containing this work item has
				// been written.
				_scheduleWorkflowNow = true;

				WorkQueueIntentionalLoggerFactory.getWorkflowLogger().logNumberOfWrittenItems(1);

				if (PLLoggerCategory.SERVER_WORKFLOW.isTraceEnabled()) {
					PLLoggerCategory.SERVER_WORKFLOW.trace("Resumed workflow instance " + this.getOwner().getPublicID());
				}
			}
		}
	}

	@Override
	public void goToStep(String nextStep) {
		// The current step becomes the previous one. The action resets to ASSERT, and enteredStep
		// and currentBranch are cleared. recordStepStats() reads enteredStep, so it must be set
		// again before stats are recorded for the new step.
		InternalMethods.asWorkflowInternal(this.getOwner()).setPreviousStep(this.getOwner().getCurrentStep());
		InternalMethods.asWorkflowInternal(this.getOwner()).setCurrentStep(nextStep);
		InternalMethods.asWorkflowInternal(this.getOwner()).setCurrentAction(WorkflowActionType.TC_ASSERT);
		InternalMethods.asWorkflowInternal(this.getOwner()).setEnteredStep(null);
		InternalMethods.asWorkflowInternal(this.getOwner()).setCurrentBranch(null);
	}

	@Override
	public Date getDateTime() {
		// Workflows on the TEST handler can run on a fixed testTime; when that is unset, or for
		// any other handler, the system clock is used. Log entries take their logDate from here.
		if (WorkflowHandler.TC_TEST.equals(this.getOwner().getHandler())) {
			Date date = this.getOwner().getTestTime();
			return date == null ? PLDependencies.getSystemClock().getDateTime() : date;
		}
		return PLDependencies.getSystemClock().getDateTime();
	}

	@Override
	public List<WorkflowTimeout> getAvailableTimeouts() {
		// Gives the current step's timeouts, or an empty list when the process definition or the
		// current step cannot be found.
		WorkflowProcess process = getWorkflowProcess();
		if (process != null) {
			WorkflowStep step = process.getStep(this.getOwner().getCurrentStep());
			if (step != null) {
				return step.getTimeouts();
			}
		}
		return Collections.emptyList();
	}

	@Override
	public List<WorkflowTriggerKey> getAvailableTriggers() {
		// Builds a fresh list of trigger keys for the current step. It is empty when the process
		// or the step is unknown.
		List<WorkflowTriggerKey> triggers = new ArrayList<WorkflowTriggerKey>();
		WorkflowProcess process = getWorkflowProcess();
		if (process != null) {
			WorkflowStep step = process.getStep(this.getOwner().getCurrentStep());
			if (step != null) {
				for (WorkflowTrigger trigger : step.getTriggers()) {
					triggers.add(trigger.getKey());
				}
			}
		}
		return triggers;
	}

	@Override
	public void setTimeoutTime(Date timeForTimeout) {
		// A null timeout (clearing) is allowed in any state, which complete() relies on. A
		// non-null time is accepted only while the workflow is ACTIVE.
		if (timeForTimeout != null && !WorkflowState.TC_ACTIVE.equals(this.getOwner().getState())) {
			throw new IllegalStateException("Can only set timeout to non-null value on active workflow.");
		}
		this.getOwner().setFieldValue(Workflow.TIMEOUTTIME_PROP.get(), timeForTimeout);
	}

	/**
	 * A start time of 0 means the timer is stopped.
	 */
	private static long TIMER_STOPPED = 0;
	/**
	 * Kept on this proxy instance only. The accumulated total lives in the owner's stepExecTime.
	 */
	private long stepExecTimeStart = TIMER_STOPPED;

	@Override
	public void startStepTimerIfNotRunning() {
		// A timer that is already running keeps its first start time, so repeated calls do not
		// shorten the measured span.
		if (stepExecTimeStart == TIMER_STOPPED) {
			stepExecTimeStart = PLDependencies.getSystemClock().currentTimeMillis();
		}
	}

	@Override
	public void stopStepTimer() {
		// Precondition: the timer is running. With assertions off, a stopped timer adds now minus
		// 0.
		assert stepExecTimeStart > TIMER_STOPPED;
		long execTime = PLDependencies.getSystemClock().currentTimeMillis() - stepExecTimeStart;
		// Adds to the owner's running total. Example: start 1000, stop 1250, prior total 300 gives
		// 550, and the timer is stopped again.
		long totalExecTime = this.getOwner().getStepExecTime() + execTime;
		InternalMethods.asWorkflowInternal(this.getOwner()).setStepExecTime(totalExecTime);
		stepExecTimeStart = TIMER_STOPPED;
	}

	/**
	 * Reports two figures per step: accumulated execution time and wall time since the step was
	 * entered. Example: entered at 10000, now 15000, exec total 550 reports 550 and 5000. The
	 * timer must be running and enteredStep set; the exec total then resets to 0.
	 */
	@Override
	public void recordStepStats() {
		// First stop the timer so the current execution time is included
		stopStepTimer();
		long now = PLDependencies.getSystemClock().currentTimeMillis();
		long elapsed = now - this.getOwner().getEnteredStep().getTime();
		PLDependencies.getWorkflowStatsManager().reportStepDetail(this.getOwner().getCurrentStep(), this.getOwner().getSubtype(),
				this.getOwner().getProcessVersion(), this.getOwner().getStepExecTime(), elapsed);
		// Now reset
		InternalMethods.asWorkflowInternal(this.getOwner()).setStepExecTime(0L); // Clear the timer
	}

	@Override
	public String localizedCurrentStepName(GWLanguage language) {
		final String step = this.getOwner().getCurrentStep();
		// A workflow with no current step yields null. A null language is resolved later in
		// localizedStepName.
		return step == null ? null : this.getOwner().localizedStepName(step, language);
	}

	@Override
	public String localizedCurrentStepName() {
		// Passes null so the current locale provider's language is used.
		return this.getOwner().localizedCurrentStepName(null);
	}

	@Override
	public String localizedPreviousStepName(GWLanguage language) {
		final String step = this.getOwner().getPreviousStep();
		// Same as the current-step variant but for the step recorded by goToStep().
		return step == null ? null : this.getOwner().localizedStepName(step, language);
	}

	@Override
	public String localizedPreviousStepName() {
		return this.getOwner().localizedPreviousStepName(null);
	}

	@Override
	public String localizedStepName(String stepId) {
		// The cast picks the language overload; a null language means the current language.
		return this.getOwner().localizedStepName(stepId, (GWLanguage) null);
	}

	@Override
	public String localizedStepName(String stepId, GWLanguage language) {
		// Only a null stepId returns null. A missing process or step returns a readable "not
		// found" text built from subtype, version and step id instead.
		if (stepId == null) {
			return null; // early return
		}
		if (language == null) {
			language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
		}

		// The process is looked up by the engine for this workflow's subtype and version.
		final WorkflowProcess process = getWorkflowProcess();
		if (process == null) {
			return gw.api.locale.DisplayKey.get("Java.Workflow.Definition.NotFound", this.getOwner().getSubtype()
					.getDisplayName(), this.getOwner().getProcessVersion());
		}
		final WorkflowStep step = process.getStep(stepId);
		if (step == null) {
			return gw.api.locale.DisplayKey.get("Java.Workflow.Step.Definition.NotFound", this.getOwner().getSubtype()
					.getDisplayName(), this.getOwner().getProcessVersion(), stepId);
		}
		return step.getLocalizedName(language);
	}

	@Override
	public String localizedBranchName(String stepId, String branchId) {
		return this.getOwner().localizedBranchName(stepId, branchId, (GWLanguage) null);
	}

	/**
	 * Resolves a branch label: a trigger branch uses its trigger key's display name; a branch
	 * whose id equals its next step uses that step's localized name; otherwise the raw branchId is
	 * returned. Example: branch "Review" leading to step "Review" shows step Review's localized
	 * name.
	 */
	@Override
	public String localizedBranchName(String stepId, String branchId, GWLanguage language) {
		if (stepId == null) {
			return null; // early return
		}

		// Don't check for branchId == null.

		final WorkflowProcess process = getWorkflowProcess();
		if (process == null) {
			return gw.api.locale.DisplayKey.get("Java.Workflow.Definition.NotFound", this.getOwner().getSubtype()
					.getDisplayName(), this.getOwner().getProcessVersion());
		}
		final WorkflowStep step = process.getStep(stepId);
		if (step == null) {
			return gw.api.locale.DisplayKey.get("Java.Workflow.Step.Definition.NotFound", this.getOwner().getSubtype()
					.getDisplayName(), this.getOwner().getProcessVersion(), stepId);
		}

		// An unknown branch (or a null branchId, if getBranch finds nothing for it) returns null,
		// unlike the "not found" texts for process and step.
		final WorkflowBranch branch = step.getBranch(branchId);
		if (branch == null) {
			return null;
		}

		// The language is resolved only once a branch is found, so the early returns never consult
		// the locale provider.
		if (language == null) {
			language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
		}

		if (branch instanceof WorkflowTrigger) {
			return ((WorkflowTrigger) branch).getKey().getDisplayName(language);
		} else if (branch.getId().equals(branch.getNextStep())) {
			return this.getOwner().localizedStepName(branch.getNextStep(), language);
		} else {
			return branchId;
		}
	}

	@Override
	public boolean hasOpenActivities() {
		// Stops at the first OPEN activity. Any other status counts as not open.
		final Activity[] activities = this.getOwner().getActivities();
		for (final Activity activity : activities) {
			if (ActivityStatus.TC_OPEN.equals(activity.getStatus())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void skipAndDetachActivities() {
		final Activity[] activities = this.getOwner().getActivities();
		// OPEN activities are marked SKIPPED. Every activity, whatever its status, loses its link
		// to this workflow.
		for (final Activity activity : activities) {
			if (ActivityStatus.TC_OPEN.equals(activity.getStatus())) {
				activity.setStatus(ActivityStatus.TC_SKIPPED);
			}
			InternalMethods.asActivityInternal(activity).setWorkflow(null);
		}
	}

	@Override
	public Activity newActivity(ActivityPattern pattern) {
		// Same as newNotification but also attaches the activity to this workflow's activities.
		// newNotification leaves it unlinked.
		final Activity activity = newNotification(pattern);
		InternalMethods.asWorkflowInternal(this.getOwner()).addToActivities(activity);
		return activity;
	}

	@Override
	public Activity newNotification(ActivityPattern pattern) {
		// Priority and type are copied from the pattern at creation; pattern must not be null
		// because it is dereferenced.
		final Activity activity = new Activity(this.getOwner().getBundle());
		activity.setActivityPattern(pattern);
		activity.setPriority(pattern.getPriority());
		activity.setType(pattern.getType());
		return activity;
	}

	/**
	 * Create a new message having the specified recipient and using the specified event name template of this
	 * workflow. The newly created message is set as the active message for this workflow.
	 *
	 * @param destID    The destination ID.
	 * @param eventName The event name.
	 * @return The newly created message.
	 */
	@Override
	public Message createMessage(int destID, String eventName) {
		// The primary object comes from getMessagePrimaryObject(), which is null in this class.
		final EventDescriptor eventDescriptor = new EventDescriptor(eventName, getMessagePrimaryObject());

		final Message message = PLDependencies.getMessageGenerator().createMessage(destID, eventDescriptor,
				this.getOwner().getBundle());

		InternalMethods.asWorkflowInternal(this.getOwner()).setMessage(message);
		// Clearing the history makes waitingForMessageReply() true until a reply history is set.
		InternalMethods.asWorkflowInternal(this.getOwner()).setMessageHistory(null);

		return message;
	}

	@Override
	public boolean waitingForMessageReply() {
		// True when no message history ID is stored. While a new history is pending the ID is 0,
		// so this returns false.
		return InternalMethods.asWorkflowInternal(this.getOwner()).getMessageHistoryID() == null;
	}

	/**
	 * Hook for the message's primary object; this class supplies none.
	 */
	protected KeyableBean getMessagePrimaryObject() {
		return null;
	}

	@Override
	public boolean isTriggerAvailable(WorkflowTriggerKey triggerKey) {
		// A non-throwing version of invokeTrigger's checks. It needs ACTIVE state, the engine's
		// approval, and either no trigger recorded yet or the same key. A null key fails ArgCheck.
		ArgCheck.nonNull(triggerKey, "triggerKey");
		// must be active to support triggers
		if (!WorkflowState.TC_ACTIVE.equals(this.getOwner().getState())) {
			return false;
		}
		if (!PLDependencies.getWorkflowEngine().isTriggerAvailable(this.getOwner(), triggerKey)) {
			return false;
		}
		if (this.getOwner().getTriggerInvoked() != null && !this.getOwner().getTriggerInvoked().equals(triggerKey)) {
			return false;
		}
		return true;
	}

	@Override
	public void invokeTrigger(WorkflowTriggerKey triggerKey) {
		// Defaults to synchronous advancement.
		this.getOwner().invokeTrigger(triggerKey, true);
	}

	@Override
	public void invokeTrigger(WorkflowTriggerKey triggerKey, boolean synchronous) {
		ArgCheck.nonNull(triggerKey, "triggerKey");

		PLLoggerCategory.SERVER_WORKFLOW.trace("Invoking trigger " + triggerKey + " on workflow " + this.getOwner().getSubtype()
				+ ":" + this.getOwner().getPublicID() + " with synchronous = " + synchronous);

		// ERROR, SUSPENDED and COMPLETED each fail with their own message before the engine is
		// asked about availability.
		if (WorkflowState.TC_ERROR.equals(this.getOwner().getState())) {
			throw new WorkflowTriggerUnavailableException("Cannot invoke a trigger on a Workflow in Error state (wf type="
					+ this.getOwner().getSubtype() + ")");
		}

		if (WorkflowState.TC_SUSPENDED.equals(this.getOwner().getState())) {
			throw new WorkflowTriggerUnavailableException("Cannot invoke a trigger on a Workflow in Suspended state (wf type="
					+ this.getOwner().getSubtype() + ")");
		}

		if (WorkflowState.TC_COMPLETED.equals(this.getOwner().getState())) {
			throw new WorkflowTriggerUnavailableException("Cannot invoke a trigger on a Workflow in Completed state (wf type="
					+ this.getOwner().getSubtype() + ")");
		}

		if (!WorkflowState.TC_ACTIVE.equals(this.getOwner().getState())) {
			PLLoggerCategory.SERVER_WORKFLOW
					.trace("Not invoking workflow trigger: state is " + this.getOwner().getState());
		}

		// Availability for the current step is left to the engine's check.
		PLDependencies.getWorkflowEngine().checkTriggerAvailable(this.getOwner(), triggerKey);

		// Invoking the same key again is accepted; a different key while one is recorded is
		// refused.
		if (this.getOwner().getTriggerInvoked() != null && !this.getOwner().getTriggerInvoked().equals(triggerKey)) {
			throw new WorkflowTriggerUnavailableException("Cannot invoke trigger \"" + triggerKey
					+ "\": already have trigger \"" + this.getOwner().getTriggerInvoked() + "\"");
		}

		// Recorded before advancing so the engine sees which trigger fired. The asynchronous path
		// goes through advance(), which only queues a work item.
		InternalMethods.asWorkflowInternal(this.getOwner()).setTriggerInvoked(triggerKey);
		if (synchronous) {
			advanceSynchronously();
		} else {
			this.getOwner().advance();
		}
	}

	/**
	 * Java monitors are reentrant, so a nested call on the same thread is not blocked by
	 * synchronized. The _advancingInEngine flag stops that recursion and logs it instead.
	 */
	@Override
	public synchronized void advanceSynchronously() {
		if (WorkflowState.TC_ACTIVE.equals(this.getOwner().getState()) && !_advancingInEngine) {
			try {
				_advancingInEngine = true;
				PLDependencies.getWorkflowEngine().advanceWorkflow(this.getOwner());
			} finally {
				_advancingInEngine = false;
			}
		} else {
			PLLoggerCategory.SERVER_WORKFLOW.info("Asked to advance an external or non active workflow "
					+ this.getOwner().getSubtype() + ":" + this.getOwner().getPublicID() + " in state = "
					+ this.getOwner().getState());
		}
	}

	@Override
	public Workflow createSubFlow(typekey.Workflow type) {
		return this.getOwner().createSubFlow(type, null);
	}

	@Override
	public Workflow createSubFlow(typekey.Workflow type, Integer version) {
		// Instantiates a linked child and starts it at once through the engine's synchronous
		// start, using the given version or null.
		Workflow workflow = this.getOwner().instantiateSubFlow(type);
		workflow.start(version);
		return workflow;
	}

	@Override
	public Workflow instantiateSubFlow(typekey.Workflow type) {
		IEntityType workflowEntityType = type.getEntityIntrinsicType();
		// Abstract workflow types cannot be instantiated, so they are rejected before any bean is
		// created.
		if (workflowEntityType.isAbstract()) {
			throw new IllegalArgumentException("Cannot create a subflow that is abstract, type=" + type);
		}
		Workflow workflow = (Workflow) this.getOwner().getBundle().newBeanInstance(workflowEntityType);
		// The caller link is what getSubFlows() later queries on.
		InternalMethods.asWorkflowInternal(workflow).setCaller(this.getOwner());

		// Set the context values on the subflow

		// First get the most restrictive common type between the parent and new Workflow types
		IEntityType commonType = BeanProxy.getCommonType(this.getOwner().getIntrinsicType(), workflowEntityType);

		// Iterate over the properties looking for links
		final Iterator<IEntityPropInfoInternal> i = InternalMethods.asIEntityTypeInternal(commonType).getDMFileProperties();
		while (i.hasNext()) {
			IEntityPropInfoInternal info = i.next();
			if (info.isLink() && !info.asLink().isVirtual()) {
				// Copies the parent's raw stored value for each non-virtual link the two types
				// share. Example: if both inherit a link property from a common supertype, the
				// child points to the same target as the parent.
				workflow.setFieldValue(info, this.getRawFieldValue(info));
			}
		}

		return workflow;
	}

	@Override
	public Workflow[] getSubFlows() {
		// Finds workflows whose caller is this owner and adds each into the owner's bundle, so the
		// returned beans belong to the same bundle.
		Query<Workflow> query = new QueryImpl<Workflow>(Workflow.TYPE.get());
		query.getPrimaryTableObject()
				.getRestriction()
				.compareEquals(Workflow.CALLER_PROP.get(), this.getOwner(), true);
		List<Workflow> subFlows = new ArrayList<Workflow>();
		for (Workflow workflow : query.getProcessor()) {
			subFlows.add(getOwner().getBundle().add(workflow));
		}
		return subFlows.toArray(new Workflow[subFlows.size()]);
	}

	@Override
	public WorkflowLogEntry log(String summary, String description) {
		// The plain variants always write a log entry.
		return logInternal(summary, description);
	}

	@Override
	public WorkflowLogEntry logDebug(String summary, String description) {
		// The debug variants write only when WorkflowLogDebug is enabled and otherwise return
		// null, so callers must handle null.
		if (PLConfigParameters.WorkflowLogDebug.getValue()) {
			return logInternal(summary, description);
		}
		return null;
	}

	private WorkflowLogEntry logInternal(String summary, String description) {
		// Routed through the owner with no display key or argument.
		return this.getOwner().logText(null, null, summary, description);
	}

	@Override
	public WorkflowLogEntry logText(final DisplayKey key, final Integer arg, String summary, String description) {
		return logTextInternal(key, arg, summary, description);
	}

	@Override
	public WorkflowLogEntry logTextDebug(final DisplayKey key, final Integer arg, String summary, String description) {
		WorkflowLogEntry entry = null;
		if (PLConfigParameters.WorkflowLogDebug.getValue()) {
			entry = logTextInternal(key, arg, summary, description);
		}
		return entry;
	}

	private WorkflowLogEntry logTextInternal(final DisplayKey key, final Integer arg, String summary, String description) {

		// Column lengths are read from the entity metadata so text can be cut to fit.
		final int maxSummaryLength = DataTypes.get(WorkflowTextLog.SUMMARY_PROP.get()).asConstrainedDataType()
				.getLength(null, WorkflowTextLog.SUMMARY_PROP.get());
		final int maxDescLength = DataTypes.get(WorkflowTextLog.DESCRIPTION_PROP.get()).asConstrainedDataType()
				.getLength(null, WorkflowTextLog.DESCRIPTION_PROP.get());

		PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + this.getOwner().getPublicID() + " ("
				+ this.getOwner().getSubtype() + "): " + summary);

		// Add to log
		final Integer oldCounter = this.getOwner().getLogEntryCounter();
		// A null counter counts as 0. The entry takes the old value and the counter moves on:
		// counter 4 gives sort order 4 and stores 5.
		final int counterValue = oldCounter == null ? 0 : oldCounter.intValue();
		InternalMethods.asWorkflowInternal(this.getOwner()).setLogEntryCounter(StaticInt.get(counterValue + 1));
		final WorkflowTextLog logEntry = new WorkflowTextLog(this.getOwner().getBundle());
		final String value = (key != null ? key.getTag() : null);
		InternalMethods.asWorkflowTextLogInternal(logEntry).setDisplayKey(value);
		InternalMethods.asWorkflowTextLogInternal(logEntry).setArgument(arg);
		// abbreviate keeps null as null and cuts long text with an ellipsis. Example: with limit
		// 10, "abcdefghijklmn" becomes "abcdefg...".
		InternalMethods.asWorkflowTextLogInternal(logEntry).setSummary(StringUtils.abbreviate(summary, maxSummaryLength));
		InternalMethods.asWorkflowTextLogInternal(logEntry).setDescription(StringUtils.abbreviate(description, maxDescLength));
		InternalMethods.asWorkflowTextLogInternal(logEntry).setLogDate(this.getOwner().getDateTime());

		logEntry.setSortOrder(StaticInt.get(counterValue));

		InternalMethods.asWorkflowInternal(this.getOwner()).addToLog(logEntry);
		return logEntry;
	}

	@Override
	public WorkflowLogEntry logAction(final DisplayKey key, final Integer argument) {
		return logActionInternal(key, argument);
	}

	@Override
	public WorkflowLogEntry logActionDebug(final DisplayKey key, final Integer argument) {
		WorkflowLogEntry entry = null;
		if (PLConfigParameters.WorkflowLogDebug.getValue()) {
			entry = logActionInternal(key, argument);
		}
		return entry;
	}

	private WorkflowLogEntry logActionInternal(final DisplayKey key, final Integer argument) {
		// Tags the entry with the workflow's current step and action.
		return this.getOwner().logAfterAction(this.getOwner().getCurrentStep(), this.getOwner().getCurrentAction(),
				key, argument);
	}

	@Override
	public WorkflowLogEntry logUser(User user, final DisplayKey key, final Integer argument) {
		return logUserInternal(user, key, argument);
	}

	@Override
	public WorkflowLogEntry logUserDebug(User user, final DisplayKey key, final Integer argument) {
		WorkflowLogEntry entry = null;
		if (PLConfigParameters.WorkflowLogDebug.getValue()) {
			entry = logUserInternal(user, key, argument);
		}
		return entry;
	}

	private WorkflowLogEntry logUserInternal(User user, final DisplayKey key, final Integer argument) {
		// key must not be null; its tag is read here and stored on the entry.
		PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + this.getOwner().getPublicID() + " ("
				+ this.getOwner().getSubtype() + "): " + key.getTag());

		// Add to log
		final Integer oldCounter = this.getOwner().getLogEntryCounter();
		// Shares logEntryCounter with text and action entries, so all kinds interleave in one sort
		// order.
		final int counterValue = oldCounter == null ? 0 : oldCounter.intValue();
		InternalMethods.asWorkflowInternal(this.getOwner()).setLogEntryCounter(StaticInt.get(counterValue + 1));
		final WorkflowUserLog logEntry = new WorkflowUserLog(this.getOwner().getBundle());
		InternalMethods.asWorkflowUserLogInternal(logEntry).setDisplayKey(key.getTag());
		InternalMethods.asWorkflowUserLogInternal(logEntry).setArgument(argument);
		InternalMethods.asWorkflowUserLogInternal(logEntry).setLogDate(this.getOwner().getDateTime());

		logEntry.setSortOrder(StaticInt.get(counterValue));
		InternalMethods.asWorkflowUserLogInternal(logEntry).setuser(user);
		InternalMethods.asWorkflowInternal(this.getOwner()).addToLog(logEntry);
		return logEntry;
	}

	@Override
	public WorkflowLogEntry logAfterAction(final String stepId, final WorkflowActionType action, final DisplayKey key,
			final Integer argument) {
		return logAfterActionInternal(stepId, action, key, argument);
	}

	@Override
	public WorkflowLogEntry logAfterActionDebug(final String stepId, final WorkflowActionType action,
			final DisplayKey key, final Integer argument) {
		WorkflowLogEntry entry = null;
		if (PLConfigParameters.WorkflowLogDebug.getValue()) {
			entry = logAfterActionInternal(stepId, action, key, argument);
		}
		return entry;
	}

	private WorkflowLogEntry logAfterActionInternal(final String stepId, final WorkflowActionType action, final DisplayKey key,
			final Integer argument) {
		// Like logUserInternal, key must be non-null because its tag is used.
		PLLoggerCategory.SERVER_WORKFLOW.debug("Workflow " + this.getOwner().getPublicID() + " ("
				+ this.getOwner().getSubtype() + "): " + key.getTag());

		// Add to log
		final Integer oldCounter = this.getOwner().getLogEntryCounter();
		final int counterValue = oldCounter == null ? 0 : oldCounter.intValue();
		InternalMethods.asWorkflowInternal(this.getOwner()).setLogEntryCounter(StaticInt.get(counterValue + 1));
		final WorkflowActionLog logEntry = new WorkflowActionLog(this.getOwner().getBundle());
		InternalMethods.asWorkflowActionLogInternal(logEntry).setStepId(stepId);
		InternalMethods.asWorkflowActionLogInternal(logEntry).setAction(action);
		InternalMethods.asWorkflowActionLogInternal(logEntry).setDisplayKey(key.getTag());
		InternalMethods.asWorkflowActionLogInternal(logEntry).setArgument(argument);
		InternalMethods.asWorkflowActionLogInternal(logEntry).setLogDate(this.getOwner().getDateTime());

		logEntry.setSortOrder(StaticInt.get(counterValue));

		InternalMethods.asWorkflowInternal(this.getOwner()).addToLog(logEntry);
		return logEntry;
	}

	@Override
	public WorkflowLogEntry[] getOrderedLogEntries() {
		// Sorts the array from getLog in place by ascending sortOrder and returns that same array.
		WorkflowLogEntry[] entries = this.getOwner().getLog();
		Arrays.sort(entries, ComparatorUtils.transformedComparator(ComparatorUtils.naturalComparator(),
				new EntityPropertyTransformer(WorkflowLogEntry.SORTORDER_PROP.get())));

		return entries;
	}

	@Override
	public boolean isActive() {
		final WorkflowState state = this.getOwner().getState();
		// True for ACTIVE, ERROR and SUSPENDED; false for COMPLETED, null or any other state.
		return WorkflowState.TC_ACTIVE.equals(state) || WorkflowState.TC_ERROR.equals(state)
				|| WorkflowState.TC_SUSPENDED.equals(state);
	}

	/**
	 * Get the (single) active WorkItem for this workflow <b>if running and non-new</b>.
	 *
	 * @return null if no active workitem found, or the (single) active workitem if one is found.
	 */
	@Override
	public WorkflowWorkItem getActiveWorkflowWorkItem() {
		// Workflows with a temporary ID are not in the database yet, so no query is run for them.
		// Non-ACTIVE workflows also report none.
		if (!this.getOwner().getID().isTemporary() && WorkflowState.TC_ACTIVE.equals(this.getOwner().getState())) {
			final Query workItemQuery = new QueryImpl(WorkflowWorkItem.TYPE.get());
			workItemQuery.getPrimaryTableObject()
					.getRestriction()
					.compareEquals(WorkflowWorkItem.WORKFLOW_PROP.get(), this.getOwner().getID(), true);
			// don't find errored WorkItems
			workItemQuery.getPrimaryTableObject()
					.getRestriction()
					.compare(WorkflowWorkItem.STATUS_PROP.get(), Relop.NE_RELOP, WorkItemStatusType.TC_FAILED, false);
			final IQueryBeanResult processor = workItemQuery.getProcessor();
			// Page size 1 and bypassing the global cache make the lookup read current rows for a
			// single item.
			processor.setPageSize(1);
			processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
			return (WorkflowWorkItem) processor.getAtMostOneRow();
		}
		return null;
	}

	@Override
	public IQueryBeanResult<WorkflowWorkItem> findWorkflowWorkItems() {
		// Unlike getActiveWorkflowWorkItem, this returns items of every status, failed ones
		// included, regardless of workflow state. An unsaved workflow gets an empty result.
		if (!this.getOwner().getID().isTemporary()) {
			final Query<WorkflowWorkItem> workItemQuery = new QueryImpl<WorkflowWorkItem>(WorkflowWorkItem.TYPE
					.get());
			workItemQuery.getPrimaryTableObject()
					.getRestriction()
					.compareEquals(WorkflowWorkItem.WORKFLOW_PROP.get(), this.getOwner().getID(), true);
			return workItemQuery.getProcessor();
		} else {
			return new EmptyQueryProcessor<WorkflowWorkItem>(WorkflowWorkItem.TYPE.get());
		}
	}

	private boolean hasActiveWorkItems() {
		// Goes through the owner so the active-item query rules above apply.
		WorkflowWorkItem item = this.getOwner().getActiveWorkflowWorkItem();
		return item != null;
	}

	private WorkflowProcess getWorkflowProcess() {
		return PLDependencies.getWorkflowEngine().getWorkflowProcess(this.getOwner());
	}

	@Override
	public MessageHistory getMessageHistory() {
		final Long id = this.getOwner().getMessageHistoryID();
		// The stored ID encodes three cases: null or negative means no history; 0 means a new
		// history not yet saved, held in _messageHistory; positive means load by key from this
		// bundle.
		if (id != null && id >= 0) {
			if (id == 0) {
				return _messageHistory;
			}

			final Key key = new Key(MessageHistory.TYPE.get(), id);
			return (MessageHistory) this.getBundle().loadBean(key);
		}
		return null;
	}

	// transient reference to a new, not yet persisted message history
	private MessageHistory _messageHistory;

	@Override
	public void setMessageHistory(final MessageHistory message) {
		// Clearing resets both the transient reference and the stored ID.
		if (message == null) {
			_messageHistory = null;
			InternalMethods.asWorkflowInternal(this.getOwner()).setMessageHistoryID(null);
		} else if (message.isNew()) {
			_messageHistory = message;

			// If MessageHistory is new set the messageHistoryID to the temporary value 0 and add a bundle
			// transaction callback that resolves the MessageHistory ID once IDs are set; otherwise null.
			this.getBundle().addBundleTransactionCallback(new AbstractBundleTransactionCallback() {
				@Override
				public void afterSetIds(final Bundle bundle) {
					// If the ID is resolved, set it, otherwise null.
					if (message.getID().getValue() > 0) {
						InternalMethods.asWorkflowInternal(WorkflowImpl.this.getOwner()).setMessageHistoryID(message.getID().getValue());
					} else {
						InternalMethods.asWorkflowInternal(WorkflowImpl.this.getOwner()).setMessageHistoryID(null);
					}

					// Drops the transient reference so later reads load the history by key.
					_messageHistory = null;

					super.afterSetIds(bundle);
				}
			});
			// The placeholder 0 makes getMessageHistory() return the transient object until IDs
			// are set.
			InternalMethods.asWorkflowInternal(this.getOwner()).setMessageHistoryID((long) 0);
		} else {
			// An existing history is linked straight away by its ID.
			InternalMethods.asWorkflowInternal(this.getOwner()).setMessageHistoryID(message.getID().getValue());
		}
	}

}
