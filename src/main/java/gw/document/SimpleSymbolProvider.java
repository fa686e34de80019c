package gw.document;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A basic implementation of a SymbolProvider.  Use as a starting point for your own implementations.
 */
@PublishInGosu
public class SimpleSymbolProvider implements SymbolProvider
{
  /**
   * Keys are always the result of nameToKey, never the raw name, so every read and write goes
   * through the *Internal methods to stay consistent with an overriding nameToKey.
   */
  private Map<String, Symbol> _symbolMap = new HashMap<String, Symbol>();

  /**
   * No-op constructor
   */
  public SimpleSymbolProvider() {}

  /**
   * Symbols constructor
   * @param map String keyed Map of objects to seed the provider
   */
  public SimpleSymbolProvider( Map<String, Object> map )
  {
    // A null map leaves the provider empty, and every seeded value gets an undefined type.
    addSymbols(map);
  }

  /**
   * Indicates whether the provider has a given symbol.  Gosu-friendly method that
   * calls hasSymbolInternal().
   *
   * @param name the symbol to check
   * @return true if the symbol exists
   */
  public boolean hasSymbol( String name )
  {
    return hasSymbolInternal( name );
  }

  /**
   * Retrieves a symbol by name.  Gosu-friendly method that calls getSymbolInternal().
   *
   * @param name The symbol to search for
   * @return The symbol
   */
  @Override
  public Symbol getSymbol( String name )
  {
    return getSymbolInternal( name );
  }

  /**
   * Adds a symbol with an undefined type.  For the most part, it's preferred
   * to use addSymbol( String name, IType type, Object value ) with a declared
   * symbol.
   *
   * @param name The symbol to add
   * @param value the symbol's value
   */
  public Symbol addSymbol( String name, Object value )
  {
    return addSymbolInternal( name, new SimpleSymbol( value ) );
  }

  public Symbol addSymbol( String name, IType type, Object value )
  {
    return addSymbolInternal( name, new SimpleSymbol( type, value ) );
  }

  /**
   * Removes a symbol by name.
   *
   * @param name The symbol to remove
   * @return The removed symbol
   */
  public Symbol removeSymbol( String name )
  {
    return removeSymbolInternal( name );
  }
  /**
   * Adds all string-keyed values from inValues
   *
   * @param inValues Values to add
   */
  public void addSymbols( Map<String, Object> inValues )
  {
    if( inValues == null )
    {
      return;
    }

    for( Map.Entry<String, Object> entry : inValues.entrySet() )
    {
      // Two names that map to the same key collide, and the one iterated later replaces the
      // earlier.
      addSymbol( entry.getKey(), entry.getValue() );
    }
  }

  /**
   * Removes all the symbols with the names specified in toRemove
   *
   * @param toRemove List of symbol names to remove
   */
  public void removeSymbols( Collection<String> toRemove )
  {
    // A null collection throws, and names that are not present are skipped.
    for( String symbol : toRemove )
    {
      removeSymbol( symbol );
    }
  }

  /**
   * @return a Set of String-keyed names
   */
  public Set<String> names()
  {
    // This is a live read-only view, so it reflects later adds and removes and holds keys rather
    // than the original names.
    return Collections.unmodifiableSet( _symbolMap.keySet() );
  }

  /**
   * @return Map values.
   */
  public Collection<Object> values()
  {
    // Unlike names(), this is a snapshot copy that later changes do not affect, in HashMap
    // iteration order.
    return Collections.unmodifiableCollection( _symbolMap.values().stream().map( s -> s.getValue() ).collect( Collectors.toCollection( ArrayList::new ) ) );
  }

  /**
   * Transforms a given name into a key for the key/value collection.  Default implementation
   * simply returns the name unchanged.
   * @param name a name
   * @return the key to use against the inner map of symbols
   */
  protected String nameToKey( String name )
  {
    // Overrides must map equal names to equal keys, since add, get, has and remove all look up
    // through this one method.
    return name;
  }

  final protected boolean hasSymbolInternal( String name )
  {
    return _symbolMap.containsKey( nameToKey( name ) );
  }

  final protected Symbol getSymbolInternal( String name )
  {
    return _symbolMap.get( nameToKey( name ) );
  }

  final protected Symbol addSymbolInternal( String name, Symbol s )
  {
    // This replaces any symbol already under the key and returns the new symbol, not the replaced
    // one.
    _symbolMap.put( nameToKey( name ), s );
    return s;
  }

  final protected Symbol removeSymbolInternal( String name )
  {
    return _symbolMap.remove( nameToKey( name ) );
  }

  public Map<String, Symbol> getSymbolMap()
  {
    // This is a live read-only view, keyed by transformed keys.
    return Collections.unmodifiableMap( _symbolMap );
  }
}
