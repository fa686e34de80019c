/*
 * Builds a scriptable Gosu parser with the given symbol table and the PCF type-uses map, then
 * parses text as an expression or program. Syntax or type errors surface as ParseResultsException.
 */
package com.elnovio.pl.web.config.codegen;

import com.elnovio.pl.web.config.PCFClassMapImpl;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.ParseResultsException;

public class ConfigExpressionResolver {

  public static IExpression parseExpression(ISymbolTable table, CharSequence expression) throws ParseResultsException
  {
    IGosuParser parser = GosuParserFactory.createParser(null, null, ScriptabilityModifiers.SCRIPTABLE);
    parser.setScript(expression.toString());
    parser.setSymbolTable(table);
    parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
    // The table is passed again here, after it was set on the parser.
    parser.putDfsDeclsInTable(table);
    return parser.parseExpOrProgram(null);
  }
}
