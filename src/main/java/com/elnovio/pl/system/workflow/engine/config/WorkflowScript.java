package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;
import gw.lang.parser.IExpression;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.xml.TextNode;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a Gosu script element of a workflow, built up from its text content
 * and executed against a workflow script context.
 * 
 * <p>It also provides static helpers for checking and evaluating workflow conditions.
 * 
 */
public abstract class WorkflowScript extends WorkflowElement implements TextNode {

  /**
   * Starts empty so addText can append pieces of element text directly.
   */
  private String _scriptText = "";
  private GosuExpression _expression;
  private WorkflowElement _parent;

  /**
   * Constructs an empty script.
   */
  public WorkflowScript() {
  }

  /**
   * Executes this script as an automatic workflow script.
   */
  public void execute(WorkflowScriptContext scriptContext) {
    GosuExpression expression = getGosuExpression();
    if (expression != null) {
      expression.execute(scriptContext.getSymbols());
    }
  }

  /**
   * Passes through a compilation of the memory text of this script to verify no errors are present.
   */
  public void verify(WorkflowProcessVerificationContext context, WorkflowScriptContext scriptContext, WorkflowProcess process) {
    // Requires a parent to have been set before verification.
    assert _parent != null;
    GosuExpression expression = getGosuExpression();
    if (expression != null) {
      ISymbolTable symbols = scriptContext.getSymbols();
      InvalidExpressionException convertException;
      try {
        // Compiles against the given symbols. On success the parse location is recorded with the
        // context. On failure the error is logged and reported, not thrown.
        IExpression res = expression.getOrCompileGetExpression(symbols);
        context.addParseTree(res.getLocation());
      } catch (ParseResultsException e) {
        convertException = new InvalidExpressionException(expression, e);
        PLLoggerCategory.SERVER_WORKFLOW.error("Error in " + context.getFullDebugName(this) + ": Bad script:  \n\t" + expression.getExpressionString().replaceAll("\n", "\n\t").replaceAll("\n\r", "\n\r\t") + "\n" + convertException);
        // Gosu Expression Exception
        context.addError(this, DisplayKey.get("Java.WorkflowScript.Gosu", expression.toString(), convertException.getMessage()));
      }
    }
  }

  public WorkflowElement getParent() {
    return _parent;
  }

  public void setParent(WorkflowElement parent) {
    _parent = parent;
  }

  /**
   * Built on first use and then cached. Blank text gives null, which execute and verify both treat
   * as nothing to do. Before evaluation the subclass pushes the symbol table onto the type system
   * and sets the thread-local bundle provider.
   */
  public GosuExpression getGosuExpression() {
    if (_expression == null && !StringUtils.isBlank(_scriptText)) {
      _expression = new GosuExpression(_scriptText) {
        protected void setupThreadLocalContext(ISymbolTable symbolTable) {
          TypeSystem.pushSymTableCtx(symbolTable);
          ThreadLocalBundleProvider.set(ThreadLocalBundleProvider.get());
        }
      };
    }
    return _expression;
  }

  /**
   * Text may arrive in several pieces, so it is concatenated. The cached expression is not cleared
   * here, so all text must be added before the first getGosuExpression call.
   */
  public void addText(String text) {
    _scriptText = _scriptText + text;
  }

  public void trimText() {
    _scriptText = _scriptText.trim();
  }

  public String getScriptText() {
    return _scriptText;
  }

  /**
   * Drops the cached expression so the next getGosuExpression compiles the new text.
   */
  public void replaceScriptText(final String scriptText) {
    _scriptText = scriptText;
    _expression = null;
  }

  ////////////////////////////////// Begin Static Methods  ////////////////////////////////
  /**
   * Checks that the defined condition is a valid Gosu expression returning Boolean.
   * An empty condition is accepted. Problems are reported to errorContext when it is given.
   * @param errorContext A reference to a VerificationContext if we're just trying to ensure the expected return type is Boolean
   */
  static boolean checkCondition(WorkflowElement step, WorkflowScriptContext scriptContext, GosuExpression condition, WorkflowProcessVerificationContext errorContext, com.elnovio.pl.system.locale.DisplayKey elementName) {
    // A missing or empty condition, or one typed Boolean or boolean, returns true. Anything else
    // returns false, and is reported only when errorContext is non-null. Trimmed text starting
    // with "//" is rejected before any type check.
    if (condition != null && !StringUtils.isEmpty(condition.getExpressionString())) {
      String expr = condition.getExpressionString().trim();
      if (expr.startsWith("//")) {
        // Gosu Expressions can't start with a comment
        if (errorContext != null) {
          errorContext.addError(step, DisplayKey.get("Java.WorkflowScript.Exppression.Comments", DisplayKey.get(elementName.getTag()), condition.getExpressionString()));
        }
      } else {
        ISymbolTable symbols = scriptContext.getSymbols();
        try {
          IType type = condition.getType(symbols);
          if (JavaTypes.BOOLEAN().equals(type) || JavaTypes.pBOOLEAN().equals(type)) {
            // Everything is just fine and dandy
            return true;
          } else {
            if (errorContext != null) {
              // The Gosu Expression " + elementName + " esxpression, " + condition.getExpressionString() + ", returns a Type that's not a Boolean.
              errorContext.addError(step, DisplayKey.get("Java.WorkflowScript.Exppression.Boolean", DisplayKey.get(elementName.getTag()), condition.getExpressionString()));
            }
          }
        } catch (InvalidExpressionException e) {
          if (errorContext != null) {
            // The Gosu Expression " + elementName + " esxpression, " + condition.getExpressionString() + ", is invalid.  " + e.getClass() + " - " + e.getMessage()
            errorContext.addError(step, DisplayKey.get("Java.WorkflowScript.Exppression.Gosu", DisplayKey.get(elementName.getTag()), condition.getExpressionString(), e.getClass() + " - " + e.getMessage()));
          }
        }
      }
      // Every rejected non-empty condition ends here.
      return false;
    }
    return true;
  }

  /**
   * A missing or empty condition counts as true, and so does one that evaluates to null. Otherwise
   * only Boolean.TRUE passes; false or any non-Boolean value gives false.
   */
  static boolean expressionIsTrue(WorkflowScriptContext scriptContext, GosuExpression condition) {
    if (condition != null && !StringUtils.isEmpty(condition.getExpressionString())) {
      Object value = condition.getValue(scriptContext.getSymbols());
      return value==null || Boolean.TRUE.equals(value);
    }
    return true;
  }
}
