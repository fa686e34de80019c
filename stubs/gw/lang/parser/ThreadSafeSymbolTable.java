// Stand-in for the scripting-language runtime's symbol table that works on a table of the current thread (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import java.util.Map;

public abstract class ThreadSafeSymbolTable implements ISymbolTable
{
  public ThreadSafeSymbolTable( boolean bDefineCommonSymbols )
  {
  }

  protected abstract ISymbolTable getThreadLocalSymbolTable();

  public ISymbol getSymbol( CharSequence name ) { return getThreadLocalSymbolTable().getSymbol( name ); }
  public void putSymbol( ISymbol symbol ) { getThreadLocalSymbolTable().putSymbol( symbol ); }
  public ISymbol removeSymbol( CharSequence name ) { return getThreadLocalSymbolTable().removeSymbol( name ); }
  public Map getSymbols() { return getThreadLocalSymbolTable().getSymbols(); }
  public IScope pushScope() { return getThreadLocalSymbolTable().pushScope(); }
  public IScope pushScope( IScope scope ) { return getThreadLocalSymbolTable().pushScope( scope ); }
  public IScope popScope() { return getThreadLocalSymbolTable().popScope(); }
  public ISymbol getThisSymbolFromStackOrMap() { return getThreadLocalSymbolTable().getThisSymbolFromStackOrMap(); }
}
