/*
 * Holds one workflow definition, assembled by the loader through addChild from a Start branch, a
 * Finish script, named steps and an optional context. Steps are indexed by ID for lookup and kept
 * in insertion order for verification. verify checks that the subtype exists and is not abstract,
 * then checks the context, the locale and language expressions, the start and finish scripts and
 * each step, and requires at least one outcome. At run time getStep maps a workflow's current step
 * name to its step definition.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typekey.Workflow;

/**
 * A workflow process is the definition of a workflow.  It consists of 
 * a hierarchical tree of workflow steps.
 */
public class WorkflowProcess extends WorkflowElement implements ParentNode {

  /**
   * The maximum number of "immediate steps" that can be executed in a single
   * automatic workflow execution loop.  This provides a bit of protection against 
   * infinite loops in workflow execution.  
   */
  private static final int DEFAULT_MAX_IMMEDIATE_STEPS = 500;

  /**
   * Combined with the subtype to form the process name returned by toString.
   */
  private int _version;

  private Start _start;
  /**
   * A default Finish parented to this process exists even when no Finish element is loaded;
   * addChild replaces it if one is.
   */
  private Finish _finish = new Finish(this);

  private int _maxImmediateSteps = DEFAULT_MAX_IMMEDIATE_STEPS;

  /**
   * Filled only by addChild, keyed by step ID; _allSteps holds the same steps in the order they
   * were added.
   */
  private Map<String, WorkflowStep> _stepsByName;
  private List<WorkflowStep> _allSteps;
  private WorkflowContext context;
  private String subType;
  /**
   * Raw Gosu text; getLocaleExpression compiles it lazily into localeExpression.
   */
  private String locale;
  private String language;
  private GosuExpression localeExpression;
  private GosuExpression languageExpression;

  private File _sourceFile;

  /**
   * Constructs a {@link WorkflowProcess}.
   */
  public WorkflowProcess() {
    _stepsByName = new HashMap<String, WorkflowStep>();
    _allSteps = new ArrayList<WorkflowStep>();
  }

  /**
   * Dispatches on the child's runtime type; Start, Finish and the context get this process as
   * parent, and steps get it as their process.
   */
  public void addChild(Object obj) {
    if (obj instanceof Start) {
      _start = (Start)obj;
      _start.setParent(this);
    } else if (obj instanceof Finish) {
      _finish = (Finish)obj;
      _finish.setParent(this);
    } else if (obj instanceof WorkflowStep) {
      WorkflowStep step = (WorkflowStep) obj;
      step.setWorkflowProcess(this);
      String stepName = step.getId();
      _allSteps.add(step);
      // put returns any step already stored under the same ID, and such a duplicate aborts loading
      // with a RuntimeException.
      Object oldValue = _stepsByName.put(step.getId(), step);
      if (oldValue != null) {
        throw new RuntimeException("Duplicate step name \"" + stepName + "\" in workflow \"" + this + "\"");
      }
    } else if (obj instanceof WorkflowContext) {
      context = (WorkflowContext) obj;
      context.setParent(this);
    } else {
      // Any child type other than the four handled above is rejected.
      throw new RuntimeException("Unrecognized child element " + obj);
    }
  }

  public void verify(WorkflowProcessVerificationContext context) {
    Workflow workflowSubtype = getWorkflowSubtype();
    // Both early returns skip every later check, because the steps and scripts cannot be checked
    // without a usable subtype.
    if (workflowSubtype == null) {
      context.addError(this, DisplayKey.get("Java.WorkflowProcess.SubType.Error", getSubType()));  // Unable to find the Workflow subtype for " + getSubType()
      return;
    }
    // The subtype's metadata node is looked up by the typekey code to find out whether it is
    // abstract.
    EntityNodeBase workflowSubtypeNode = MetadataLoader.getInstance().getEntity(workflowSubtype.getCode());
    if (workflowSubtypeNode.isAbstract()) {
      context.addError(this, DisplayKey.get("Java.WorkflowProcess.SubType.Abstract", getSubType()));  // The Workflow Subtype " + getSubType() + " can't be abstract
      return;
    }

    // getContext creates an empty context when none was declared, so this call never sees null.
    getContext().verify(context);
    // A process-based context gives scripts a Workflow symbol typed to this subtype but with no
    // value, plus the context symbols.
    WorkflowScriptContext workflowScriptContext = new WorkflowScriptContext(this);
    verifyExpression(getLocaleExpression(), ILocale.class, context, workflowScriptContext);
    verifyExpression(getLanguageExpression(), ILocale.class, context, workflowScriptContext);

    /* Verify Steps */
    _start.verify(context, workflowScriptContext, this);
    if (_finish != null) {
      _finish.verify(context, workflowScriptContext, this);
    }

    // All steps are verified, and the process must contain at least one WorkflowOutcome.
    boolean hasOutcome = false;
    for (WorkflowStep step : _allSteps) {
      step.verify(context);
      if (step instanceof WorkflowOutcome) {
        hasOutcome = true;
      }
    }
    if (!hasOutcome) {
      context.addError(this, DisplayKey.get("Java.WorkflowProcess.NoOutcome"));  // A Process should have at least one Outcome
    }
  }

  /**
   * A null expression, as when locale or language is unset or empty, is skipped. Otherwise the
   * expression is checked against the script symbols, and its type must be nominally or
   * structurally assignable to returnType; either failure is logged and added to the verification
   * errors.
   */
  public void verifyExpression(GosuExpression expression, Class returnType, WorkflowProcessVerificationContext context, WorkflowScriptContext scriptContext) {
    if(expression != null) {
      ISymbolTable symbols = scriptContext.getSymbols();
      try {
        expression.verify(symbols);
        IType expectedType = TypeSystem.get(returnType);
        IType found = expression.getType(symbols);
        // if it's not nominally or structurally assignable, add an error
        if (!TypeUtil.isNominallyOrStructurallyAssignable(expectedType, found)) {
          // Each newline in the expression is followed by a tab, so multi-line scripts appear
          // indented in the log.
          PLLoggerCategory.SERVER_WORKFLOW.error("Error in " + context.getFullDebugName(this) + ": return type is not : " + returnType.getName() + " \n\t" + expression.getExpressionString().replaceAll("\n", "\n\t").replaceAll("\n\r", "\n\r\t"));
          context.addError(this, DisplayKey.get("Java.WorkflowProcess.Locale.Type", found.getRelativeName())); // Locale expression returns type " + found.getRelativeName() + ", but a ILocale type is expected.
        }
      } catch(InvalidExpressionException e){
        String exp = expression.getExpressionString().replaceAll("\n", "\n\t").replaceAll("\n\r", "\n\r\t");
        PLLoggerCategory.SERVER_WORKFLOW.error("Error in " + context.getFullDebugName(this) + ": Bad script:  \n\t" + exp + "\n" + e);
        context.addError(this, DisplayKey.get("Java.WorkflowProcess.Locale.Expression", exp, e.getMessage())); // Script expression is not valid.  :
      }
    }
  }


  /**
   * No parent will ever be returned.  This is the root level of the hierarchy.
   */
  public WorkflowElement getParent() {
    return null;
  }

  public String getDebugName() {
    return toString();
  }

  public WorkflowContext getContext() {
    // Created on first use, so callers always get a context, even if it holds no symbols.
    if( context==null ) context = new WorkflowContext();
    return context;
  }

  public WorkflowStep getStep(entity.Workflow workflow) {
    WorkflowStep step = getStep(workflow.getCurrentStep());
    if (step == null) {
      // A current step name that matches no step ID is reported as an InvalidWorkflowStepException
      // instead of returning null.
      throw new InvalidWorkflowStepException(this, workflow.getCurrentStep());
    }
    return step;
  }

  public Start getStart() {
    return _start;
  }

  public Finish getFinish() {
    return _finish;
  }

  /**
   * The entry branch named "Start"; its next step is the process's first step.
   */
  public static class Start extends WorkflowBranch {
    public Start() {
      super("Start");
    }

    public void setFirstStep(String firstStep) {
      super.setNextStep(firstStep);
    }

    @Override
    public String getDebugName() {
      return DisplayKey.get("Java.Workflow.Branch.Start.DisplayName"); // "Start";
    }
  }

  public static class Finish extends WorkflowScript {

    public Finish() {
    }

    public Finish(WorkflowProcess process) {
      setParent(process);
    }

    @Override
    public String getDebugName() {
      return DisplayKey.get("Java.Workflow.Script.Finish.DisplayName");  // "Finish";
    }
  }

  public void setSubType(String subType) {
    this.subType = subType;
  }

  public String getSubType() {
    return subType;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public String getLocale() {
    return locale;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getLanguage() {
    return language;
  }

  public GosuExpression getLocaleExpression() {
    // Compiled once and cached; a null or empty locale gives null.
    if (localeExpression == null && locale != null && locale.length() > 0) {
      localeExpression = new GosuExpression(locale);
    }
    return localeExpression;
  }

  public GosuExpression getLanguageExpression() {
    if (languageExpression == null && language != null && language.length() > 0) {
      languageExpression = new GosuExpression(language);
    }
    return languageExpression;
  }

  public Workflow getWorkflowSubtype() {
    // verify treats a null result here as an unknown subtype.
    return Workflow.getTypeKey(subType);
  }

  public int getVersion() {
    return _version;
  }

  public void setVersion(int version) {
    _version = version;
  }

  public WorkflowStep getStep(String name) {
    return _stepsByName.get(name);
  }

  /**
   * Returns all the individual steps within this workflow hierarchy.
   * 
   * @return all steps of the workflow, in the order they were added.
   */
  public List<WorkflowStep> getAllSteps() {
    // Returns the internal list itself, so changes made through it change the process.
    return _allSteps;
  }

  /**
   * Gets the maximum number of "immediate" actions and conditions that can be executed in a single 
   * automatic workflow processing loop.
   */
  public int getMaxImmediateSteps() {
    // 500 unless changed through the setter.
    return _maxImmediateSteps;
  }

  public void setMaxImmediateSteps(int maxImmediateSteps) {
    _maxImmediateSteps = maxImmediateSteps;
  }

  public File getSourceFile() {
    return _sourceFile;
  }

  public void setSourceFile(File sourceFile) {
    _sourceFile = sourceFile;
  }

  public String toString() {
    // For example, subtype "Claim" at version 3 gives "Claim.3".
    return getSubType() + '.' + getVersion() ;
  }
}
