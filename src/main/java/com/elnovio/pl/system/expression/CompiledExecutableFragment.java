/*
 * Base for fragments backed by a compiled script expression. Subclasses supply evaluate and
 * getExpression, and every other method here reads that expression. Root value and member name are
 * given only when the expression is an IMemberAccessExpression; otherwise both are null.
 */
package com.elnovio.pl.system.expression;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IExternalSymbolMap;

import java.util.List;

/**
 * A fragment compiled by the script parser; its parse tree is the compiled expression.
 */
abstract class CompiledExecutableFragment implements IExecutableFragment {

  /**
   * Each method below calls this again rather than keeping the result in a field.
   */
  protected abstract IExpression getExpression();

  public Object evaluateRoot(IExternalSymbolMap externalSymbolMap) {
    IExpression expression = getExpression();
    // For a.b this evaluates only a, against the same symbol map. Any other kind of expression
    // gives null without evaluating anything.
    return expression instanceof IMemberAccessExpression
           ? ((IMemberAccessExpression) expression).getRootExpression().evaluate(externalSymbolMap)
           : null;
  }

  public List<IParseIssue> getParseWarnings() {
    return getExpression().getParseWarnings();
  }

  public void clearParseTreeInformation() {
    getExpression().clearParseTreeInformation();
  }

  public IParsedElement getParsedElement() {
    return getExpression();
  }

  public String getMemberName() {
    IExpression expression = getExpression();
    return expression instanceof IMemberAccessExpression ? ((IMemberAccessExpression) expression).getMemberName() : null;
  }

  /**
   * The static type comes from the compiled expression, not from running it.
   */
  public IType getType() {
    return getExpression().getType();
  }
}
