/*
 * Holds the Gosu script text of a workflow element, built up from text chunks through addText, and
 * compiles it lazily into a GosuExpression that execute runs and verify checks against a script
 * context's symbols. Two static helpers serve condition expressions: checkCondition confirms at
 * verification time that a condition parses and is boolean, reporting problems to an optional
 * error context, and expressionIsTrue evaluates it at run time, treating a missing or empty
 * condition as true.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.xml.TextNode;

import org.apache.commons.lang.StringUtils;

/**
 * Describes a Gosu script in a workflow
 *
 */
public abstract class WorkflowScript
  extends WorkflowElement
  implements TextNode
{

  //
  // Instance Data
  //

  private String _scriptText = "";
  /**
   * Compiled form of _scriptText, built on the first getGosuExpression call and cleared by
   * replaceScriptText.
   */
  private GosuExpression _expression;
  private WorkflowElement _parent;


  //
  // Logic
  //

  /** execute the script */
  public void execute(WorkflowScriptContext scriptContext)
  {
    GosuExpression expression = getGosuExpression();
    // Blank script text yields no expression, so executing it does nothing.
    if (expression != null)
    {
      expression.execute(scriptContext.getSymbols());
    }
  }

  public void verify( final WorkflowProcessVerificationContext context, final WorkflowScriptContext scriptContext, final WorkflowProcess process )
  {
    // The parent must be set before verifying; this check only fires when assertions are enabled.
    assert _parent != null;

    GosuExpression expression = getGosuExpression();
    if (expression != null) {

      ISymbolTable symbolTable = scriptContext.getSymbols();
      try
      {
        expression.verify(symbolTable);

      }
      catch( InvalidExpressionException e )
      {
        // Each newline in the logged script is followed by a tab so the multi-line source sits
        // indented under the header line.
        PLLoggerCategory.SERVER_WORKFLOW.error("Error in "+context.getFullDebugName(this)+": Bad script:  \n\t"+
                                                    expression.getExpressionString().replaceAll("\n","\n\t").replaceAll("\n\r","\n\r\t")+"\n"+e);
        context.addError( this, PLDisplayKeys.Java_WorkflowScript_Gosu.localize( expression.toString(), e.getMessage()));
      }
    }
  }


  //
  // Implementation of Abstract Methods
  ///

  public WorkflowElement getParent()
  {
    return _parent;
  }


  //
  // Accessors
  //

  public void setParent( WorkflowElement parent )
  {
    _parent = parent;
  }


  public GosuExpression getGosuExpression()
  {
    // The expression is compiled once from non-blank text; text appended afterwards is not
    // recompiled, so all text should be added before first use.
    if (_expression == null && !StringUtils.isBlank(_scriptText))
    {
      _expression = new GosuExpression(_scriptText, ScriptabilityModifiers.SCRIPTABLE_WORKFLOW);
    }
    return _expression;
  }

  public void addText(String text) {
    // Text arrives in pieces that are concatenated, e.g. "a" then "b" gives "ab".
    _scriptText += text;
  }

  public void trimText()
  {
    _scriptText = _scriptText.trim();
  }


  public String getScriptText() {
    return _scriptText;
  }

  public void replaceScriptText(String newScript) {
    _scriptText = newScript;
    // Dropping the cached expression makes the next getGosuExpression compile the new text.
    _expression = null;
  }
  
  static boolean checkCondition(WorkflowElement workflowElement, WorkflowScriptContext scriptContext, GosuExpression condition, WorkflowProcessVerificationContext errorContext, DisplayKey elementName ) {
    // A null or empty condition passes; a null errorContext lets callers check silently and rely
    // only on the returned flag.
    if( condition != null && !StringUtils.isEmpty(condition.getExpressionString()) )
    {
      String expr = condition.getExpressionString().trim();
      // A condition whose trimmed text begins with a line comment is rejected instead of being
      // parsed.
      if (expr.startsWith("//"))
      {
        if (errorContext != null)
        {
          errorContext.addError(workflowElement, PLDisplayKeys.Java_WorkflowScript_Exppression_Comments.localize(elementName.localize(), condition.getExpressionString()));
        }
        return false;
      }
      ISymbolTable symbolTable = scriptContext.getSymbols();
      try {
        IType type = condition.getType(symbolTable);
        // Both the boxed Boolean type and primitive boolean are accepted; any other result type
        // fails.
        if (!IJavaType.BOOLEAN.equals(type) && !IJavaType.pBOOLEAN.equals(type)) {
          if (errorContext != null)
          {
            errorContext.addError (workflowElement, PLDisplayKeys.Java_WorkflowScript_Exppression_Boolean.localize(elementName.localize (), condition.getExpressionString()));
          }
          return false;
        }
      }
      catch (InvalidExpressionException iee)
      {
        if (errorContext != null)
        {
          errorContext.addError (workflowElement, PLDisplayKeys.Java_WorkflowScript_Exppression_Gosu.localize(elementName.localize (), condition.getExpressionString(), iee.getClass() + " - " + iee.getMessage()));
        }
        return false;
      }
    }
    return true;
  }


  static boolean expressionIsTrue(WorkflowScriptContext scriptContext, GosuExpression condition)
  {
    if( condition != null && !StringUtils.isEmpty(condition.getExpressionString()) )
    {
      Object value = condition.getValue(scriptContext.getSymbols());
      // A null result counts as true, as does Boolean.TRUE; any other value, including
      // Boolean.FALSE, gives false.
      return (value == null || Boolean.TRUE.equals(value));
    }
    // no condition means "true".
    return true;
  }


}
