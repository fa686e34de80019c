/*
 * Drives one workflow step by step from tests. The static lastWorkflow is set through
 * setLastWorkflow, and each new helper captures it when constructed. The verify methods return
 * null on success and a failure message otherwise. invokeTrigger, passTime and setTime change the
 * workflow and commit its bundle; the two time methods also advance it synchronously. Every
 * operation first reloads the workflow through getWorkflow, which follows a caller ID to the
 * calling workflow.
 */
package com.elnovio.pl.system.workflow.engine;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;

import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

/**
 * Internal workflow helper to drive a workflow directly through testing.
 */
public class WorkflowTestHelper {
    ///////////////////////////////////////////////////////////////
    //  STATIC VARIABLES
    ///////////////////////////////////////////////////////////////
    static Workflow lastWorkflow;

    ////////////////////////////////////////////////////////////////
    //  INSTANCE VARIABLES
    ////////////////////////////////////////////////////////////////
    private Workflow _workflow;

    ///////////////////////////////////////////////////////////////
    //  CONSTRUCTION
    ///////////////////////////////////////////////////////////////
    public WorkflowTestHelper() {
        // Captured once, so a later setLastWorkflow call does not affect helpers that already
        // exist.
        _workflow = lastWorkflow;
    }

    public static void setLastWorkflow(Workflow lastWorkflow) {
        WorkflowTestHelper.lastWorkflow = lastWorkflow;
    }

    public String verifyStarted(String workflowType) {
        Workflow workflow = getWorkflow();
        // Passes when the name matches either the subtype code or its unlocalized name; the
        // failure message shows only the code.
        if (!workflowType.equals(workflow.getSubtype().getCode()) &&
                !workflowType.equals(workflow.getSubtype().getUnlocalizedName())) {
            return "Expected a Workflow of type \"" + workflowType + "\" but was of type "
                    + "\"" + workflow.getSubtype().getCode() + "\"";
        } else {
            return null;
        }
    }

    private Workflow getWorkflow() {
        // Each call loads into a fresh bundle, so the workflow reflects committed data rather than
        // earlier in-memory state.
        if (_workflow == null) {
            throw new IllegalArgumentException("No Workflow to get");
        }
        // reload the workflow... if it is a child, get it's caller...
        EntityBundleImpl bundle = new EntityBundleImpl();
        Key workflowId = _workflow.getId();
        // A workflow with no bundle is loaded first so its caller ID can be read.
        if (_workflow.getBundle() == null) {
            _workflow = (Workflow) bundle.loadBean(workflowId);
        }
        Key callerId = _workflow.getCallerID();
        // The field is replaced by the caller when one is set, so each call moves one level
        // further up a chain of calling workflows.
        _workflow = (Workflow) bundle.loadBean((callerId == null) ? workflowId : callerId);
        return _workflow;
    }

    public String verifyOnStep(String workflowStep) {
        Workflow workflow = getWorkflow();
        // ObjectUtils.equals treats two nulls as equal, so a null expected step passes when the
        // workflow has no current step.
        if (!ObjectUtils.equals(workflow.getCurrentStep(), workflowStep)) {
            return "Expected Workflow to be on step \"" + workflowStep + "\""
                    + " but was on step \"" + workflow.getCurrentStep() + "\"";
        }
        return null;  // pass
    }

    public void invokeTrigger(String triggerId) {
        WorkflowTriggerKey workflowTriggerKey = stringToTrigger(triggerId);
        Workflow workflow = getWorkflow();
        workflow.invokeTrigger(workflowTriggerKey);
        // Commits the bundle the workflow was just loaded into, saving the effects of the trigger.
        workflow.getBundle().commit();
    }

    private WorkflowTriggerKey stringToTrigger(String triggerId) {
        // Unknown codes give null, which is turned into an IllegalArgumentException.
        WorkflowTriggerKey trigger = WorkflowTriggerKey.getTypeKey(triggerId);
        if (trigger == null) {
            throw new IllegalArgumentException("Non-existent trigger ID \"" + triggerId + "\""
                    + "; ID should be a typecode in the WorkflowTriggerKey " +
                    "typelist");
        }
        return trigger;
    }

    public String verifyTriggerAvailable(String triggerId) {
        WorkflowTriggerKey workflowTriggerKey = stringToTrigger(triggerId);
        Workflow workflow = getWorkflow();
        if (!workflow.isTriggerAvailable(workflowTriggerKey)) {
            return "Expected Workflow (step=\"" + workflow.getCurrentStep() + "\")"
                    + " to have available trigger \"" + triggerId + "\"" + ", but was unavailable.";
        }
        return null;  // pass
    }

    public String verifyTriggerUnavailable(String triggerId) {
        WorkflowTriggerKey workflowTriggerKey = stringToTrigger(triggerId);
        Workflow workflow = getWorkflow();
        if (workflow.isTriggerAvailable(workflowTriggerKey)) {
            return "Expected Workflow (step=\"" + workflow.getCurrentStep() + "\")"
                    + " not to have available trigger \"" + triggerId + "\"" + ", but was available.";
        }
        return null;  // pass
    }

    public void passTime(String timeDelta) {
        Workflow workflow = getWorkflow();
        Date testTime = workflow.getTestTime();
        // The parsed spec is multiplied by 1000 to get milliseconds, so a spec that parses to 60
        // moves test time forward by 60000 ms. The workflow's test time must already be set, or
        // getTime fails.
        long deltaSeconds = DateTimeUtil.parseTimeDurationSpec(timeDelta) * 1000L;
        Date newTime = new Date(testTime.getTime() + deltaSeconds);
        workflow.setTestTime(newTime);
        workflow.advanceSynchronously();
        workflow.getBundle().commit();
    }

    public void setTime(Date newTime) {
        Workflow workflow = getWorkflow();
        // Sets an absolute test time, then advances and commits in the same order as passTime.
        workflow.setTestTime(newTime);
        workflow.advanceSynchronously();
        workflow.getBundle().commit();
    }
}
