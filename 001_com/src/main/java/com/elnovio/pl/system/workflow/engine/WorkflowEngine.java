/*
 * Declares the contract of the workflow engine. It covers loading and verifying process
 * configuration, looking up handlers and processes, and the runtime operations that start, advance
 * and test triggers on Workflow entities. Extending Startable ties loading to the component
 * lifecycle: in the implementation here, start() loads and verifies the configuration.
 */
package com.elnovio.pl.system.workflow.engine;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.WorkflowInfiniteLoopException;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTriggerUnavailableException;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;

import java.util.Collection;

/**
 * <p> An object responsible for managing the parsing, storing and executing of
 * workflow processes.
 */
public interface WorkflowEngine extends Startable {
    ////////////////////////////////////////////////////////////////
    //  CONFIGURATION
    ////////////////////////////////////////////////////////////////
    public void reload(boolean verify);

    public boolean verificationSucceeded();

    /**
     * Joins the recorded verification errors with the given delimiter into one string.
     */
    public String getErrors(String delimiter);

    public WorkflowHandler getWorkflowHandler(WorkflowIntSubtype type) throws IllegalArgumentException;

    ////////////////////////////////////////////////////////////////
    //  EXTERNALS
    ////////////////////////////////////////////////////////////////
    public void startWorkflow(Workflow workflow);

    public void startWorkflowAsynchronously(Workflow workflow);

    /**
     * Runs the workflow's actions until one stops it, and fails with WorkflowInfiniteLoopException
     * when a step limit is used up.
     */
    public void advanceWorkflow(Workflow workflow) throws WorkflowInfiniteLoopException;

    public boolean isTriggerAvailable(Workflow workflow, WorkflowTriggerKey triggerKey);

    /**
     * Unlike isTriggerAvailable, reports an unavailable trigger by throwing instead of returning
     * false.
     */
    public void checkTriggerAvailable(Workflow workflow, WorkflowTriggerKey triggerKey) throws WorkflowTriggerUnavailableException;

    ////////////////////////////////////////////////////////////////
    //  GETTERS / SETTERS
    ////////////////////////////////////////////////////////////////
    public WorkflowProcess getWorkflowProcess(Workflow workflow);

    public Collection<WorkflowProcess> getAllProcesses();

    public void initializeWorkflowForStart(Workflow workflow);

    /**
     * Members of an interface are implicitly public, so this method is as visible as the others.
     */
    WorkflowProcess getWorkflowProcessByVersion(WorkflowIntSubtype subtype, Integer processVersion);

}
