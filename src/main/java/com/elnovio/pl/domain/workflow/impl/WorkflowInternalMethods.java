/*
 * Declares the workflow operations marked INTERNAL on top of the public workflow methods:
 * lifecycle changes (start, complete, suspend, resume), moving between steps and timing them,
 * creating activities, notifications and messages, and writing and reading log entries.
 */
package com.elnovio.pl.domain.workflow.impl;

import com.elnovio.pl.domain.workflow.WorkflowPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.Activity;
import entity.ActivityPattern;
import entity.Message;
import entity.User;
import entity.WorkflowLogEntry;

import typekey.WorkflowActionType;
import typekey.WorkflowHandler;

@EntityInterface(InterfaceVisibility.INTERNAL)
@SuppressWarnings({"UnusedDeclaration"})
public interface WorkflowInternalMethods extends WorkflowPublicMethods {

  /**
   * Complete a successful workflow
   */
  public void complete();
  /**
   * Suspends this workflow.
   */
  public void suspend();    
  public void resume();    
  public void startStepTimerIfNotRunning();
  public void stopStepTimer();
  public void recordStepStats();

  /**
   * Move the workflow to a different step.
   */
  public void goToStep(String step);

  public Activity newActivity(ActivityPattern pattern);
  public Activity newNotification(ActivityPattern pattern);
  public boolean hasOpenActivities();
  public void skipAndDetachActivities();

  public Message createMessage(int messageClass, String destinationName);

   // With no modifier this is still public, as every interface method is.
   boolean waitingForMessageReply();

   /**
   * Run step processing immediately on this thread.
   */
  public void advanceSynchronously();

  // Each log method returns a WorkflowLogEntry; the variants differ in their inputs: free text, a
  // display key with an optional argument, a user, or a step name and action.
  public WorkflowLogEntry logDebug(String summary, String details);
  public WorkflowLogEntry logTextDebug(DisplayKey displayKey, Integer argument, String summary, String details);
  public WorkflowLogEntry logActionDebug(DisplayKey displayKey, Integer argument);
  public WorkflowLogEntry logUserDebug(User user, DisplayKey displayKey, Integer argument);
  public WorkflowLogEntry logAfterActionDebug(String stepName, WorkflowActionType action, DisplayKey displayKey, Integer argument);
  public WorkflowLogEntry[] getOrderedLogEntries();
  // Together with start, lets internal callers check and launch a workflow with a handler and an
  // optional caller id.
  public boolean isActive();
  public void start(WorkflowHandler handler, Integer callerID);
}
