/*
 * Loads workflow process definitions from XML nodes into a map keyed by process version and
 * subtype, optionally verifies them, and runs workflows against those definitions. reload()
 * rebuilds the map and can verify it, and start() calls reload(true) and fails startup if
 * verification logged errors. Starting a workflow resolves its process version, performs the START
 * action and clears the active state if needed. Advancing a workflow performs actions in a loop
 * under a resolved locale until an action says to stop or too many ENTER actions run. The trigger
 * queries look up the trigger on the workflow's current step in the same process map.
 */
package com.elnovio.pl.system.workflow.engine;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.WorkflowInfiniteLoopException;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.pl.system.workflow.engine.actions.WorkflowAction;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessKey;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessVerificationContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTrigger;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTriggerUnavailableException;
import com.elnovio.pl.system.workflow.resource.WorkflowResourceController;

import gw.api.util.LocaleUtil;
import gw.api.util.WrapperException;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.pl.exception.GWConfigurationException;
import gw.pl.exception.GWLifecycleException;
import gw.pl.util.Assert;
import gw.pl.util.StaticInt;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typekey.Workflow;
import typekey.WorkflowActionType;
import typekey.WorkflowHandler;
import typekey.WorkflowState;
import typekey.WorkflowTriggerKey;

public class WorkflowEngineImpl
    implements WorkflowEngine {

  protected VirtualDirectory _configDir;
  protected Map<Workflow, WorkflowHandler> _handlersByWorkflowType = new HashMap<Workflow, WorkflowHandler>();

  /**
   * Keyed by (version, subtype), so several versions of one subtype can coexist.
   * loadWorkflowXMLFiles replaces this map on each load and throws on a duplicate key.
   */
  protected Map<WorkflowProcessKey, WorkflowProcess> _processes = new HashMap<WorkflowProcessKey, WorkflowProcess>();
  /**
   * Stays null until verifyConfiguration runs. verificationSucceeded and getErrors both treat null
   * as "not verified".
   */
  private WorkflowProcessVerificationContext _verificationContext = null;

  /**
   * Built on the first get() and reused afterwards. If two actions report the same type, the later
   * one in ALL_WORKFLOW_ACTIONS overwrites the earlier, because this is a HashMap put.
   */
  private LockingLazyVar<Map<WorkflowActionType, WorkflowAction>> _workflowActionsByType = new LockingLazyVar<Map<WorkflowActionType, WorkflowAction>>() {
    @Override
    protected Map<WorkflowActionType, WorkflowAction> init() {
      Map<WorkflowActionType, WorkflowAction> workflowActionsByType = new HashMap<WorkflowActionType, WorkflowAction>();
      for( WorkflowAction workflowAction : WorkflowAction.ALL_WORKFLOW_ACTIONS ) {
        workflowActionsByType.put(workflowAction.getWorkflowActionType(), workflowAction );
      }
      return workflowActionsByType;
    }
  };

  public WorkflowEngineImpl(VirtualDirectory configDir) {
    _configDir = configDir;

    // Passes null when the directory exists and a message naming it when it does not.
    Assert.check(_configDir.exists() ? null : _configDir.getName()
        + " is not a valid directory");
  }

  public void reload(boolean verify) {
    // Clearing first means definitions from an earlier load cannot survive into the new one.
    _processes.clear();
    _handlersByWorkflowType.clear();

    // Loads all workflow definitions
    loadWorkflowXMLFiles();

    if (verify) {
      verifyConfiguration();
    }
  }

  public boolean verificationSucceeded() {
    // Returns false both before any verification has run and when the last verification recorded
    // at least one error.
    return(_verificationContext != null && _verificationContext.getErrors().length == 0);
  }

  public String getErrors(String delimiter) {
    if (_verificationContext == null) {
      // A fixed marker is returned here, so a caller can tell "never verified" apart from
      // "verified with no errors", which gives an empty string.
      return "(verification has not run)";
    }
    StringBuilder sb = new StringBuilder();
    String[] errors = _verificationContext.getErrors();
    // The delimiter goes only between entries. For example, ["a","b"] joined with ", " gives "a,
    // b".
    for (int i = 0; i < errors.length; i++) {
      if (i > 0) {
        sb.append(delimiter);
      }
      sb.append(errors[i]);
    }
    return sb.toString();
  }

  public static void init() {
    PLDependencies.setWorkflowEngine(new WorkflowEngineImpl(PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir()));
  }

  public void start()
      throws Exception {
    // Under the config tool, nothing is loaded or verified.
    if (InitTab.getInstance().isConfigToolMain()) {
      return;
    }
    reload(true);
    if (!verificationSucceeded()) {
      String errorsList =
          _verificationContext == null ? "" : "The list of problems: "
              + Arrays.toString(_verificationContext.getErrors());
      // Any verification error stops startup, and the message lists every recorded problem.
      throw new GWLifecycleException(
          "Error starting WorkflowEngine. " + errorsList);
    }
  }

  public void stop()
      throws Exception {
  }

  public WorkflowHandler getWorkflowHandler(Workflow workflowEntityType) {
    // Abstract subtypes are rejected. Every concrete subtype is handled internally.
    if (workflowEntityType.getEntityType().isAbstract()) {
      throw new IllegalArgumentException("Entity type " + workflowEntityType
          + " is an abstract and cannot have workflows defined for it.");
    }

    return WorkflowHandler.TC_INTERNAL;
  }

  /**
   * Finds and returns the WorkflowProcess with the given type on the newest
   * version.  Returns null if no such process exists.
   */
  public WorkflowProcess getLatestWorkflowProcess(Workflow subtype) {
    // A linear scan keeps the highest version for the subtype. For example, loaded versions 1, 3
    // and 2 give version 3. With no match, the result is null.
    WorkflowProcess result = null;
    for (WorkflowProcess process : _processes.values()) {
      if (subtype.equals(process.getWorkflowSubtype())
          && (result == null || process.getVersion() > result.getVersion())) {
        result = process;
      }
    }
    return result;
  }

  /**
   * Returns the WorkflowProcess specified by the given workflow
   */
  public WorkflowProcess getWorkflowProcess(entity.Workflow workflow) {
    Workflow subtype = workflow.getSubtype();
    Integer processVersion = workflow.getProcessVersion();

    // This check runs only when assertions are enabled. Without them, a null subtype goes straight
    // into the key lookup.
    assert subtype != null : "Cannot get internal workflow process: no type set on Workflow entity";
    return getWorkflowProcessByVersion(subtype, processVersion);
  }

  /**
   * Returns the WorkflowProcess specified by the given version/subtype
   */
  public WorkflowProcess getWorkflowProcessByVersion(Workflow subtype, Integer processVersion) {
    // The lookup needs an exact (version, subtype) match. An unknown pair gives null.
    assert processVersion != null : "Cannot get internal workflow process: no process version set on Workflow entity";
    WorkflowProcessKey key = new WorkflowProcessKey(processVersion, subtype);
    return _processes.get(key);
  }

  public void startWorkflow(entity.Workflow workflow) {
    initializeWorkflowForStart(workflow);
    // Runs the workflow to completion on the calling thread, after the START action has been
    // performed.
    InternalMethods.asWorkflowInternal(workflow).advanceSynchronously();
  }

  public void startWorkflowAsynchronously(entity.Workflow workflow) {
    initializeWorkflowForStart(workflow);
    // Hands the workflow off to run separately through resume() instead of advancing it here.
    InternalMethods.asWorkflowInternal(workflow).resume();
  }

  public void initializeWorkflowForStart(entity.Workflow workflow) {
    WorkflowProcess process;


    // A null or 0 version means "use the latest". For example, with versions 1 and 2 loaded, a
    // workflow with no version is pinned to 2.
    if (workflow.getProcessVersion() == null || workflow.getProcessVersion().intValue() == 0) {
      process = getLatestWorkflowProcess(workflow.getSubtype());
      if (process != null) {
        // The chosen version is stored on the workflow so later getWorkflowProcess calls resolve
        // the same process.
        InternalMethods.asWorkflowInternal(workflow).setProcessVersion(StaticInt.get(process.getVersion()));
      }
    } else {
      process = getWorkflowProcessByVersion(workflow.getSubtype(), workflow.getProcessVersion());
    }


    // Reached when the subtype has no definitions at all, or when the explicit version was never
    // loaded.
    if (process == null) {
      throw new IllegalArgumentException(
          "Cannot start a Workflow of type \""
              + workflow.getSubtype()
              + " and version " + workflow.getProcessVersion() +
              "\": no WorkflowProcess script found"
      );
    }

    // The action must be set before getWorkflowAction runs, because that method throws on a null
    // action.
    InternalMethods.asWorkflowInternal(workflow).setCurrentAction(WorkflowActionType.TC_START);
    // This looks up the process again by the version that is now stored on the workflow.
    process = getWorkflowProcess(workflow);
    WorkflowActionType currentAction = workflow.getCurrentAction();
    WorkflowAction action = getWorkflowAction(currentAction);
    PLLoggerCategory.SERVER_WORKFLOW.trace(
        "Starting workflow " + workflow.getSubtype()
            + ":" + workflow.getPublicID()
            + " on "
            + workflow.getCurrentStep()
            + "-"
            + currentAction
    );

    action.perform(workflow, process);
    // If START ended the workflow or left it without a current step, its active state is cleared.
    setActiveStepOff(workflow);
  }



  public void advanceWorkflow(final entity.Workflow workflow)
      throws WorkflowInfiniteLoopException {
    PLLoggerCategory.SERVER_WORKFLOW.trace(
        "Advancing workflow " + workflow.getSubtype()
            + ":" + workflow.getPublicID()
    );

    // Only ACTIVE workflows advance. Any other state, including null, returns without doing
    // anything.
    if (workflow.getState() == null ||
        !workflow.getState().equals(WorkflowState.TC_ACTIVE)) {
      return;
    }

    final WorkflowProcess workflowProcess = getWorkflowProcess(workflow);
    // The workflow is bound to the thread for the whole advance. The finally block clears it, even
    // when an exception is thrown.
    ThreadLocalBundleProvider.set(workflow);
    try {
      ILocale language = workflow.getDefaultLanguage();
      ILocale locale = workflow.getDefaultLocale();
      GosuExpression localeExpression = workflowProcess.getLocaleExpression();
      GosuExpression languageExpression = workflowProcess.getLanguageExpression();

      // The locale and language start from the workflow's defaults. A process expression overrides
      // one of them only when its result is an ILocale. Other results are ignored.
      if( localeExpression != null )
      {
        ISymbolTable symbolTable = new WorkflowScriptContext( workflow ).getSymbols();
        Object obj = localeExpression.execute( symbolTable );
        if  ( obj instanceof ILocale )
          locale = (ILocale) obj;
      }
      if( languageExpression != null )
      {
        ISymbolTable symbolTable = new WorkflowScriptContext( workflow ).getSymbols();
        Object obj = languageExpression.execute( symbolTable );
        if  ( obj instanceof ILocale )
          language = (ILocale) obj;
      }
      // When only a locale expression is defined, the language is taken from the resolved locale's
      // code, if that code parses to a language.
      if( languageExpression == null && localeExpression != null )
      {
        GWLanguage lang = GWLanguage.parseLocaleCode( locale.getCode() );
        if( lang != null )
        {
          language = lang;
        }
      }

      // The step loop runs with the resolved locale and language set as current.
      LocaleUtil.runAsCurrentLocaleAndLanguage(locale, language, () -> {
        int maxImmediateSteps = workflowProcess.getMaxImmediateSteps();
        InternalMethods.asWorkflowInternal(workflow).
            logActionDebug(
                new DisplayKey("Java.Workflow.Log.Advance"), null
            );
        // only ENTER actions count toward the immediate step limit
        for (int i = 0; i <= maxImmediateSteps; ) {
          WorkflowActionType currentAction = workflow.getCurrentAction();
          if (WorkflowActionType.TC_ENTER.equals(currentAction)) {
            i++;
          }
          final WorkflowAction action = getWorkflowAction(currentAction);
          PLLoggerCategory.SERVER_WORKFLOW.trace("Advancing workflow "
              + workflow.getSubtype()
              + ":" + workflow.getPublicID()
              + " on " + workflow.getCurrentStep() + "-"
              + currentAction);
          // A false result means the workflow should stop advancing for now. The active state is
          // then cleared if needed, and the method returns normally.
          boolean keepGoing =
              action.perform(workflow, workflowProcess);
          if (!keepGoing) {
            setActiveStepOff(workflow);
            return;
          }
        }
        // This is reached only when the ENTER count goes past maxImmediateSteps without any action
        // asking to stop.
        WorkflowInfiniteLoopException e = new WorkflowInfiniteLoopException();
        PLLoggerCategory.SERVER_WORKFLOW.error("Error while advancing workflow "
            + workflow.getSubtype() + ":"
            + workflow.getPublicID()
            + ".  Workflow exceeded "
            + maxImmediateSteps
            + " immediate steps; workflow is probably "
            + "caught in an infinite loop", e);
        throw e;
      } );
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new WrapperException( "Advancing workflow " + workflow.getSubtype() + ":" + workflow.getPublicID(), e );
    } finally {
      ThreadLocalBundleProvider.clear();
    }
  }

  private void setActiveStepOff(entity.Workflow workflow) {
    // The active state is cleared only when the workflow has left ACTIVE or has no current step.
    // Otherwise it is left as it is.
    if (!WorkflowState.TC_ACTIVE.equals( workflow.getState())
        || workflow.getCurrentStep() == null) {
      InternalMethods.asWorkflowInternal(workflow).setActiveState(null);
    }
  }

  public boolean isTriggerAvailable(entity.Workflow workflow, WorkflowTriggerKey triggerKey) {
    WorkflowProcess workflowProcess = getWorkflowProcess(workflow);
    WorkflowStep currentStep = workflowProcess.getStep(workflow);
    WorkflowTrigger trigger = currentStep.getTrigger(triggerKey);
    // A trigger missing from the current step gives false, not an exception. An existing trigger
    // is evaluated against the workflow's script context.
    return (trigger != null) && trigger.isAvailable(new WorkflowScriptContext(workflow));
  }

  public void checkTriggerAvailable(entity.Workflow workflow, WorkflowTriggerKey triggerKey)
    throws WorkflowTriggerUnavailableException {
    WorkflowProcess workflowProcess = getWorkflowProcess(workflow);
    WorkflowStep currentStep = workflowProcess.getStep(workflow);
    WorkflowTrigger trigger = currentStep.getTrigger(triggerKey);
    // A missing trigger is reported with its code and the step ID. For an existing trigger, the
    // remaining availability check is left to the trigger itself.
    if (trigger == null) {
      throw new WorkflowTriggerUnavailableException(
        "Workflow error: no Trigger \"" + triggerKey.getCode() + "\" on step \"" +
            currentStep.getId() + "\"");
    }
    trigger.checkAvailable(new WorkflowScriptContext(workflow));
  }

  /**
   * Cycles through each workflow config file that was found and loads it.
   */
  protected void loadWorkflowXMLFiles() {
    List<WorkflowNode> nodes =
        WorkflowResourceController.instance().loadWorkflowNodes(null);
    // The fresh map replaces the old one, so entries from an earlier load cannot remain.
    _processes = new HashMap<WorkflowProcessKey, WorkflowProcess>();
    for (WorkflowNode node : nodes) {
      WorkflowProcess process = getProcess(node);
      WorkflowProcessKey key =
          new WorkflowProcessKey(process.getVersion(), process
              .getWorkflowSubtype());
      // put returns the entry it displaced. A non-null result means two nodes share the same
      // subtype and version, and loading fails.
      Object existingProcess = _processes.put(key, process);
      if (existingProcess != null) {
        throw new GWConfigurationException(
            "More than one workflow process defined with identical typecode \""
                + process.getWorkflowSubtype() + "\" and version \""
                + process.getVersion() + "\"");
      }
    }
  }

  public WorkflowProcess getProcess(WorkflowNode node) {
    File configFile = node.getSourceFile();
    WorkflowProcess process = WorkflowResourceController.instance().convertWorkflowNodeToWorkflowProcess(node);
    String type = process.getSubType();
    // The file name must be "<subtype>.<version>.xml". For example, subtype X at version 3 must be
    // loaded from X.3.xml.
    String expectedFilename = type + "." + process.getVersion() + ".xml";
    if (!configFile.getName().equals(expectedFilename)) {
      throw new GWConfigurationException(gw.api.locale.DisplayKey.get("Java.WorkflowVerify.InvalidFilename",
          process.getSubType(), process.getVersion(), expectedFilename, configFile.getName()));
    }
    // The source file is recorded only after the name check passes.
    process.setSourceFile(configFile);

    // The subtype string in the definition did not resolve to a Workflow typekey.
    if (process.getWorkflowSubtype() == null) {
      throw new GWConfigurationException(gw.api.locale.DisplayKey.get("Java.WorkflowVerify.InvalidSubtype",
          node.getSourceFile(), process.getSubType())
      );
    }

    return process;
  }

  protected void verifyConfiguration() {
    _verificationContext =
        new WorkflowProcessVerificationContext();

    // A concrete subtype with no loaded process only logs a warning. It does not add a
    // verification error, so startup can still succeed.
    getWorkflowSubtypes().stream()
        .filter(type -> getLatestWorkflowProcess(type) == null)
        .forEach(type -> PLLoggerCategory.SERVER_WORKFLOW.warn(
            gw.api.locale.DisplayKey.get(
                "Java.WorkflowVerify.NoDefForSubtype", type)));

    // verify each WorkflowConfig
    for (WorkflowProcess process : _processes.values()) {
      // Every process adds its errors to the same shared context. verificationSucceeded and
      // getErrors later read them from there.
      process.verify(_verificationContext);
    }

    String[] errors = _verificationContext.getErrors();
    // Errors are logged between banner lines only when there is at least one.
    if (errors.length > 0) {
      PLLoggerCategory.SERVER_WORKFLOW.error("********************************");
      PLLoggerCategory.SERVER_WORKFLOW.error("Internal Workflow Config Errors:");

      for (String error : errors) {
        PLLoggerCategory.SERVER_WORKFLOW.error(error);
      }

      PLLoggerCategory.SERVER_WORKFLOW.error("********************************");
    }
  }

  public Collection<WorkflowProcess> getAllProcesses() {
    // Callers get a read-only view and cannot change the loaded processes through it.
    return Collections.unmodifiableCollection(_processes.values());
  }

  public static List<Workflow> getWorkflowSubtypes() {
    List<Workflow> typekeys = InternalMethods.asIEntityTypeInternal(entity.Workflow.TYPE.get())
        .getSubtypeTypeList().getTypeKeys(true);
    ArrayList<Workflow> subtypes = new ArrayList<Workflow>();
    for (Workflow stk : typekeys) {
      IEntityType type = stk.getEntityType();
      // Typekeys with no entity type are skipped, as are those whose entity type is abstract, so
      // only concrete subtypes are returned.
      if (type != null && !type.isAbstract()) {
        subtypes.add(stk);
      }
    }
    return subtypes;
  }

  private WorkflowAction getWorkflowAction(WorkflowActionType currentAction) {
    // A workflow without a current action cannot be advanced or started.
    if (currentAction == null) {
      throw new IllegalStateException(
          "Cannot advance workflow: workflow has no current action");
    }
    WorkflowAction action = _workflowActionsByType.get().get(currentAction);
    // An action type missing from the map is caught here only when assertions are enabled.
    // Otherwise null is returned.
    assert action != null : "No WorkflowAction defined for action type \""
        + currentAction + "\"";
    return action;
  }

}
