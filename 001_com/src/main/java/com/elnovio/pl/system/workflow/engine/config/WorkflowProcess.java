package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;

import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an integrated workflow process.
 *
 */
public class WorkflowProcess extends WorkflowElement
    implements ParentNode
{

  //
  // Constants
  //

  private static final int DEFAULT_MAX_IMMEDIATE_STEPS = 500;


  //
  // Instance Data
  //

  /** the subtype that this workflow applies to */
  private String subType;
  /** the version number of this workflow */
  private int _version;
  /** the first step of this workflow */
  private Start _start;
  /** the last step of this workflow */
  private Finish _finish = new Finish(this);
  /** Maximum number of steps allowed to be run immediately in one workflow transaction */
  private int _maxImmediateSteps = DEFAULT_MAX_IMMEDIATE_STEPS;
  /** a map of workflow steps by name */
  private Map<String, WorkflowStep> _stepsByName = new HashMap<String, WorkflowStep>();
  /** a list of all workflow steps */
  private List<WorkflowStep> _allSteps = new ArrayList<WorkflowStep>();
  /** the source xml file, if any */
  private File _sourceFile;

  /** the workflow context */
  private WorkflowContext context;

  private String locale;
  private GosuExpression localeExpression;


  //
  // Construction
  //

  public void addChild( Object obj )
  {
    // The order of these tests decides where an object matching more than one type ends up: Start
    // and Finish go to their own fields and never into the step collections.
    if( obj instanceof Start )
    {
      this._start = (Start)obj;
      this._start.setParent( this );
    }
    else if( obj instanceof Finish )
    {
      // Replaces the default Finish created with this process.
      this._finish = (Finish)obj;
      this._finish.setParent( this );
    }
    else if( obj instanceof WorkflowStep )
    {
      WorkflowStep step = (WorkflowStep)obj;

      step.setWorkflowProcess( this );
      // Step ids must be unique within the process; a second step with an equal id, including a
      // second null id, aborts the load.
      String stepName = step.getId();
      this._allSteps.add( step );
      Object oldValue = _stepsByName.put( step.getId(), step );
      if(oldValue != null)
      {
        throw new RuntimeException("Duplicate step name \"" + stepName + "\" in workflow \"" + this + "\"");
      }
    }
    else if( obj instanceof WorkflowContext )
    {
      this.context = (WorkflowContext)obj;
      this.context.setParent(this);
    }
    else{
      // Any other child type fails the load instead of being ignored.
      throw new RuntimeException("Unrecognized child element " + obj);
    }
  }

  /**
   * Verify a workflow process.<br>
   * Ensures<br>
   * <ul>
   * <li>the subtype exists and is not abstract</li>
   * <li>the context, locale expression, start, finish and all steps verify</li>
   * <li>there is at least one outcome step</li>
   * </ul>
   * @param context context for collecting errors
   */
  public void verify(final WorkflowProcessVerificationContext context )
  {
    // A missing or abstract subtype stops verification here with a single error, so the steps are
    // not checked until it is corrected.
    WorkflowIntSubtype workflowSubtype = this.getWorkflowSubtype();

    if( workflowSubtype == null )
    {
      context.addError(this, PLDisplayKeys.Java_WorkflowProcess_SubType_Error.localize(getSubType()));
      return;
    }
    else if (workflowSubtype.getEntityIntrinsicType().isAbstract()) {
      context.addError(this, PLDisplayKeys.Java_WorkflowProcess_SubType_Abstract.localize(getSubType()));
      return;
    }
    // if we have a workflow process subtype of some sort then verify the context
    getContext().verify(context);

    // One script context serves every check below; it is built from the process, so its symbol
    // table is built once and then reused.
    WorkflowScriptContext workflowScriptContext = new WorkflowScriptContext(this);
    verifyLocaleExpression(context, workflowScriptContext);

    // A Start child is required here; unlike Finish it has no default.
    _start.verify(context, workflowScriptContext, this);

    if (_finish != null)
      _finish.verify(context, workflowScriptContext, this);

    // All steps are verified even after an outcome is found, so every step error is reported; the
    // no-outcome error is added once at the end.
    boolean hasOutcome = false;
    for( WorkflowStep step : _allSteps )
    {
      step.verify(context);
      if (step instanceof WorkflowOutcome) {
        hasOutcome = true;
      }
    }
    if (!hasOutcome) {
      context.addError(this, PLDisplayKeys.Java_WorkflowProcess_NoOutcome.localize());
    }
  }


  /**
   * Implement verification of the locale expression for this workflow process
   * @param context
   */
  public void verifyLocaleExpression(WorkflowProcessVerificationContext context, WorkflowScriptContext workflowScriptContext) {
    GosuExpression gosuExpression = getLocaleExpression();
    if (gosuExpression != null) {
      ISymbolTable symbolTable = workflowScriptContext.getSymbols();

      try {
        gosuExpression.verify(symbolTable);

        //That the expression really returns ILocale
        IType expectedType = TypeSystem.get(ILocale.class);
        IType foundType = gosuExpression.getType(symbolTable);
        if (! expectedType.isAssignableFrom(foundType)) {
          // Indents every script line under the log header, e.g. "a\nb" becomes "a\n\tb".
          String exp = gosuExpression.getExpressionString().replaceAll("\n","\n\t").replaceAll("\n\r","\n\r\t");
          PLLoggerCategory.SERVER_WORKFLOW.error("Error in "+context.getFullDebugName(this)+": return type is not ILocale:  \n\t" + exp);
          context.addError(this, PLDisplayKeys.Java_WorkflowProcess_Locale_Type.localize(foundType.getRelativeName()));
        }

      }
      catch( InvalidExpressionException e )
      {
        String exp = gosuExpression.getExpressionString().replaceAll("\n","\n\t").replaceAll("\n\r","\n\r\t");
        PLLoggerCategory.SERVER_WORKFLOW.error("Error in "+context.getFullDebugName(this)+": Bad script:  \n\t"+ exp +"\n"+e);
        context.addError(this, PLDisplayKeys.Java_WorkflowProcess_Locale_Expression.localize(exp, e.getMessage()));
      }
    }
  }


  /**
   * The process is the root of the element tree, so full debug names start with its own name.
   */
  public WorkflowElement getParent()
  {
    return null;
  }

  public String getDebugName()
  {
    return toString();
  }

  //
  // Accessors
  //

  public WorkflowContext getContext() {
    // Created on first access, so callers never see null.
    if (context == null) {
      context = new WorkflowContext();
    }
    return context;
  }

  /**
   * Unlike getStep(String), an unknown current step name is an error rather than a null result.
   */
  public WorkflowStep getStep( Workflow workflow )
  {
    WorkflowStep step = this.getStep( workflow.getCurrentStep() );
    if( step == null )
    {
      throw new InvalidWorkflowStepException( this, workflow.getCurrentStep() );
    }
    return step;
  }

  public Start getStart()
  {
    return _start;
  }

  public Finish getFinish()
  {
    return _finish;
  }

  public void setSubType( String subType )
  {
    this.subType = subType;
  }

  public String getSubType()
  {
    return this.subType;
  }

  public void setLocale( String localeScript )
  {
    this.locale = localeScript;
  }

  public String getLocale()
  {
    return this.locale;
  }

  /**
   * Returns expression for workflow locale script
   * @return GosuExpression for workflow locale script
   */
  public GosuExpression getLocaleExpression() {
    // Null or empty locale text yields null. The expression is parsed once and cached; setLocale
    // after the first call does not change it.
    if (localeExpression == null && locale != null  && locale.length() > 0) {
      localeExpression = new GosuExpression(locale, ScriptabilityModifiers.SCRIPTABLE_WORKFLOW);
    }
    return localeExpression;
  }

  /** Get the WorkflowSubType */
  public WorkflowIntSubtype getWorkflowSubtype() {
    // verify treats a null result as an unknown subtype.
    return WorkflowIntSubtype.getTypeKey(subType);
  }

  public int getVersion()
  {
    return _version;
  }

  public void setVersion( int version )
  {
    _version = version;
  }

  /**
   * Returns an object of type WorkflowStep given the step name.
   * @param name the key (String) value of the WorkflowStep
   * @return        the WorkflowStep corresponding to the key.
   */
  public WorkflowStep getStep( String name )
  {
    return (WorkflowStep)_stepsByName.get( name );
  }

  public List<WorkflowStep> getAllSteps()
  {
    // Returns the live list in insertion order, not a copy.
    return _allSteps;
  }

  public int getMaxImmediateSteps()
  {
    return _maxImmediateSteps;
  }

  public void setMaxImmediateSteps( int maxImmediateSteps )
  {
    _maxImmediateSteps = maxImmediateSteps;
  }

  public File getSourceFile()
  {
    return _sourceFile;
  }

  public void setSourceFile( File sourceFile )
  {
    _sourceFile = sourceFile;
  }


  public String toString()
  {
    // E.g. subtype "MyFlow" at version 2 gives "MyFlow.2"; this also heads every full debug name
    // in verification errors.
    return getSubType() + "." + getVersion();
  }



  /////////////////////////////////////////////////////////////////////
  //
  //  INNER CLASSES
  //
  /////////////////////////////////////////////////////////////////////

  public static class Start extends WorkflowBranch
  {

    // Constructors
    // ------------------------------------------------------

    public Start()
    {
      super("Start");
    }


    // WorkflowProcess.Start implementation
    // ------------------------------------------------------

    public void setFirstStep(String firstStep )
    {
      // The first step is kept as the Start branch's next step.
      super.setNextStep(firstStep);
    }

    @Override
    public String getDebugName() {
      return PLDisplayKeys.Java_Workflow_Branch_Start_DisplayName.localize();
    }
  }


  public static class Finish extends WorkflowScript
  {
    public Finish()
    {}


    /**
     * Used for the default Finish so it has a parent before any Finish child replaces it.
     */
    public Finish( WorkflowProcess workflowProcess )
    {
      this.setParent( workflowProcess );
    }

    @Override
    public String getDebugName() {
      return PLDisplayKeys.Java_Workflow_Script_Finish_DisplayName.localize();
    }
  }



}
