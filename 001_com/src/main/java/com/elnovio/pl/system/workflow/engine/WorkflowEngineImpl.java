/*
 * Loads workflow process definitions into a map keyed by subtype and version, verifies them, and
 * drives Workflow entities through them. start() calls reload(true), which clears state, parses
 * the workflow nodes through the resource controller and then verifies them; start fails if
 * verification recorded any error. Starting a workflow resolves its process, choosing the latest
 * version when none is set, and performs the START action. Afterwards the entity is either
 * advanced synchronously or resumed. advanceWorkflow repeatedly performs the action for the
 * workflow's current action type until one returns false, capped by the process's maximum number
 * of immediate steps. Actions come from a map keyed by action type that is built lazily on first
 * use.
 */
package com.elnovio.pl.system.workflow.engine;

import com.elnovio.GWConfigurationException;
import com.elnovio.GWLifecycleException;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.WorkflowInfiniteLoopException;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.pl.system.workflow.engine.actions.WorkflowAction;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessKey;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessVerificationContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTrigger;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTriggerUnavailableException;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;
import com.elnovio.pl.system.workflow.resource.WorkflowResourceController;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;
import com.elnovio.util.Assert;
import com.elnovio.util.GWRunnable;

import gw.api.util.DisplayableException;
import gw.api.util.LocaleUtil;
import gw.api.util.WrapperException;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.util.concurrent.LazyVar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowEngineImpl implements WorkflowEngine {
    ////////////////////////////////////////////////////////////////
    //  STATIC VARIABLES
    ////////////////////////////////////////////////////////////////
    public static final Logger CONFIG_ERR_LOGGER = LoggerFactory.getInstance().getLogger(WorkflowEngine.class);
    ////////////////////////////////////////////////////////////////
    //  INSTANCE VARIABLES
    ////////////////////////////////////////////////////////////////
    // configuration import
    protected VirtualDirectory _configDir;
    protected Map<WorkflowIntSubtype, WorkflowHandler> _handlersByWorkflowType = new HashMap<WorkflowIntSubtype, WorkflowHandler>();
    // by subtype and version
    protected Map<WorkflowProcessKey, WorkflowProcess> _processes = new HashMap<WorkflowProcessKey, WorkflowProcess>();
    /**
     * Stays null until verifyConfiguration runs; verificationSucceeded and getErrors both treat
     * null as "not verified".
     */
    private WorkflowProcessVerificationContext _verificationContext = null;
    // workflow actions
    private LazyVar<Map<WorkflowActionType, WorkflowAction>> _workflowActionsByType = //NOPMD
            new LazyVar<Map<WorkflowActionType, WorkflowAction>>() {
                @Override
                protected Map<WorkflowActionType, WorkflowAction> init() {
                    // Built on the first get() from ALL_WORKFLOW_ACTIONS; if two actions report
                    // the same type, the later one in the list replaces the earlier in this
                    // HashMap.
                    Map<WorkflowActionType, WorkflowAction> workflowActionsByType = new HashMap<WorkflowActionType, WorkflowAction>();
                    for (WorkflowAction workflowAction : WorkflowAction.ALL_WORKFLOW_ACTIONS) {
                        workflowActionsByType.put(workflowAction.getWorkflowActionType(), workflowAction);
                    }
                    return workflowActionsByType;
                }
            };

    ////////////////////////////////////////////////////////////////
    //  CONSTRUCTION
    ////////////////////////////////////////////////////////////////
    public static void init() {
        // Registers a new engine, reading from the configured workflow directory, as the
        // application-wide workflow engine.
        PLDependencies.setWorkflowEngine(new WorkflowEngineImpl(PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir()));
    }

    public WorkflowEngineImpl(VirtualDirectory configDir) {
        _configDir = configDir;
        // Passes null to Assert.check when the directory exists, and a message naming the
        // directory otherwise.
        Assert.check(_configDir.exists() ? null : _configDir.getName() + " is not a valid directory");
    }

    ////////////////////////////////////////////////////////////////
    //  CONFIGURATION
    ////////////////////////////////////////////////////////////////
    @Override
    public void reload(boolean verify) {
        // wipe existing stuff
        _processes.clear();
        // With verify false, _verificationContext keeps the result of an earlier verification, so
        // verificationSucceeded can still describe the previous configuration.
        _handlersByWorkflowType.clear();
        // parse + setup the types
        loadWorkflowXMLFiles();
        if (verify) {
            verifyConfiguration();
        }
    }

    @Override
    public boolean verificationSucceeded() {
        // True only after verification has run and recorded zero errors.
        return _verificationContext != null && _verificationContext.getErrors().length == 0;
    }

    @Override
    public String getErrors(String delimiter) {
        if (_verificationContext == null) {
            return "(verification has not run)";
        }
        StringBuffer sb = new StringBuffer();
        String[] errors = _verificationContext.getErrors();
        // For example, errors {"a", "b"} with delimiter ", " give "a, b"; an empty error array
        // gives the empty string.
        for (int i = 0; i < errors.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(errors[i]);
        }
        return sb.toString();
    }

    @Override
    public void start() throws Exception {
        reload(true);
        // The individual errors were already logged by verifyConfiguration; only a generic
        // lifecycle failure is thrown here.
        if (!verificationSucceeded()) {
            throw new GWLifecycleException("Error starting WorkflowEngine");
        }
    }

    @Override
    public void stop() throws Exception {
    }

    @Override
    public WorkflowHandler getWorkflowHandler(WorkflowIntSubtype workflowEntityType) {
        // Abstract subtypes are rejected. Every concrete subtype gets the same TC_INTERNAL
        // handler, whatever its type.
        if (workflowEntityType.getEntityIntrinsicType().isAbstract()) {
            throw new IllegalArgumentException("Entity type " + workflowEntityType + " is an "
                    + "abstract and cannot have workflows defined for it.");
        }
        return WorkflowHandler.TC_INTERNAL.get();
    }

    /**
     * Linear scan over all loaded processes that keeps the highest version for the subtype. For
     * example, versions 1, 3 and 2 yield version 3; a subtype with no processes yields null.
     */
    public WorkflowProcess getLatestWorkflowProcess(WorkflowIntSubtype subtype) {
        WorkflowProcess result = null;
        for (WorkflowProcess process : _processes.values()) {
            if (subtype.equals(process.getWorkflowSubtype()) &&
                    (result == null || process.getVersion() > result.getVersion())) {
                result = process;
            }
        }
        return result;
    }

    @Override
    public WorkflowProcess getWorkflowProcess(Workflow workflow) {
        WorkflowIntSubtype subtype = (WorkflowIntSubtype) workflow.getSubtype();
        Integer processVersion = workflow.getProcessVersion();
        // These asserts only run when Java assertions are enabled.
        assert subtype != null : "Cannot get internal workflow process: no type set on Workflow entity";
        return getWorkflowProcessByVersion(subtype, processVersion);
    }

    @Override
    public WorkflowProcess getWorkflowProcessByVersion(WorkflowIntSubtype subtype, Integer processVersion) {
        assert processVersion != null : "Cannot get internal workflow process: no process version set on Workflow entity";

        WorkflowProcessKey key = new WorkflowProcessKey(processVersion, subtype);
        // Returns null when no process with exactly this subtype and version was loaded.
        return _processes.get(key);
    }

    ////////////////////////////////////////////////////////////////
    //  EXTERNALS
    ////////////////////////////////////////////////////////////////
    @Override
    public void startWorkflow(Workflow workflow) {
        initializeWorkflowForStart(workflow);

        // Initialization has already performed the START action; this then advances the entity in
        // the caller's thread.
        workflow.advanceSynchronously();
    }

    @Override
    public void startWorkflowAsynchronously(Workflow workflow) {
        initializeWorkflowForStart(workflow);

        // attach the workflow to be started later.
        workflow.resume();  // lets it run asynchronously.
    }

    @Override
    public void initializeWorkflowForStart(Workflow workflow) {
        // if no process version is set, get the latest process version available for the subtype
        WorkflowProcess process;
        // A process version of null or 0 both mean "use the latest". For example, if versions 1
        // and 2 exist, the workflow is pinned to 2 before anything runs.
        if (workflow.getProcessVersion() == null || workflow.getProcessVersion() == 0) {
            process = getLatestWorkflowProcess((WorkflowIntSubtype) workflow.getSubtype());
            if (process != null) {
                // Writes the chosen version back to the entity, so later lookups through
                // getWorkflowProcess find the same process.
                workflow.setProcessVersion(StaticInt.get(process.getVersion()));
            }
        } else {
            process = getWorkflowProcessByVersion((WorkflowIntSubtype) workflow.getSubtype(), workflow.getProcessVersion());
        }

        // The message may show a null or 0 version when no process exists at all for the subtype.
        if (process == null) {
            throw new IllegalArgumentException("Cannot start a Workflow of type \"" + workflow.getSubtype() + " and version "
                    + workflow.getProcessVersion() + "\": no WorkflowProcess script found");
        }

        // The current action must be START before the lookup below; getWorkflowAction throws if
        // the current action is null.
        workflow.setCurrentAction(WorkflowActionType.TC_START.get());

        // Looks up the process again through the entity's now-set version; this gives the same
        // process chosen above.
        process = getWorkflowProcess(workflow);
        WorkflowActionType currentAction = workflow.getCurrentAction();
        WorkflowAction action = getWorkflowAction(currentAction);
        PLLoggerCategory.SERVER_WORKFLOW.trace(
                "Starting workflow " + workflow.getSubtype() + ":" + workflow.getPublicID() +
                        " on " + workflow.getCurrentStep() + "-" + currentAction);
        // The boolean returned by perform is ignored here; setActiveStepOff then clears the active
        // state unless the workflow is still active on a step.
        action.perform(workflow, process);
        setActiveStepOff(workflow);
    }

    @Override
    public void advanceWorkflow(final Workflow workflow) throws WorkflowInfiniteLoopException {
        PLLoggerCategory.SERVER_WORKFLOW.trace(
                "Advancing workflow " + workflow.getSubtype() + ":" + workflow.getPublicID() //NOPMD
        );
        // A workflow with a null or non-active state returns silently without any change.
        if (workflow.getState() == null || !workflow.getState().equals(WorkflowState.TC_ACTIVE.get())) {
            return;   // only active workflows are advanced
        }
        final WorkflowProcess workflowProcess = getWorkflowProcess(workflow); //NOPMD
        try {
            // The workflow's default locale is used unless the process defines a locale expression
            // whose result is an ILocale; any other result, including null, keeps the default.
            ILocale locale = workflow.getDefaultLocale();
            GosuExpression expression = workflowProcess.getLocaleExpression();
            if (expression != null) {
                ISymbolTable symbolTable = new WorkflowScriptContext(workflow).getSymbols();
                Object obj = expression.execute(symbolTable);
                if (obj instanceof ILocale) {
                    locale = (ILocale) obj;
                }
            }

            // Runs the whole advance loop with the chosen locale as the current locale.
            LocaleUtil.runAsCurrentLocale(locale, new GWRunnable() {
                @Override
                public void run() throws Exception {
                    // run the workflow until it cannot advance any more (i.e., needs user interaction or is complete).
                    int maxImmediateSteps = workflowProcess.getMaxImmediateSteps();
                    workflow.logAction(PLDisplayKeys.Java_Workflow_Log_Advance, null);
                    // Each pass performs the current action; perform returns true to continue with
                    // the next action and false when the workflow must wait or is done. For
                    // example, with a limit of 50 and 50 actions in a row returning true, the loop
                    // ends and the error below is thrown. A limit of 0 or less throws at once.
                    for (int i = 0; i < maxImmediateSteps; i++) {
                        WorkflowActionType currentAction = workflow.getCurrentAction();
                        WorkflowAction action = getWorkflowAction(currentAction);
                        PLLoggerCategory.SERVER_WORKFLOW.trace(
                                "Advancing workflow " + workflow.getSubtype() +
                                        ":" + workflow.getPublicID() +
                                        " on " + workflow.getCurrentStep() +
                                        "-" + currentAction);
                        boolean keepGoing = action.perform(workflow, workflowProcess);
                        if (!keepGoing) {
                            // Clears the active state before returning if the workflow has left
                            // the active state or has no current step.
                            setActiveStepOff(workflow);
                            return;
                        }
                    }

                    // used up maximum for immediate steps.  something went horribly wrong, and require manual
                    // intervention.
                    WorkflowInfiniteLoopException e = new WorkflowInfiniteLoopException();
                    PLLoggerCategory.SERVER_WORKFLOW.error("Error while advancing workflow "
                            + workflow.getSubtype() + ":" + workflow.getPublicID()
                            + ".  Workflow exceeded " + maxImmediateSteps
                            + " immediate steps; workflow is probably caught in an infinite loop",
                            e);
                    throw e;
                }
            });
        } catch (DisplayableException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new WrapperException("Advancing workflow " + workflow.getSubtype() + ":" + workflow.getPublicID(), e);
        }
    }

    private void setActiveStepOff(Workflow workflow) {
        // Keeps the active state only while the workflow is active and still sits on a step;
        // otherwise it is set to null.
        if (!WorkflowState.TC_ACTIVE.get().equals(workflow.getState()) ||
                workflow.getCurrentStep() == null) {
            // we are not still waiting for an action step so we are now off
            workflow.setActiveState(null);
        }
    }

    @Override
    public boolean isTriggerAvailable(Workflow workflow, WorkflowTriggerKey triggerKey) {
        WorkflowProcess workflowProcess = getWorkflowProcess(workflow);
        // The trigger is looked up only on the workflow's current step, so the same key can be
        // available on one step and missing on another.
        WorkflowStep currentStep = workflowProcess.getStep(workflow);
        WorkflowTrigger trigger = currentStep.getTrigger(triggerKey);
        // A trigger missing from the step counts as unavailable; otherwise the trigger decides
        // from a script context built around the workflow.
        return (trigger != null && trigger.isAvailable(new WorkflowScriptContext(workflow)));
    }

    @Override
    public void checkTriggerAvailable(Workflow workflow, WorkflowTriggerKey triggerKey) throws WorkflowTriggerUnavailableException {
        WorkflowProcess workflowProcess = getWorkflowProcess(workflow);
        WorkflowStep currentStep = workflowProcess.getStep(workflow);
        WorkflowTrigger trigger = currentStep.getTrigger(triggerKey);
        // A missing trigger fails here with its code and the step id; a trigger that exists is
        // left to checkAvailable, which is declared to throw the same exception.
        if (trigger == null) {
            throw new WorkflowTriggerUnavailableException(
                    "Workflow error: " +
                            "no Trigger \"" + triggerKey.getCode() + "\" on step \"" + currentStep.getId() + "\"");
        }
        trigger.checkAvailable(new WorkflowScriptContext(workflow));
    }


    ////////////////////////////////////////////////////////////////
    //  PRIVATE HELPER METHODS
    ////////////////////////////////////////////////////////////////
    protected void loadWorkflowXMLFiles() {
        // Loads every workflow node through the resource controller; each node carries the source
        // file it was parsed from.
        List<WorkflowNode> nodes = WorkflowResourceController.instance().loadWorkflowNodes(null);
        // Replaces the map instead of reusing it, so processes from any earlier load are dropped.
        _processes = new HashMap<WorkflowProcessKey, WorkflowProcess>();
        for (WorkflowNode node : nodes) {
            File configFile = node.getSourceFile();
            WorkflowProcess process = WorkflowResourceController.instance().convertWorkflowNodeToWorkflowProcess(node);

            // verify file name is correct
            String type = process.getSubType();
            // The file name must be "<subtype>.<version>.xml". For example, subtype Foo version 2
            // must live in "Foo.2.xml"; any mismatch aborts the whole load.
            String expectedFilename = type + "." + process.getVersion() + ".xml";
            if (!configFile.getName().equals(expectedFilename)) {
                throw new GWConfigurationException(
                        "A workflow process of subtype \"" + process.getSubType() + "\" version \"" + process.getVersion() + "" +
                                "\" should have the filename \"" + expectedFilename + "\" but instead has the name \"" + configFile.getName() + "\""
                );
            }

            process.setSourceFile(configFile);

            // A null resolved subtype means the subtype name in the file matches no known Workflow
            // subtype.
            if (process.getWorkflowSubtype() == null) {
                throw new GWConfigurationException("Processing workflow process " + node.getSourceFile()
                        + " cannot find subtype " + process.getSubType()
                        + ".  Was the subtype deleted?");
            }

            // verify that no two workflow processes have the same typecode and version
            WorkflowProcessKey key = new WorkflowProcessKey(process.getVersion(), process.getWorkflowSubtype());
            // put returns the previous entry for the same subtype and version, so a second
            // definition is detected and the load fails.
            Object existingProcess = _processes.put(key, process);
            if (existingProcess != null) {
                throw new GWConfigurationException("More than one workflow process defined with identical typecode \"" + process.getWorkflowSubtype() + "\" and version \"" + process.getVersion() + "\"");
            }
        }
    }

    protected void verifyConfiguration() {
        // A fresh context per run, so errors from an earlier verification are not carried over.
        _verificationContext = new WorkflowProcessVerificationContext();
        // warn about concrete Workflow subtypes that have no process defined
        for (WorkflowIntSubtype type : getWorkflowSubtypes()) {
            WorkflowProcess latestWorkflowProcess = getLatestWorkflowProcess(type);
            if (latestWorkflowProcess == null) {
                PLLoggerCategory.SERVER_WORKFLOW.warn("Workflow subtype \"" + type + "\" is defined to be non-external, but either no script is defined, or the script failed to parse.  Please check the logs for any parsing failures.");
            }
        }
        // Each process records its problems in the shared context, and those errors decide
        // verificationSucceeded.
        for (WorkflowProcess process : _processes.values()) {
            process.verify(_verificationContext);
        }
        // log errors
        String[] errors = _verificationContext.getErrors();
        if (errors.length > 0) {
            PLLoggerCategory.SERVER_WORKFLOW.error("********************************");
            PLLoggerCategory.SERVER_WORKFLOW.error("Internal Workflow Config Errors:");
            for (String error : errors) {
                PLLoggerCategory.SERVER_WORKFLOW.error(error);
            }
            PLLoggerCategory.SERVER_WORKFLOW.error("********************************");
        }
    }

    @Override
    public Collection<WorkflowProcess> getAllProcesses() {
        // The read-only view is backed by the current map. A view taken before reload becomes
        // empty afterwards, because reload clears that map before the field is replaced.
        return Collections.unmodifiableCollection(_processes.values());
    }

    public static List<WorkflowIntSubtype> getWorkflowSubtypes() {
        List<WorkflowIntSubtype> typekeys = Workflow.TYPE.get().getSubtypeTypeList().getTypeKeys(true);
        ArrayList<WorkflowIntSubtype> subtypes = new ArrayList<WorkflowIntSubtype>();
        for (WorkflowIntSubtype stk : typekeys) {
            IEntityType type = stk.getEntityIntrinsicType();
            // Subtypes whose entity type is null or abstract are skipped, so only concrete
            // subtypes are returned.
            if (type == null || type.isAbstract()) {
                continue;  //cannot work on non-existant or abstract entity types
            }
            subtypes.add(stk);
        }
        return subtypes;
    }

    private WorkflowAction getWorkflowAction(WorkflowActionType currentAction) {
        // A workflow with no current action cannot be advanced or started, so this fails at once
        // instead of looking up a null key.
        if (currentAction == null) {
            throw new IllegalStateException("Cannot advance workflow: workflow has no current action");
        }
        WorkflowAction action = _workflowActionsByType.get().get(currentAction);
        // With assertions disabled, an unmapped action type returns null to the caller.
        assert action != null : "No WorkflowAction defined for action type \"" + currentAction + "\"";
        return action;
    }
}
