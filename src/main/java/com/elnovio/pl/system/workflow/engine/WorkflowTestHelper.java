/*
 * Lets test code drive and check one Workflow. The static lastWorkflow, set through
 * setLastWorkflow, is copied into each new helper when it is constructed, so it must be set before
 * the helper is built. Every public method first calls getWorkflow, which reloads the workflow
 * into a fresh bundle and moves to its caller workflow when one is recorded. The verify methods
 * return null on success or a message describing the mismatch. invokeTrigger, passTime and setTime
 * change the workflow and commit its bundle.
 */
package com.elnovio.pl.system.workflow.engine;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.Workflow;

import gw.pl.persistence.core.Key;

import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

import typekey.WorkflowTriggerKey;

public class WorkflowTestHelper {

  private Workflow _workflow;
  /**
   * Static, so it is shared by every helper instance; a helper only reads it in its constructor.
   */
  static Workflow lastWorkflow;

  public static void setLastWorkflow(Workflow _lastWorkflow) {
    lastWorkflow = _lastWorkflow;
  }

  public WorkflowTestHelper() {
    // Takes a snapshot, so a later setLastWorkflow call does not change an existing helper;
    // getWorkflow may still replace this field with a reloaded or caller workflow.
    _workflow = lastWorkflow;
  }

  public String verifyStarted(String workflowType) {
    Workflow workflow = getWorkflow();
    // Matches when the expected type equals either the subtype code or its unlocalized name; the
    // failure message reports only the code.
    if (!(workflowType.equals(workflow.getSubtype().getCode())
        || workflowType.equals(workflow.getSubtype().getUnlocalizedName()))) {
        return "Expected a Workflow of type \"" + workflowType + "\" but was of type \"" + workflow.getSubtype().getCode() + "\"";
    }
    return null;
  }
  
  /**
   * Each call builds a new bundle and reassigns _workflow, so once a caller is found the helper
   * keeps pointing at that caller. For example, a child with caller C returns C on the first call,
   * and C (or C's own caller) on later calls.
   */
  private Workflow getWorkflow() {
    if (_workflow==null) {
      throw new IllegalArgumentException("No Workflow to get");
    }
  
    //if the workflow has no bundle, load it by id
    EntityBundleImpl bundle = new EntityBundleImpl();
    // The ID is read before any reload, so both loads below use the original workflow's ID.
    Key workflowId = _workflow.getID();
    if(_workflow.getBundle() == null) {
      _workflow = (Workflow) bundle.loadBean(workflowId);
    }
    //check if _workflow has parent and load parent instead
    final Key callerId = InternalMethods.asWorkflowInternal(_workflow).getCallerID();
    // This runs even when the bean was just loaded, so the returned workflow always belongs to the
    // new bundle, which the mutating methods later commit.
    _workflow = (Workflow) bundle.loadBean(callerId == null ? workflowId : callerId);
    return _workflow;
  }
  
  public String verifyOnStep(String workflowStep) {
    Workflow workflow = getWorkflow();
    // ObjectUtils.equals treats two nulls as equal, so an expected null step matches a workflow
    // that has no current step.
    if (!ObjectUtils.equals(workflow.getCurrentStep(),workflowStep)) {
      return "Expected Workflow to be on step \"" + workflowStep + "\" but was on step \"" + workflow.getCurrentStep() + "\"";
    }

    return null;
  }

  public void invokeTrigger(String triggerId) {
    WorkflowTriggerKey workflowTriggerKey = stringToTrigger(triggerId);
    
    Workflow workflow = getWorkflow();
    workflow.invokeTrigger(workflowTriggerKey);
    // Commits the bundle that getWorkflow loaded the workflow into, so the trigger's effects are
    // stored.
    workflow.getBundle().commit();
  }

  private WorkflowTriggerKey stringToTrigger(String triggerId) {
    WorkflowTriggerKey trigger = WorkflowTriggerKey.getTypeKey(triggerId);
    // An unknown code makes getTypeKey return null here, and this check turns that into an
    // immediate error before any workflow is loaded.
    if (trigger==null) {
      throw new IllegalArgumentException("Non-existent trigger ID \"" + triggerId + "\"; ID should be a typecode in the WorkflowTriggerKey typelist");
    }
    return trigger;
  }

  public String verifyTriggerAvailable(String triggerId) {
    WorkflowTriggerKey workflowTriggerKey = stringToTrigger(triggerId);

    Workflow workflow = getWorkflow();
    if (!workflow.isTriggerAvailable(workflowTriggerKey)) {
      return "Expected Workflow (step=\"" + workflow.getCurrentStep() + "\") to have available trigger \"" + triggerId + "\", but was unavailable.";
    }
    return null;
  }

  public String verifyTriggerUnavailable(String triggerId) {
    WorkflowTriggerKey workflowTriggerKey = stringToTrigger(triggerId);

    Workflow workflow = getWorkflow();
    if (workflow.isTriggerAvailable(workflowTriggerKey)) {
      return "Expected Workflow (step=\"" + workflow.getCurrentStep() + "\") not to have available trigger \"" + triggerId + "\", but was available.";
    }
    return null;
  }
  
  public void passTime(String timeDelta) {
    Workflow workflow = getWorkflow();
    // The workflow must already have a test time; a null value would fail on getTime below.
    Date testTime = workflow.getTestTime();

    // The parsed duration is multiplied by 1000L in long arithmetic and added to the millisecond
    // time; a parsed value of 90 adds 90000.
    long deltaSeconds = DateTimeUtil.parseTimeDurationSpec(timeDelta) * 1000L;
    Date newTime = new Date(testTime.getTime() + deltaSeconds);

    // The new test time is set before advancing, so the synchronous advance runs with it in place.
    InternalMethods.asWorkflowInternal(workflow).setTestTime(newTime);
    
    //Advance the workflow and commit the bundle so that the changes are stored in the database.
    
    InternalMethods.asWorkflowInternal(workflow).advanceSynchronously();
    workflow.getBundle().commit();
  }
  
  /**
   * Sets an absolute test time, unlike passTime, which adds a duration to the current one; the
   * advance and commit that follow are the same.
   */
  public void setTime(Date newTime) {
    Workflow workflow = getWorkflow();
    InternalMethods.asWorkflowInternal(workflow).setTestTime(newTime);
    
    //Advance the workflow and commit the bundle so that the changes are stored in the database.
    
    InternalMethods.asWorkflowInternal(workflow).advanceSynchronously();
    workflow.getBundle().commit();
  }
}
