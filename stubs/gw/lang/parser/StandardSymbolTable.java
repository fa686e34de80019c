// Stand-in for the scripting-language runtime's symbol table: a stack of scopes, the innermost searched first (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.debugger.AbstractActivationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandardSymbolTable implements ISymbolTable
{
  private final List<IScope> _scopes = new ArrayList<IScope>();
  // Scopes that lookups do not search past, toward the outer scopes.
  private final Set<IScope> _isolatedScopes = Collections.newSetFromMap( new IdentityHashMap<IScope, Boolean>() );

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
      if( _isolatedScopes.contains( _scopes.get( i ) ) )
      {
        break;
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
    int first = 0;
    for( int i = _scopes.size() - 1; i >= 0; i-- )
    {
      if( _isolatedScopes.contains( _scopes.get( i ) ) )
      {
        first = i;
        break;
      }
    }
    for( IScope scope : _scopes.subList( first, _scopes.size() ) )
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

  /** Pushes a scope activated for the context; lookups do not see the scopes outside it while it is pushed. */
  public IScope pushIsolatedScope( AbstractActivationContext activationCtx )
  {
    IScope scope = new StandardScope( activationCtx );
    _isolatedScopes.add( scope );
    return pushScope( scope );
  }

  public IScope popScope()
  {
    IScope scope = _scopes.remove( _scopes.size() - 1 );
    _isolatedScopes.remove( scope );
    return scope;
  }

  public ISymbol getThisSymbolFromStackOrMap()
  {
    return getSymbol( "this" );
  }
}
