/*
 * Turns one display-name expression into a compiled Gosu function and evaluates it. The expression
 * is wrapped in a function whose parameters are the owning entity's symbols and is compiled lazily
 * on the first getDisplayName call. The resulting function symbol or parse error is kept until
 * clearCompiledExpression resets both. Each call installs a per-thread Gosu runtime context around
 * the invocation and returns the trimmed text of the result.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.pl.system.gosu.GosuExpressionParserImpl;
import com.elnovio.pl.system.gosu.GosuRuntimeContext;
import com.elnovio.util.ScopedThreadLocal;

import gw.lang.GosuShop;
import gw.lang.debugger.StandardDebugManager;
import gw.lang.parser.IDynamicFunctionSymbol;
import gw.lang.parser.IExpression;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IProgram;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DisplayName {

  // -------------------------------------------------------------------------
  // Ctors
  // -------------------------------------------------------------------------

  public DisplayName( DisplayNameNode DisplayNameNode, Entity owningEntity)
  {
    _owningEntity = owningEntity;
    initialize( DisplayNameNode );
  }

  // -------------------------------------------------------------------------
  // Data fields
  // -------------------------------------------------------------------------

  /**
   * Per-thread symbol table used while invoking compiled display names.
   */
  private static final ScopedThreadLocal SYMBOL_TABLE = new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);


  // -------------------------------------------------------------------------
  // Transient data fields
  // -------------------------------------------------------------------------

  private transient IDynamicFunctionSymbol _function;
  /**
   * When both _function and _parseError are null, the expression is not yet compiled; after
   * compiling, getDisplayName either invokes _function or rethrows _parseError.
   */
  private transient RuntimeException _parseError;
  
  private Entity _owningEntity;
  private DisplayNameNode _node;

  // -------------------------------------------------------------------------
  // Impl
  // -------------------------------------------------------------------------

  private void initialize( DisplayNameNode DisplayNameNode )
  {
    _node = DisplayNameNode;
    // The object starts uncompiled; the expression is compiled on first use, not here.
    clearCompiledExpression();
  }

  // -------------------------------------------------------------------------
  void clearCompiledExpression() {
    _function = null;
    _parseError = null;
  }

  // -------------------------------------------------------------------------
  RuntimeException getParseError() {
    return _parseError;
  }

  // -------------------------------------------------------------------------
  void compileExpression(String entityName, List symbols) {

    // Builds source such as "function displayName(a : T1, b : T2) : Object {\n  return (a +
    // b);\n}" for symbols a and b and expression "a + b"; an expression judged to be a program is
    // pasted into the body unchanged.
    StringBuffer sb = new StringBuffer();
    sb.append("function displayName(");

    // one argument per symbol
    for (int i=0; i < symbols.size(); i++) {
      ISymbol symbol = (ISymbol)symbols.get(i);
      IType symbolType = symbol.getType();
      String symbolTypeName = null;
      if (symbolType != null)
         symbolTypeName = symbolType.getName();
      else
      	System.out.println("oops");
      sb.append( symbol.getName() ).append( " : " ).append( symbolTypeName );
      // A comma goes between parameters only, with none after the last one.
      if (i < (symbols.size() -1)) sb.append( ", " );
    }
    sb.append( ") : Object {\n" );
    if (isProgram(_node.getExpression(), symbols)) {
      sb.append("  ").append(_node.getExpression());
    }
    else {
      sb.append("  return (").append(_node.getExpression()).append(");");
    }
    sb.append("\n");
    sb.append("}");

    try {
      // The generated text declares the parameters itself, and this new symbol table starts empty.
      ISymbolTable symbolTable = GosuShop.createSymbolTable( true );
      IProgram program = (IProgram) GosuExpressionParserImpl.getInstance().getExpressionFromProgram(sb.toString(), symbolTable, TypeSystem.getDefaultTypeUsesMap().copy(), null);
      Map functions = program.getFunctions();
      // The generated text declares exactly one function, so the first function value is the
      // display-name function.
      assert functions.size() == 1;
      _function = (IDynamicFunctionSymbol)functions.values().iterator().next();
    }
    catch (ParseResultsException e) {
      // The parse error is stored, not thrown, with the parser's feedback as its message, and it
      // surfaces on each later getDisplayName call.
      _parseError = new RuntimeException(e.getFeedback(), e);
    }
  }

  // -------------------------------------------------------------------------
  String getDisplayName ( Object[] args ) {

    // Compiles lazily against the owning entity's current symbols; a stored parse error prevents
    // recompiling until clearCompiledExpression runs.
    if (_function == null && _parseError == null) {
      compileExpression( _owningEntity.getEntityName(), _owningEntity.getSymbols() );
    }

    if (_parseError != null) {
      // Parse errors are reported when the display name is used.
      throw _parseError;
    }

    assert _function != null : "Cannot attempt to get a displayName without compiling it first";

    // The runtime context is set up for the invocation and cleared in finally, even when the
    // function throws.
    setupThreadLocalContext();
    try {
      Object value = _function.invoke( args);        // invoke function
      // A null result becomes ""; any other result is trimmed, e.g. " Smith " gives "Smith".
      return (value == null) ? "" : value.toString().trim();
    }
    finally {
      clearThreadLocalContext();
    }
  }

  // -------------------------------------------------------------------------
  private void setupThreadLocalContext() {
    // Each thread gets one symbol table, created on first use and reused for later invocations on
    // that thread.
    ISymbolTable symbolTable = (ISymbolTable) SYMBOL_TABLE.get();
    if (symbolTable == null) {
      symbolTable = GosuShop.createSymbolTable(true);
      SYMBOL_TABLE.set(symbolTable);
    }

    GosuRuntimeContext.setupThreadLocalContext(symbolTable, StandardDebugManager.instance());
  }

  // -------------------------------------------------------------------------
  private void clearThreadLocalContext() {
    GosuRuntimeContext.clearThreadLocalContext();
  }

  // -------------------------------------------------------------------------
  private boolean isProgram (String expression, List symbols) {

    // This is a case-insensitive substring test: text with no "return" anywhere is treated as an
    // expression and wrapped in return (...).
    if (expression.toLowerCase().indexOf("return") == -1) {
      // this is just a quick test, but no valid program can be written without
      // "return" in it somewhere
      return false;
    }

    // The entity's symbols are registered so that references in the expression resolve during the
    // parse.
    ISymbolTable symbolTable = GosuShop.createSymbolTable();

    for (int i=0; i<symbols.size(); i++) {
      ISymbol iSymbol = (ISymbol)symbols.get(i);
      symbolTable.putSymbol( iSymbol );
    }
    try {

      IExpression parsedExpression = GosuExpressionParserImpl.getInstance().getExpression(expression, symbolTable, TypeSystem.getDefaultTypeUsesMap().copy(), null);
      // Only a parse result that is itself a program goes into the function body as is.
      if (parsedExpression instanceof IProgram)
        return true;
      return false;
    }
    catch (ParseResultsException e) {
      // an expression containing "return" that doesn't parse is treated as a program
      return true;
    }
  }

  // -------------------------------------------------------------------------
  public String getType () {
    return _node.getType();
  }

  // -----------------------------------------------------------------------------
  // Validation
  // -----------------------------------------------------------------------------

  static private final Collection VALID_DISPLAY_NAME_TYPES = new HashSet(Arrays.asList(
          new String [] { "short", "ContactRoleMessage", "Full"} ) );

  void validate (List errorList ) {

  }
}
