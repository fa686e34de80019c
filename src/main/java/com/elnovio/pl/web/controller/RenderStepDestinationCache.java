/*
 * Memoizes destination lookups for each symbol provider while caching is switched on. When caching
 * is off, every call runs the supplied block. Switching caching off also empties the map, so the
 * next caching period starts fresh. Keys are compared by identity, not equals.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

import java.util.IdentityHashMap;
import java.util.Map;

public class RenderStepDestinationCache
{
  public static interface GetDestinationBlock
  {
    Destination run( SymbolProviderElement symbolProvider, AbstractActionListener actionListener );
  }

  private final Map<SymbolProviderElement, Destination> _destinationsByProvider;
  private boolean _isCaching;

  public RenderStepDestinationCache()
  {
    _destinationsByProvider = new IdentityHashMap<SymbolProviderElement, Destination>();
    _isCaching = false;
  }

  public Destination getCachedDestination(
    SymbolProviderElement symbolProvider,
    AbstractActionListener actionListener,
    GetDestinationBlock block )
  {
    // With caching off, nothing is stored, so repeated calls recompute the destination.
    if( !_isCaching )
    {
      return block.run( symbolProvider, actionListener );
    }

    Destination cachedValue = _destinationsByProvider.get( symbolProvider );
    // containsKey separates a stored null from an absent key, so a block that returned null is not
    // rerun. The key ignores actionListener: the listener passed on the first lookup for a
    // provider determines the cached result.
    if( cachedValue == null && !_destinationsByProvider.containsKey(symbolProvider) )
    {
      Destination value = block.run( symbolProvider, actionListener );
      _destinationsByProvider.put( symbolProvider, value );
      return value;
    }
    else
    {
      return cachedValue;
    }
  }

  public void setCaching( boolean caching )
  {
    _isCaching = caching;
    if( !caching )
    {
      _destinationsByProvider.clear();
    }
  }

  public boolean isCaching()
  {
    return _isCaching;
  }
}
