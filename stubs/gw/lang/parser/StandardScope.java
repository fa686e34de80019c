// Stand-in for the scripting-language runtime's scope of a symbol table (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.debugger.AbstractActivationContext;

import java.util.HashMap;

public class StandardScope<K, V> extends HashMap<K, V> implements IScope<K, V>
{
  private final AbstractActivationContext _activationCtx;

  public StandardScope()
  {
    this( null );
  }

  /** A scope activated for the given context (null for a plain scope). */
  public StandardScope( AbstractActivationContext activationCtx )
  {
    _activationCtx = activationCtx;
  }

  public AbstractActivationContext getActivationCtx()
  {
    return _activationCtx;
  }

  /** Symbols are keyed by case-insensitive name, so a plain name finds its symbol. */
  @Override
  public V get( Object key )
  {
    return super.get( nameKey( key ) );
  }

  @Override
  public boolean containsKey( Object key )
  {
    return super.containsKey( nameKey( key ) );
  }

  @Override
  public V remove( Object key )
  {
    return super.remove( nameKey( key ) );
  }

  private static Object nameKey( Object key )
  {
    return key instanceof String ? CaseInsensitiveCharSequence.get( (String)key ) : key;
  }
}
