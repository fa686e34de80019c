package com.elnovio.pl.system.workflow.engine;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.WorkflowInfiniteLoopException;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTriggerUnavailableException;

import java.util.Collection;

import typekey.Workflow;
import typekey.WorkflowHandler;
import typekey.WorkflowTriggerKey;

/**
 * Interface to the internal workflow engine.
 */
public interface WorkflowEngine extends Startable {

  /**
   * Reloads all workflow xml definition files.
   * Optionally verifies them.
   */
  void reload(boolean verify);

  /**
   * Returns true if the last call of verify() had no errors.  Otherwise
   * returns false.
   */
  boolean verificationSucceeded();

  /**
   * Returns a string with the list of the errors from the last call to
   * verify().
   */
  String getErrors(String delimiter);

  /**
   * Returns the WorkflowHandler responsible for a Workflow with the
   * given WorkflowType.  For internal workflows, always returns TC_INTERNAL.
   */
  WorkflowHandler getWorkflowHandler(Workflow workflowType) throws IllegalArgumentException;

  /**
   * Prepares the Workflow for creation, starts and runs it until it is complete.
   * Assumes that this Workflow is still in the Create phase
   */
  void startWorkflow(entity.Workflow workflow);

  /**
   * Prepares the Workflow for creation, then starts it in a separate thread and returns.
   * Assumes that this Workflow is still in the Create phase
   */
  void startWorkflowAsynchronously(entity.Workflow workflow);

  /**
   * Runs the Workflow for one step, or until it completes.
   */
  void advanceWorkflow(entity.Workflow workflow) throws WorkflowInfiniteLoopException;

  /**
   * Test whether the given Trigger (specified by keycode) is available
   * on the current Step of this workflow.
   *
   * @return the availability of the given trigger.  If the trigger is not available on the current step, returns
   * false.
   */
  boolean isTriggerAvailable(entity.Workflow workflow, WorkflowTriggerKey triggerKey);

  /**
   * Test whether the given Trigger (specified by keycode) is available
   * on the current Step of this workflow.  Throws a WorkflowTriggerUnavailableException if the trigger is not
   * available on the current step or if the trigger itself is not available. Returns silently if the trigger
   * is available.
   */
  void checkTriggerAvailable(entity.Workflow workflow, WorkflowTriggerKey triggerKey) throws WorkflowTriggerUnavailableException;

  /**
   * Returns the WorkflowProcess matching the subtype and process version of the given workflow.
   */
  WorkflowProcess getWorkflowProcess(entity.Workflow workflow);

  /**
   * Returns the WorkflowProcess for the given WorkflowSubtype and process version.
   */
  WorkflowProcess getWorkflowProcessByVersion(Workflow workflowType, Integer processVersion);

  /**
   * Returns the values from all the WorkflowConfig objects known to this engine.
   */
  Collection<WorkflowProcess> getAllProcesses();

  /**
   * Sets the process version on the given workflow if unset, and
   * performs its start action.
   */
  void initializeWorkflowForStart(entity.Workflow workflow);
}
