/*
 * Contract for parsing Gosu source into an expression, either directly or from a program, under a
 * given symbol table, type-uses map and scriptability constraint; both methods report failures as
 * ParseResultsException.
 */
package com.elnovio.pl.system.gosu;

import gw.lang.parser.IExpression;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IScriptabilityModifier;

public interface GosuExpressionParser
{
  public IExpression getExpression(String script, ISymbolTable table, ITypeUsesMap usesMap, IScriptabilityModifier scriptabilityConstraint) throws ParseResultsException;
  public IExpression getExpressionFromProgram(String script, ISymbolTable table, ITypeUsesMap usesMap, IScriptabilityModifier scriptabilityConstraint) throws ParseResultsException;
}
