package com.elnovio.pl.system.workflow;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;
import com.elnovio.pl.system.workflow.gen.WorkflowStubI;
import typekey.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;

import gw.api.database.IQueryBeanResult;
import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;
import java.util.List;

/**
 * Each method's Scriptable modifier sets how far it is exposed. The step timer methods and
 * goToStep carry no modifier at all.
 */
@PublishInGosu()
public interface Workflow extends WorkflowStubI {

  /**
   * Complete the workflow. This must be called for activity workflows.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void complete();

  /**
   * Suspend this workflow and clean up its state as if waiting for an activity or for a message.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void suspend();

  /**
   * Resume this workflow. (Does the appropriate thing from inside an activity or inside a message.)
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void resume();


  /**
   * This is exposed at ALL level. Its synchronous variant, advanceSynchronously, is marked HIDDEN.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void advance();

  /**
   * Get the default locale for the workflow.
   *
   * @return  the language to localize step names for logging and analysis
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ILocale getDefaultLocale();

  /**
   * Get the localized translation for the name of the current (most recently started) step (for logging and analysis).
   *
   * @param locale  the language to translate
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedCurrentStepName(GWLocale locale);

  /**
   * Get the localized translation for the name of the current (most recently started) step using the default locale (for logging and analysis).
   * <p/>
   * Note: To get correct values, the calling thread must have a valid locale set up.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedCurrentStepName();

  /**
   * Get the localized translation for the name of the previous (most recently finished) step (for logging and analysis).
   *
   * @param locale  the language to translate
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedPreviousStepName(GWLocale locale);

  /**
   * Get the localized translation for the name of the previous (most recently finished) step using the default locale (for logging and analysis).
   * <p/>
   * Note: To get correct values, the calling thread must have a valid locale set up.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedPreviousStepName();

  /**
   * Get the localized translation for a step name using the default locale (for logging and analysis).
   *
   * @param step  the step to translate
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedStepName(String step);

  /**
   * Get the localized translation for a step name.
   *
   * @param step    the step to translate
   * @param locale  the language to translate
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedStepName(String step, GWLocale locale);

  /**
   * Localize a (StepName, Branch) pair.
   *
   * @param step   the step to translate
   * @param branch the branch to translate
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String localizedBranchName(String step, String branch);

  /**
   * Localize a (StepName, Branch) pair.
   *
   * @param step   the step to translate
   * @param branch the branch to translate
   * @param locale the locale to localize the names into
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String localizedBranchName(String step, String branch, GWLocale locale);

  /**
   * Get the current date/time.
   * If time effect dating is defined and in-effect then this method will return the time-effect dated time value.
   *
   * @return current logical date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  Date getDateTime();

  /**
   * Timeout counterpart of getAvailableTriggers.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  List<WorkflowTimeout> getAvailableTimeouts();

  /**
   * Get the list of manually invokable triggers.
   *
   * @return list of enabled triggers
   */
  @Scriptable(ScriptabilityModifier.ALL)
  List<WorkflowTriggerKey> getAvailableTriggers();

  /**
   * Start the workflow.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void start();

  /**
   * Start the workflow asynchronously.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void startAsynchronously();

  /**
   * Start the workflow using the given version.
   *
   * @param version the workflow version
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void start(Integer version) throws IllegalArgumentException;

  /**
   * Start the workflow asynchronously using the given version.
   *
   * @param version the workflow version
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void startAsynchronously(Integer version) throws IllegalArgumentException;

  /**
   * By its name, a call while the timer already runs leaves the earlier start in place.
   */
  void startStepTimerIfNotRunning();

  /**
   * Ends the timing begun by startStepTimerIfNotRunning.
   */
  void stopStepTimer();

  void recordStepStats();

  /**
   * Takes the step as a plain string, the same form that localizedStepName(String) translates.
   */
  void goToStep(String step);

  /**
   * newActivity and newNotification both build an ActivityBase from a pattern and are both marked
   * HIDDEN.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  ActivityBase newActivity(ActivityPatternBase pattern);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  ActivityBase newNotification(ActivityPatternBase pattern);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean hasOpenActivities();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void skipAndDetachActivities();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  MessageBase createMessage(int destinationId, String payload);

  /**
   * Pairs with createMessage and reports whether a reply is still awaited.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean waitingForMessageReply();

  /**
   * Answers for one key what getAvailableTriggers lists in full.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  boolean isTriggerAvailable(WorkflowTriggerKey triggerKey);

  @Scriptable(ScriptabilityModifier.ALL)
  void invokeTrigger(WorkflowTriggerKey triggerKey);

  /**
   * Only this overload lets the caller choose synchronous invocation. It is EXTERNAL rather than
   * ALL.
   */
  @Scriptable(ScriptabilityModifier.EXTERNAL)
  void invokeTrigger(WorkflowTriggerKey triggerKey, boolean synchronously);

  /**
   * Synchronous form of advance, marked HIDDEN where advance is ALL.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void advanceSynchronously();

  @Scriptable(ScriptabilityModifier.ALL)
  Workflow[] getSubFlows();

  /**
   * IllegalArgumentException is unchecked, so declaring it forces no handling. The version
   * overload below mirrors start(Integer).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  Workflow createSubFlow(WorkflowIntSubtype subtype) throws IllegalArgumentException;

  @Scriptable(ScriptabilityModifier.ALL)
  Workflow createSubFlow(WorkflowIntSubtype subtype, Integer version) throws IllegalArgumentException;

  /**
   * Declares the same unchecked IllegalArgumentException as createSubFlow.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  Workflow instantiateSubFlow(WorkflowIntSubtype subtype) throws IllegalArgumentException;

  @Scriptable(ScriptabilityModifier.ALL)
  WorkflowLogEntry log(String summary, String description);

  /**
   * The index is a boxed Integer, so callers can pass null. What null then means rests with the
   * implementation.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  WorkflowLogEntry logText(DisplayKey key, Integer index, String summary, String text);

  @Scriptable(ScriptabilityModifier.ALL)
  WorkflowLogEntry logAction(DisplayKey key, Integer index);

  @Scriptable(ScriptabilityModifier.ALL)
  WorkflowLogEntry logUser(UserBase user, DisplayKey key, Integer index);

  @Scriptable(ScriptabilityModifier.ALL)
  WorkflowLogEntry logAfterAction(String step, WorkflowActionType actionType, DisplayKey key, Integer index);

  /**
   * The ordering key is chosen by the implementation, not by this declaration.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  WorkflowLogEntry[] getOrderedLogEntries();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean isActive();

  /**
   * Returns one item, whereas findWorkflowWorkItems queries all items for this workflow.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  WorkflowWorkItem getActiveWorkflowWorkItem();

  @Scriptable(ScriptabilityModifier.ALL)
  IQueryBeanResult<WorkflowWorkItem> findWorkflowWorkItems();

}
