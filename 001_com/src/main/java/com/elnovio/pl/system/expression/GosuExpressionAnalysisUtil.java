/*
 * Reports whether a Gosu expression refers to any of the given symbol names, by parsing it against
 * the symbol table and the PCF type-uses map and comparing the name of each identifier found in
 * the parse tree.
 */
package com.elnovio.pl.system.expression;

import com.elnovio.pl.system.gosu.GosuRuntimeContext;
import com.elnovio.pl.web.config.PCFClassMapImpl;

import gw.lang.debugger.StandardDebugManager;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IIdentifierExpression;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GosuExpressionAnalysisUtil {
  public static boolean accessesAnyOf(String gosuExpression, String[] symbolNames, ISymbolTable symbols) {
    // Parsing runs with the thread-local context in place; the finally clears it on every exit,
    // including a parse failure.
    GosuRuntimeContext.setupThreadLocalContext(symbols, StandardDebugManager.instance());
    try {
      IGosuParser parser = GosuParserFactory.createParser(null, null, ScriptabilityModifiers.SCRIPTABLE);
      parser.setScript(gosuExpression);
      parser.setSymbolTable(symbols);
      parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
      parser.putDfsDeclsInTable(symbols);
      IExpression expression = parser.parseExpOrProgram(null);
      List<IIdentifierExpression> identifiers = new ArrayList<IIdentifierExpression>();
      expression.getContainedParsedElementsByType(IIdentifierExpression.class, identifiers);
      for (IIdentifierExpression identifier : identifiers) {
        for (String symbolName : symbolNames) {
          // Case-insensitive, so "Claim" matches a symbol named "claim".
          if (StringUtils.equalsIgnoreCase(symbolName, identifier.getSymbol().getName())) {
            return true;
          }
        }
      }

      return false;

    } catch (ParseResultsException e) {
      // An expression that fails to parse counts as accessing none of the symbols.
      return false;

    } finally {
      GosuRuntimeContext.clearThreadLocalContext();
    }
  }

  /**
   * Single-name form of accessesAnyOf.
   */
  public static boolean accessesSymbol(String exp, String symbol, ISymbolTable symbolTable) {
    String[] symbols = new String[] {symbol};
    return accessesAnyOf(exp, symbols, symbolTable);
  }
}
