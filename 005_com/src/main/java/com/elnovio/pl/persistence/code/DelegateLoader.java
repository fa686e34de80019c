package com.elnovio.pl.persistence.code;

import gw.pl.persistence.core.Bean;

import java.util.HashMap;

/**
 * Instantiates and stores instances of all required delegate implementations for generated beans.  An instance of this
 * class should be stored within each generated bean instance, and delegating methods should delegate to the loader's
 * "getImplementation" method to resolve the implementation.
 */
@SuppressWarnings("rawtypes,unchecked")
public class DelegateLoader {
  private final Bean _owner;
  private final DelegateMap _delegateMap;
  /**
   * Keyed by implementation type, not interface name. Several interfaces that resolve to one
   * implementation get a single instance per owner.
   */
  private final HashMap<DelegateImplType, Object> _implCache;

  private DelegateLoader(Bean owner, DelegateMap delegateMap) {
    _owner = owner;
    _delegateMap = delegateMap;
    _implCache = new HashMap<DelegateImplType, Object>();
  }

  public static DelegateLoader newInstance(Bean owner, DelegateMap delegateMap) {
    return new DelegateLoader(owner, delegateMap);
  }

  /**
   * Gets the concrete implementation of the delegate for the provided delegate interface.
   *
   * @param interfaceName the delegate interface to obtain an implementation for
   *
   * @return an instance implementing the delegate interface
   */
  public Object getImplementation(String interfaceName) {
    DelegateImplType implType = _delegateMap.getImplType(interfaceName);
    if (implType == null) {
      // An interface absent from the map is an error. Other mapped implementations are not
      // searched, even if they implement it.
      throw new IllegalArgumentException(String.format("No mapping found for interface %s", interfaceName));
    }
    Object impl = _implCache.get(implType);
    if (impl == null) {
      // Created on first request, with the owning bean as its only constructor argument.
      impl = implType.newInstance(_owner);
      _implCache.put(implType, impl);
    }
    return impl;
  }
}
