/*
 * Evaluates Gosu expressions and programs and runs templates against a per-thread symbol table,
 * caching parsed sources. Every symbol operation goes through one ThreadSafeSymbolTable, whose
 * backing StandardSymbolTable is fetched from a static ThreadLocal. As a result, symbols put on
 * one thread are visible only to that thread, whichever ScriptHost instance it uses. Parsed
 * expressions and programs share an LRU map keyed by source text, which evaluate clears whenever
 * the type system refresh checksum changes. Parsers are built with the scriptability modifier
 * given at construction, SCRIPTABLE_UI by default.
 */
package com.elnovio.pl.plugin.script.internal;

import gw.lang.GosuShop;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.ThreadSafeSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IProgram;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.StringEscaper;
import gw.lang.reflect.IType;
import gw.lang.reflect.ScriptabilityModifier;
import gw.lang.reflect.TypeSystem;
import gw.plugin.script.IScriptHost;

import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.map.LRUMap;

/**
 * Internal implementation of IScriptHost.
 */
public class ScriptHost implements IScriptHost
{
  /**
   * This is the LRU capacity: when a 201st distinct source string is cached, the least recently
   * used entry is evicted.
   */
  private static final int MAX_COMPILED_SCRIPTS = 200;

  /**
   * Holds both IExpression and IProgram values keyed by their source text, and is created lazily
   * by getCompiledSourceMap.
   */
  private Map _compiledSource;
  private transient int _mdChecksum = -1;
  private ScriptabilityModifier _scriptabilityModifier;

  public ScriptHost() {
    this(ScriptabilityModifiers.SCRIPTABLE_UI);
  }

  public ScriptHost(ScriptabilityModifier scriptabilityModifier) {
    _scriptabilityModifier = scriptabilityModifier;
  }

  /**
   * The field is static, so each thread has one table shared by all ScriptHost instances.
   */
  private static ThreadLocal<ISymbolTable> SYM_TABLES = new ThreadLocal<ISymbolTable>();
  private ISymbolTable THREAD_SAFE_SYM_TABLE = new ThreadSafeSymbolTable( true ) {
    @Override
    protected ISymbolTable getThreadLocalSymbolTable() {
      ISymbolTable table = SYM_TABLES.get();
      if(table == null) {
        table = new StandardSymbolTable( true );
        SYM_TABLES.set(table);
      }
      return table;
    }
  };

  @Override
  public void pushScope()
  {
    getThreadLocalSymbolTable().pushScope();
  }

  @Override
  public void popScope()
  {
    getThreadLocalSymbolTable().popScope();
  }

  /**
   * @param strExpression the expression to evaluate
   *
   * @return the result of the evaluation, e.g., a bound dynamic type
   *
   * @throws gw.lang.parser.exceptions.ParseResultsException
   */
  @Override
  public Object evaluate( String strExpression ) throws ParseResultsException
  {
    // Discard compiled scripts when the type system has been refreshed.
    if (_mdChecksum != TypeSystem.getRefreshChecksum())
    {
      getCompiledSourceMap().clear();
      // The current checksum is recorded so the cache survives until the next refresh changes it.
      _mdChecksum = TypeSystem.getRefreshChecksum();
    }

    IExpression e;
    try
    {
      // The expression parse is tried first, and a parse failure falls back to a program parse.
      // Once a program is cached under its text, parseExpression finds it in the same map and
      // returns it, since IProgram is an IExpression. A program parse failure propagates as
      // ParseResultsException.
      e = parseExpression( strExpression );
    }
    catch( ParseResultsException pe )
    {
      IProgram p = parseProgram( strExpression );
      e = p;
    }
    return e.evaluate();
  }

  @Override
  public void executeTemplate(Reader readerTemplate, Writer writerOut)
  {
    try
    {
      // Any failure, checked or unchecked, is wrapped in a new RuntimeException.
      GosuShop.generateTemplate(readerTemplate, writerOut, getThreadLocalSymbolTable());
    }
    catch ( Throwable th )
    {
      throw new RuntimeException( th );
    }
  }

  @Override
  public void putSymbol(String strName, String typeName, Object value)
  {
    IType type = TypeSystem.getByFullName(typeName);
    putSymbol(strName, type, value);
  }

  public synchronized void putSymbol(String strName, IType type, Object value)
  {
    // Validate the object
    if(value != null) {
      IType typeValue = TypeSystem.getFromObject(value);
      // Assignability in either direction passes, so a value of a supertype of the declared type
      // is accepted. A null value skips the check entirely.
      if(!type.isAssignableFrom(typeValue) && !typeValue.isAssignableFrom(type)) {
        throw new IllegalArgumentException(type.getName() + " is not compatible with " + typeValue.getName());
      }
    }

    ISymbol root = GosuShop.createSymbol(strName, type, value);
    getThreadLocalSymbolTable().putSymbol(root);
  }

  @Override
  public void removeSymbol(String strName) {
    getThreadLocalSymbolTable().removeSymbol(strName);
  }

  public void executeTemplate(ITemplateGenerator template, Writer out)
  {
    executeTemplate(template, out, null);
  }

  public void executeTemplate(ITemplateGenerator template, Writer out, StringEscaper escaper)
  {
    try {
      // A RuntimeException is rethrown unchanged; only checked exceptions and Errors are wrapped.
      template.execute(out, escaper, getThreadLocalSymbolTable());
    }
    catch (RuntimeException e2) {
      throw e2;
    }
    catch ( Throwable th )
    {
      throw new RuntimeException( th );
    }
  }

  /**
   * The symbol is stored without the type compatibility check that the IType overload performs.
   */
  public void putSymbol(ISymbol iSymbol) {
    getThreadLocalSymbolTable().putSymbol(iSymbol);
  }

  public ISymbolTable getSymbolTable() {
    return getThreadLocalSymbolTable();
  }

  private Map getCompiledSourceMap() {
    if ( _compiledSource == null )
    {
      synchronized ( this )
      {
        // The second null check under the lock ensures only one map is created when several
        // threads arrive first at once.
        if ( _compiledSource == null )
        {
          _compiledSource = Collections.synchronizedMap( new LRUMap( MAX_COMPILED_SCRIPTS ) );
        }
      }
    }
    return _compiledSource;
  }

  private IExpression parseExpression( String strExpression ) throws ParseResultsException
  {
    IExpression expression = (IExpression)getCompiledSourceMap().get( strExpression );
    if( expression == null )
    {
      IGosuParser scriptParser = getParser();
      scriptParser.setScript( strExpression );
      // A parse failure throws before the put, so failed sources are never cached and are reparsed
      // on every call.
      expression = scriptParser.parseExp( null );
      getCompiledSourceMap().put( strExpression, expression );
    }
    return expression;
  }

  private IProgram parseProgram( String strProgram ) throws ParseResultsException
  {
    IProgram program = (IProgram)getCompiledSourceMap().get( strProgram );
    if( program == null )
    {
      IGosuParser parser = getParser();
      parser.setScript( strProgram );
      program = parser.parseProgram( null );
      getCompiledSourceMap().put( strProgram, program );
    }
    return program;
  }

  private ISymbolTable getThreadLocalSymbolTable()
  {
    return THREAD_SAFE_SYM_TABLE;
  }

  private IGosuParser getParser()
  {
    // A new parser is created per parse, bound to the thread-dispatching table so it sees the
    // calling thread's symbols.
    return GosuParserFactory.createParser(getThreadLocalSymbolTable(), _scriptabilityModifier);
  }
}
