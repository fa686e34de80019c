// Stand-in for the scripting-language runtime's symbol table: a stack of scopes, the innermost searched first (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardSymbolTable implements ISymbolTable
{
  private final List<IScope> _scopes = new ArrayList<IScope>();

  public StandardSymbolTable()
  {
    this( false );
  }

  public StandardSymbolTable( boolean bDefineCommonSymbols )
  {
    pushScope();
  }

  public ISymbol getSymbol( CharSequence name )
  {
    CaseInsensitiveCharSequence key = CaseInsensitiveCharSequence.get( name );
    for( int i = _scopes.size() - 1; i >= 0; i-- )
    {
      Object symbol = _scopes.get( i ).get( key );
      if( symbol != null )
      {
        return (ISymbol)symbol;
      }
    }
    return null;
  }

  @SuppressWarnings( "unchecked" )
  public void putSymbol( ISymbol symbol )
  {
    _scopes.get( _scopes.size() - 1 ).put( symbol.getCaseInsensitiveName(), symbol );
  }

  public ISymbol removeSymbol( CharSequence name )
  {
    return (ISymbol)_scopes.get( _scopes.size() - 1 ).remove( CaseInsensitiveCharSequence.get( name ) );
  }

  @SuppressWarnings( "unchecked" )
  public Map getSymbols()
  {
    Map map = new HashMap();
    for( IScope scope : _scopes )
    {
      map.putAll( scope );
    }
    return map;
  }

  public IScope pushScope()
  {
    return pushScope( new StandardScope() );
  }

  public IScope pushScope( IScope scope )
  {
    _scopes.add( scope );
    return scope;
  }

  public IScope popScope()
  {
    return _scopes.remove( _scopes.size() - 1 );
  }

  public ISymbol getThisSymbolFromStackOrMap()
  {
    return getSymbol( "this" );
  }
}
