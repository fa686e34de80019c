/*
 * Parses Gosu scripts into expressions. getExpression first parses the script as a single
 * expression and, on errors, retries it as a program, then chooses which error to report; results
 * with only warnings are accepted. Each parse pushes the caller's symbol table onto the type
 * system for its duration and pops it in a finally block. The shared instance is a subclass that
 * holds the type-system lock around program parsing, while the first expression parse in
 * getExpression runs without that lock.
 */
package com.elnovio.pl.system.gosu;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.TypeSystem;

public class GosuExpressionParserImpl implements GosuExpressionParser
{
  private static GosuExpressionParserImpl _instance = new ThreadSafeGosuExpressionParserImpl();

  public static GosuExpressionParserImpl getInstance()
  {
    return _instance;
  }

  protected GosuExpressionParserImpl()
  {
  }

  /**
   * Parses the script as an expression, falling back to parsing it as a program.
   *
   * @param usesMap The ITypeUsesMap given to the parser.
   */
  @Override
  public IExpression getExpression(String script, ISymbolTable table, ITypeUsesMap usesMap, IScriptabilityModifier scriptabilityConstraint) throws ParseResultsException
  {
    IGosuParser parser = null;
    IExpression exp = null;
    try
    {
      parser = makeParser(scriptabilityConstraint);
      parser.setScript(script);

      parser.setTypeUsesMap(usesMap);
      TypeSystem.pushSymTableCtx(table);
      try
      {
        // The symbol table is fetched after the push, so it is obtained while the caller's table
        // is the current context.
        parser.setSymbolTable(TypeSystem.getCompiledGosuClassSymbolTable());
        exp = parser.parseExp(null);
      }
      finally
      {
        TypeSystem.popSymTableCtx();
      }
    }
    catch (ParseResultsException pe)
    {
      if (pe.hasOnlyParseWarnings())
      {
        // Warnings alone do not fail the parse; the element the parser built is returned despite
        // them.
        exp = (IExpression) pe.getParsedElement();
      }
      else
      {
        // The script may hold multiple statements, so try parsing it as a program.
        try
        {
          // parseAsExpression is false here, so this retry always parses a program.
          exp = parseExpressionOrProgram(script, table, false, usesMap, scriptabilityConstraint);
        }
        catch (ParseResultsException peProg)
        {
          if (!peProg.hasOnlyParseWarnings())
          {
            // If the expression parse reached the end of the script, its error is the more relevant one.
            throw parser.getTokenizer().isEOF() ? pe : peProg;
          }

          // A program result with only warnings is accepted the same way.
          exp = (IExpression)peProg.getParsedElement();
        }
      }
    }

    return exp;
  }

  /**
   * @param usesMap The ITypeUsesMap given to the parser.
   */
  @Override
  public IExpression getExpressionFromProgram(String script, ISymbolTable table, ITypeUsesMap usesMap, IScriptabilityModifier scriptabilityConstraint)
          throws ParseResultsException
  {
    // Always parses a program, never a bare expression.
    return parseExpressionOrProgram(script, table, false, usesMap, scriptabilityConstraint);
  }

  protected IGosuParser makeParser(IScriptabilityModifier scriptabilityConstraint)
  {
    // A fresh parser is built for every parse, so no parser state is shared between calls.
    return GosuParserFactory.createParser(null,null,scriptabilityConstraint);
  }

  protected IExpression parseExpressionOrProgram(String script, ISymbolTable table, boolean parseAsExpression, ITypeUsesMap usesMap, IScriptabilityModifier scriptabilityConstraint)
          throws ParseResultsException
  {
    IGosuParser parser = makeParser(scriptabilityConstraint);
    parser.setScript(script);
    parser.setTypeUsesMap(usesMap);
    TypeSystem.pushSymTableCtx(table);
    Object o;
    try
    {
      parser.setSymbolTable(TypeSystem.getCompiledGosuClassSymbolTable());
      if (parseAsExpression)
      {
        o = parser.parseExp(null);
      }
      else
      {
        o = parser.parseProgram(null);
      }
    }
    finally
    {
      TypeSystem.popSymTableCtx();
    }
    // A program result is returned through the IExpression cast.
    return (IExpression)o;
  }

  private static class ThreadSafeGosuExpressionParserImpl extends GosuExpressionParserImpl
  {
    @Override
    protected IExpression parseExpressionOrProgram( String script, ISymbolTable table, boolean parseAsExpression, ITypeUsesMap usesMap, IScriptabilityModifier scriptabilityConstraint )
            throws ParseResultsException
    {
      // Each program parse through the shared instance holds the type-system lock, which is
      // released in finally even when parsing throws.
      TypeSystem.lock();
      try
      {
        return super.parseExpressionOrProgram( script, table, parseAsExpression, usesMap, scriptabilityConstraint );
      }
      finally
      {
        TypeSystem.unlock();
      }
    }
  }
}
